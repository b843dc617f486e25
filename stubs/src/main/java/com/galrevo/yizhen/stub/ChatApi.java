package com.galrevo.yizhen.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat with the doctor team (caller: myltr.YizhenCounselActivity, model.YizhenCounselBean).
 * The team's answers are not rebuilt: what the user sends is stored, and tests put the doctor's
 * messages in with HealthData.addDoctorMessage.
 */
class ChatApi {

	/** Messages of the first load and of each "older" page. */
	static final int PAGE_SIZE = 10;

	static void register(Router r, final YiServer s) {
		/*
		 * Oldest first. Without time: the latest page. time with isNew=false: the page just before
		 * time (pulling down). time alone: every message after time (the poll).
		 */
		r.get(Router.API + "v3/chat/messages", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				List<HealthData.ChatMessage> mine = s.health().messages(me.uid);
				Long time = null;
				try {
					String t = req.param("time");
					time = t == null ? null : Long.valueOf(t.trim());
				} catch (NumberFormatException e) {
					// Before the first message the app sends "time=null": a first load.
					time = null;
				}
				List<HealthData.ChatMessage> out = new ArrayList<HealthData.ChatMessage>();
				if (time == null) {
					out = mine.subList(Math.max(0, mine.size() - PAGE_SIZE), mine.size());
				} else if ("false".equals(req.param("isNew"))) {
					List<HealthData.ChatMessage> older = new ArrayList<HealthData.ChatMessage>();
					for (HealthData.ChatMessage m : mine) {
						if (m.createTime < time.longValue()) {
							older.add(m);
						}
					}
					out = older.subList(Math.max(0, older.size() - PAGE_SIZE), older.size());
				} else {
					for (HealthData.ChatMessage m : mine) {
						if (m.createTime > time.longValue()) {
							out.add(m);
						}
					}
				}
				JsonArray list = new JsonArray();
				for (HealthData.ChatMessage m : out) {
					JsonObject o = new JsonObject();
					o.addProperty("id", m.id);
					o.addProperty("type", m.type);
					o.addProperty("content", m.content);
					o.addProperty("createTime", String.valueOf(m.createTime));
					o.addProperty("fromMe", m.fromMe);
					list.add(o);
				}
				return Answer.ok(list);
			}
		});

		/* {type: 0 text, 1 image url, 2 lab table url, 3 medicine chart url; content} */
		r.post(Router.API + "v3/chat/send", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				int type = req.intParam("type", -1);
				if (type < 0 || type > 3) {
					throw new ApiError("100", "消息类型不正确");
				}
				s.health().addMessage(me.uid, true, type, req.require("content"));
				return Answer.ok();
			}
		});
	}
}
