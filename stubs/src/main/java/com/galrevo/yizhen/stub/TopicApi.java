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

		/* {uid, token, page}: the topics carrying this tag, newest first, as v3/topic/list. */
		r.get(Router.API + "v3/topic/tag/{tagId}/list", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				s.authorize(req);
				int tagId = tagId(req.pathVar("tagId"));
				List<Topic> tagged = new ArrayList<Topic>();
				for (Topic t : s.topicList()) {
					for (Topic.Tag tag : t.tags) {
						if (tag.id == tagId) {
							tagged.add(t);
							break;
						}
					}
				}
				Collections.sort(tagged, NEWEST_FIRST);
				return Answer.ok(page(s, tagged, req.intParam("page", 1)));
			}
		});

		/*
		 * {uid, token, page (from 1, default 1)}: one topic (model.TopicDetailBean) with one page
		 * of its replies, oldest first, and whether this user liked and collected it.
		 */
		r.get(Router.API + "v3/topic/{id}", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				Topic t = topicOf(s, req.pathVar("id"));
				JsonObject o = item(s, t);
				o.addProperty("isLiked", t.likedBy.contains(me.uid));
				o.addProperty("isCollected", me.collectedTopics.contains(Integer.valueOf(t.id)));
				JsonArray replies = new JsonArray();
				int from = (Math.max(req.intParam("page", 1), 1) - 1) * PAGE_SIZE;
				for (int i = from; i < t.replies.size() && i < from + PAGE_SIZE; i++) {
					replies.add(reply(s, t, t.replies.get(i)));
				}
				o.add("replyList", replies);
				return Answer.ok(o);
			}
		});

		/* {uid, token}: adds the topic to the user's collection. */
		r.post(Router.API + "v3/topic/{id}/collect", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				me.collectedTopics.add(Integer.valueOf(topicOf(s, req.pathVar("id")).id));
				return Answer.ok();
			}
		});

		/* {uid, token}: data is the topic's public page (made once per topic, served below). */
		r.get(Router.API + "v3/topic/{id}/share", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				s.authorize(req);
				Topic t = topicOf(s, req.pathVar("id"));
				if (t.shareKey == null) {
					t.shareKey = s.randomHex(8);
				}
				return Answer.ok(req.origin() + "/" + Router.API + "v3/webview/topic/" + t.shareKey);
			}
		});

		/* The shared page of a topic: its text, pictures and replies as plain HTML. */
		r.get(Router.API + "v3/webview/topic/{key}", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				for (Topic t : s.topicList()) {
					if (req.pathVar("key").equals(t.shareKey)) {
						StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>话题</title></head><body><p>");
						html.append(escape(t.content)).append("</p>");
						for (Topic.Attachment a : t.attachments) {
							if (a.type == 0) {
								html.append("<img src=\"").append(escape(a.url)).append("\">");
							}
						}
						for (TopicReply rep : t.replies) {
							html.append("<p>").append(escape(rep.content)).append("</p>");
						}
						return new Answer(200, "text/html;charset=UTF-8", Answer.utf8(html.append("</body></html>").toString()));
					}
				}
				return Answer.json(404, Answer.envelope("404", "没有这个话题"));
			}
		});

		/*
		 * {uid, token, topicId, content, replyId (the reply answered; none for a comment on the
		 * topic)}: stores the reply, last of the topic's replies.
		 */
		r.post(Router.API + "v3/topic/reply", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				Topic t = topicOf(s, req.require("topicId"));
				String content = req.require("content");
				int replyTo = req.intParam("replyId", 0);
				if (replyTo != 0 && findReply(t, replyTo) == null) {
					throw new ApiError("100", "没有这条回复");
				}
				t.replies.add(new TopicReply(s.nextId(), t.id, replyTo, me.uid, content,
						System.currentTimeMillis()));
				return Answer.ok();
			}
		});

		/*
		 * {uid, token, content, picURLs (comma-separated), formURL, medURL, tagIds
		 * (comma-separated)}: a new topic; pictures become attachments of type 0, the record
		 * link type 1 and the medicine link type 2.
		 */
		r.post(Router.API + "v3/topic/post", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				String content = req.require("content");
				List<Topic.Tag> tags = new ArrayList<Topic.Tag>();
				for (String id : split(req.param("tagIds"))) {
					int tagId = tagId(id);
					tags.add(new Topic.Tag(tagId, TAGS[tagId]));
				}
				Topic t = s.putTopic(me, content, split(req.param("picURLs")));
				String form = req.param("formURL");
				if (form != null && form.trim().length() > 0) {
					t.attachments.add(new Topic.Attachment(s.nextId(), 1, form.trim()));
				}
				String med = req.param("medURL");
				if (med != null && med.trim().length() > 0) {
					t.attachments.add(new Topic.Attachment(s.nextId(), 2, med.trim()));
				}
				t.tags.addAll(tags);
				return Answer.ok();
			}
		});
	}

	/** Tag names by id; 1 is the "help" tag the editor sets. */
	static final String[] TAGS = { null, "求助" };

	static int tagId(String id) throws ApiError {
		try {
			int n = Integer.parseInt(id.trim());
			if (n > 0 && n < TAGS.length) {
				return n;
			}
		} catch (NumberFormatException e) {
			// not a number: no such tag
		}
		throw new ApiError("100", "没有这个标签 " + id);
	}

	static Topic topicOf(YiServer s, String id) throws ApiError {
		Topic t = null;
		try {
			t = s.topic(Integer.parseInt(id.trim()));
		} catch (NumberFormatException e) {
			// not a number: no such topic
		}
		if (t == null) {
			throw new ApiError("100", "没有这个话题");
		}
		return t;
	}

	static TopicReply findReply(Topic t, int id) {
		for (TopicReply rep : t.replies) {
			if (rep.id == id) {
				return rep;
			}
		}
		return null;
	}

	static String[] split(String list) {
		if (list == null || list.trim().length() == 0) {
			return new String[0];
		}
		return list.trim().split("\\s*,\\s*");
	}

	/** One reply in the detail shape (TopicDetailBean.ReplyData), quoting the reply it answers. */
	static JsonObject reply(YiServer s, Topic t, TopicReply rep) {
		JsonObject o = new JsonObject();
		o.addProperty("id", rep.id);
		o.addProperty("topicId", rep.topicId);
		o.addProperty("replyId", rep.replyToId);
		o.addProperty("createTime", String.valueOf(rep.createTime));
		o.addProperty("creatorId", numericId(rep.creatorUid));
		o.addProperty("creatorName", nickname(s, rep.creatorUid));
		Account creator = s.accountByUid(rep.creatorUid);
		o.addProperty("creatorAvatar", creator == null || creator.avatar == null ? "" : creator.avatar);
		o.addProperty("content", rep.content);
		o.addProperty("likes", 0);
		o.add("attachmentList", new JsonArray());
		TopicReply quoted = rep.replyToId == 0 ? null : findReply(t, rep.replyToId);
		if (quoted != null) {
			o.addProperty("quoteCreator", nickname(s, quoted.creatorUid));
			o.addProperty("quoteContent", quoted.content);
		}
		return o;
	}

	static String nickname(YiServer s, String uid) {
		Account a = s.accountByUid(uid);
		return a == null || a.nickname == null ? "" : a.nickname;
	}

	static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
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
