package com.galrevo.yizhen.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** v3/topic/*: the forum (callers: TopicFragment, act.Topic.*, MinePostsFragment2). */
class TopicApi {

	/** Topics per page of v3/topic/list. */
	static final int PAGE_SIZE = 10;

	static void register(Router r, final YiServer s) {
		/*
		 * {uid, token, page (from 1)}: the stored topics, last changed first, as
		 * model.TopicItemBean; an empty list past the last page.
		 */
		r.get(Router.API + "v3/topic/list", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				s.authorize(req);
				List<Topic> all = new ArrayList<Topic>(s.topicList());
				Collections.sort(all, NEWEST_FIRST);
				return Answer.ok(page(s, all, req.intParam("page", 1)));
			}
		});
	}

	static final Comparator<Topic> NEWEST_FIRST = new Comparator<Topic>() {
		@Override
		public int compare(Topic a, Topic b) {
			if (a.updateTime != b.updateTime) {
				return a.updateTime > b.updateTime ? -1 : 1;
			}
			return b.id - a.id;
		}
	};

	static JsonArray page(YiServer s, List<Topic> sorted, int page) {
		JsonArray list = new JsonArray();
		int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
		for (int i = from; i < sorted.size() && i < from + PAGE_SIZE; i++) {
			list.add(item(s, sorted.get(i)));
		}
		return list;
	}

	/** One topic in the list shape (TopicItemBean.TopicDataItem); times are milliseconds. */
	static JsonObject item(YiServer s, Topic t) {
		JsonObject o = new JsonObject();
		o.addProperty("id", t.id);
		o.addProperty("content", t.content);
		o.addProperty("createTime", String.valueOf(t.createTime));
		o.addProperty("updateTime", String.valueOf(t.updateTime));
		Account creator = s.accountByUid(t.creatorUid);
		o.addProperty("creatorId", numericId(t.creatorUid));
		o.addProperty("creatorName", creator == null || creator.nickname == null ? "" : creator.nickname);
		o.addProperty("creatorAvatar", creator == null || creator.avatar == null ? "" : creator.avatar);
		o.addProperty("likes", t.likedBy.size());
		o.addProperty("replyAmount", t.replies.size());
		JsonArray attachments = new JsonArray();
		for (Topic.Attachment a : t.attachments) {
			JsonObject ao = new JsonObject();
			ao.addProperty("id", a.id);
			ao.addProperty("type", a.type);
			ao.addProperty("url", a.url);
			attachments.add(ao);
		}
		o.add("attachmentList", attachments);
		JsonArray tags = new JsonArray();
		for (Topic.Tag tag : t.tags) {
			JsonObject to = new JsonObject();
			to.addProperty("id", tag.id);
			to.addProperty("name", tag.name);
			tags.add(to);
		}
		o.add("tags", tags);
		return o;
	}

	static int numericId(String uid) {
		try {
			return Integer.parseInt(uid);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
