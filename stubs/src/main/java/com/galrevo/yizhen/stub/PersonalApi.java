package com.galrevo.yizhen.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** v3/personal/*: the user's own data (callers: YizhenFragment, MineFragment, myprofile/*). */
class PersonalApi {

	static void register(Router r, final YiServer s) {
		/*
		 * Home tab of the health record (model.YizhenBean): current medicines and symptoms.
		 * ltr, news and chat (latest report, message and counsel texts) come with the reports,
		 * messages and counsel data once those are stored; until then they are left out and the
		 * app keeps its own texts.
		 */
		r.get(Router.API + "v3/personal/suifang/statistics", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				JsonObject data = new JsonObject();
				data.add("curMed", strings(me.currentMedicines));
				data.add("curSym", strings(me.currentSymptoms));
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
				int replyAmount = 0;
				for (Topic t : s.topicList()) {
					if (t.creatorUid.equals(me.uid)) {
						topicAmount++;
					}
					for (TopicReply rep : t.replies) {
						if (rep.creatorUid.equals(me.uid)) {
							replyAmount++;
						}
					}
				}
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

	static JsonArray strings(Iterable<String> items) {
		JsonArray a = new JsonArray();
		for (String s : items) {
			a.add(s);
		}
		return a;
	}
}
