package com.galrevo.yizhen.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** v3/personal/*: the user's own data (callers: YizhenFragment, MineFragment, myprofile/*). */
class PersonalApi {

	static void register(Router r, final YiServer s) {
		registerNameAndAvatar(r, s);
		/*
		 * Home tab of the health record (model.YizhenBean): current medicines and symptoms, and
		 * ltr, a line about the user's lab reports (left out while there are none).
		 * news and chat (latest message and counsel texts) come with the messages and counsel
		 * data once those are stored; until then they are left out and the app keeps its own texts.
		 */
		r.get(Router.API + "v3/personal/suifang/statistics", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				JsonObject data = new JsonObject();
				data.add("curMed", strings(me.currentMedicines));
				data.add("curSym", strings(me.currentSymptoms));
				String ltr = s.reports().summary(me.uid);
				if (ltr != null) {
					data.addProperty("ltr", ltr);
				}
				data.addProperty("hasMedicineAlert", false);
				// The open task is completing the personal info (v3/task/isCPITaskCompleted).
				data.addProperty("hasTaskAlert", !me.isInfoComplete());
				return Answer.ok(data);
			}
		});

		/* Profile tab (model.Mineinfo): counts, score, nickname and avatar. */
		r.get(Router.API + "v3/personal/mine/statistics", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				int topicAmount = 0;
				for (Topic t : s.topicList()) {
					if (t.creatorUid.equals(me.uid)) {
						topicAmount++;
					}
				}
				// The reply row opens "回复我的" (v3/topic/reply/list): replies by others to the user.
				int replyAmount = MineApi.repliesTo(s, me).size();
				JsonObject data = new JsonObject();
				data.addProperty("topicAmount", topicAmount);
				data.addProperty("replyAmount", replyAmount);
				data.addProperty("collectAmount", me.collectedTopics.size() + me.collectedNews.size());
				data.addProperty("score", me.score);
				data.addProperty("nickname", me.nickname == null ? "" : me.nickname);
				// The app splits the avatar on '@' before loading it, so none is sent as "".
				data.addProperty("avatar", me.avatar == null ? "" : me.avatar);
				return Answer.ok(data);
			}
		});
	}

	/*
	 * Nickname and avatar edits ({nickname|avatar, uid, token}), as the complete-profile dialog of
	 * the forum sends them (TopicFragment, TopicDetailActivity).
	 */
	static void registerNameAndAvatar(Router r, final YiServer s) {
		r.post(Router.API + "v3/personal/edit/nickname", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				me.nickname = req.require("nickname");
				return Answer.ok();
			}
		});
		r.post(Router.API + "v3/personal/edit/avatar", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				me.avatar = req.require("avatar");
				return Answer.ok();
			}
		});
	}

	static JsonArray strings(Iterable<String> items) {
		JsonArray a = new JsonArray();
		for (String s : items) {
			a.add(s);
		}
		return a;
	}
}
