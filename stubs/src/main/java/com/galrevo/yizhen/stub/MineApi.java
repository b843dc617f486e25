package com.galrevo.yizhen.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The profile tab's endpoints (callers: fragment.myprofile.*, myprofile.*): the user's own info and
 * its edits (gender, birthday, area), the areas, points (summary, history, tasks, rules page), the
 * user's topics, collections and replies to the user, and the account settings under v3/common
 * (new password, new phone number, push off, logout).
 */
class MineApi {

	/** Rows per page of the paged lists here. */
	static final int PAGE_SIZE = 10;

	/** Levels of the points (as view.caseHistory.PointsView shows them): name, lowest score. */
	static final String[] LEVELS = { "学前班", "小学生", "初中生", "高中生", "学士", "硕士", "博士", "院士" };
	static final int[] LEVEL_MIN = { 0, 30, 100, 300, 1000, 3000, 10000, 50000 };

	/** The point tasks: daily posting (at most DAILY_TOPICS a day), medicines, lab reports. */
	static final int DAILY_TOPICS = 5;
	static final int TOPIC_SCORE = 2;
	static final int MEDICINE_SCORE = 10;
	static final int LTR_SCORE = 10;

	/** The areas: provinces (value "p"+n) and their cities (value "p"+n+"c"+m). */
	static final String[][] AREAS = {
			{ "北京市", "东城区", "西城区", "朝阳区", "海淀区" },
			{ "上海市", "黄浦区", "徐汇区", "浦东新区" },
			{ "广东省", "广州市", "深圳市", "珠海市" },
			{ "浙江省", "杭州市", "宁波市", "温州市" } };

	static void register(Router r, final YiServer s) {
		/* My info (model.MineInfoBean): gender as the text shown, area as "province city". */
		r.get(Router.API + "v3/personal/mine/info", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				JsonObject data = new JsonObject();
				data.addProperty("avatar", text(me.avatar));
				data.addProperty("nickname", text(me.nickname));
				data.addProperty("gender", "0".equals(me.gender) ? "男" : "1".equals(me.gender) ? "女" : "");
				data.addProperty("area", areaName(me.areaId));
				data.addProperty("birthday", text(me.birthday));
				data.addProperty("email", text(me.email));
				data.addProperty("phone", text(me.phone));
				return Answer.ok(data);
			}
		});

		/* {gender: "0" male, "1" female} as a form, uid and token in the query. */
		r.post(Router.API + "v2/user/generalInfo", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				// The chat's location (util.UtilTools.getLocation) comes without a gender.
				if (req.param("gender") == null && req.param("latitude") != null) {
					me.latitude = Double.valueOf(req.require("latitude"));
					me.longitude = Double.valueOf(req.require("longitude"));
					return Answer.ok();
				}
				String gender = req.require("gender").trim();
				if (!"0".equals(gender) && !"1".equals(gender)) {
					throw new ApiError("100", "性别不正确");
				}
				me.gender = gender;
				return Answer.ok();
			}
		});

		/* {birthday "yyyy-M-d", uid, token} */
		r.post(Router.API + "v3/personal/edit/birthday", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				String birthday = req.require("birthday").trim();
				if (!birthday.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
					throw new ApiError("100", "日期不正确");
				}
				me.birthday = birthday;
				return Answer.ok();
			}
		});

		/* [parentId]: the provinces, or the cities of one, as [{text, value}]. */
		r.get(Router.API + "v3/common/areas", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				s.authorize(req);
				String parent = req.param("parentId");
				JsonArray list = new JsonArray();
				if (parent == null || parent.trim().length() == 0) {
					for (int p = 0; p < AREAS.length; p++) {
						list.add(area(AREAS[p][0], "p" + p));
					}
				} else {
					int p = province(parent.trim());
					if (p < 0) {
						throw new ApiError("100", "没有这个地区");
					}
					for (int c = 1; c < AREAS[p].length; c++) {
						list.add(area(AREAS[p][c], "p" + p + "c" + c));
					}
				}
				return Answer.ok(list);
			}
		});

		/* {areaId (a city's value), uid, token} */
		r.post(Router.API + "v3/personal/edit/area", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				String areaId = req.require("areaId").trim();
				if (areaName(areaId).length() == 0) {
					throw new ApiError("100", "没有这个地区");
				}
				me.areaId = areaId;
				return Answer.ok();
			}
		});

		/* Points summary (model.MineScoreBean); ranking = % of the other users with fewer points. */
		r.get(Router.API + "v3/personal/score/statistics", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				int others = 0;
				int below = 0;
				for (Account a : s.accounts()) {
					if (a != me) {
						others++;
						if (a.score < me.score) {
							below++;
						}
					}
				}
				int level = 0;
				while (level + 1 < LEVEL_MIN.length && me.score >= LEVEL_MIN[level + 1]) {
					level++;
				}
				boolean top = level + 1 == LEVELS.length;
				JsonObject data = new JsonObject();
				data.addProperty("totalScore", me.score);
				data.addProperty("currentLevel", LEVELS[level]);
				data.addProperty("nextLevel", top ? "" : LEVELS[level + 1]);
				data.addProperty("ranking", others == 0 ? 0 : below * 100 / others);
				data.addProperty("minScore", LEVEL_MIN[level]);
				data.addProperty("maxScore", top ? LEVEL_MIN[level] : LEVEL_MIN[level + 1]);
				return Answer.ok(data);
			}
		});

		/* [page]: the points history, newest first (model.MineScroseHistoryItemBean). */
		r.get(Router.API + "v3/personal/score/history", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				List<Account.ScoreRecord> all = new ArrayList<Account.ScoreRecord>(me.scoreHistory);
				Collections.reverse(all);
				JsonArray scores = new JsonArray();
				for (int i : pageRange(all.size(), req.intParam("page", 1))) {
					Account.ScoreRecord rec = all.get(i);
					JsonObject o = new JsonObject();
					o.addProperty("createTime", String.valueOf(rec.time));
					o.addProperty("desc", rec.desc);
					o.addProperty("score", rec.score);
					scores.add(o);
				}
				JsonObject data = new JsonObject();
				data.addProperty("leftScore", me.score);
				data.add("scores", scores);
				return Answer.ok(data);
			}
		});

		/*
		 * The point tasks (model.MineGetScoreBean): topics posted today (daily), medicines and
		 * lab reports added (unlimited).
		 */
		r.get(Router.API + "v3/task/statistics", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				long today = startOfToday();
				int topicsToday = 0;
				for (Topic t : s.topicList()) {
					if (t.creatorUid.equals(me.uid) && t.createTime >= today) {
						topicsToday++;
					}
				}
				JsonArray daily = new JsonArray();
				daily.add(task("topic", Math.min(topicsToday, DAILY_TOPICS), TOPIC_SCORE, DAILY_TOPICS));
				JsonArray unlimited = new JsonArray();
				unlimited.add(task("medicine", me.currentMedicines.size(), MEDICINE_SCORE, -1));
				// Lab reports are not kept by the stand-in yet: none done.
				unlimited.add(task("ltr", 0, LTR_SCORE, -1));
				JsonObject data = new JsonObject();
				data.add("daily", daily);
				data.add("unlimited", unlimited);
				return Answer.ok(data);
			}
		});

		/* The rules page of the points (a WebView loads it). */
		r.get(Router.API + "v3/webview/scoresRule", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				StringBuilder html = new StringBuilder(
						"<html><head><meta charset=\"utf-8\"><title>积分规则</title></head><body>");
				html.append("<h3>如何获得积分</h3><ul>");
				html.append("<li>发帖：每帖 +").append(TOPIC_SCORE).append("，每天最多 ")
						.append(DAILY_TOPICS).append(" 帖</li>");
				html.append("<li>添加用药：每条 +").append(MEDICINE_SCORE).append("</li>");
				html.append("<li>拍报告单：每张 +").append(LTR_SCORE).append("</li></ul>");
				html.append("<h3>等级</h3><ul>");
				for (int i = 0; i < LEVELS.length; i++) {
					html.append("<li>").append(LEVELS[i]).append("：").append(LEVEL_MIN[i]).append(" 分起</li>");
				}
				html.append("</ul></body></html>");
				return new Answer(200, "text/html;charset=UTF-8", Answer.utf8(html.toString()));
			}
		});

		/* [page]: the user's own topics, newest first (model.TopicItemBean). */
		r.get(Router.API + "v3/personal/topics", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				List<Topic> mine = new ArrayList<Topic>();
				for (Topic t : s.topicList()) {
					if (t.creatorUid.equals(me.uid)) {
						mine.add(t);
					}
				}
				Collections.sort(mine, TopicApi.NEWEST_FIRST);
				return Answer.ok(TopicApi.page(s, mine, req.intParam("page", 1)));
			}
		});

		/* [page]: the collected topics, last collected first (model.TopicItemBean). */
		r.get(Router.API + "v3/personal/collects/topic", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				List<Topic> collected = new ArrayList<Topic>();
				for (Integer id : me.collectedTopics) {
					Topic t = s.topic(id.intValue());
					if (t != null) {
						collected.add(0, t);
					}
				}
				JsonArray list = new JsonArray();
				for (int i : pageRange(collected.size(), req.intParam("page", 1))) {
					list.add(TopicApi.item(s, collected.get(i)));
				}
				return Answer.ok(list);
			}
		});

		r.post(Router.API + "v3/topic/{id}/cancelCollect", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				Topic t = TopicApi.topicOf(s, req.pathVar("id"));
				if (!me.collectedTopics.remove(Integer.valueOf(t.id))) {
					throw new ApiError("100", "没有收藏这个话题");
				}
				return Answer.ok();
			}
		});

		/* [page]: the collected news, last collected first (model.NewsItemBean). */
		r.get(Router.API + "v3/personal/collects/news", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				List<Integer> order = new ArrayList<Integer>(me.collectedNews);
				Collections.reverse(order);
				List<HealthData.News> sorted = new ArrayList<HealthData.News>();
				for (Integer id : order) {
					for (HealthData.News n : s.health().news) {
						if (n.id == id.intValue()) {
							sorted.add(n);
						}
					}
				}
				JsonArray list = new JsonArray();
				for (int i : pageRange(sorted.size(), req.intParam("page", 1))) {
					list.add(news(s, sorted.get(i)));
				}
				return Answer.ok(list);
			}
		});

		r.post(Router.API + "v3/news/{id}/cancelCollect", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				HealthData.News n = NewsApi.article(s, req);
				if (!me.collectedNews.remove(Integer.valueOf(n.id))) {
					throw new ApiError("100", "没有收藏这篇资讯");
				}
				return Answer.ok();
			}
		});

		/*
		 * [page]: replies by others to the user's topics or to the user's replies, newest first
		 * (model.TopicReplyBean), each with the quoted reply when it answers one.
		 */
		r.get(Router.API + "v3/topic/reply/list", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				List<TopicReply> toMe = repliesTo(s, me);
				JsonArray list = new JsonArray();
				for (int i : pageRange(toMe.size(), req.intParam("page", 1))) {
					list.add(reply(s, toMe.get(i)));
				}
				return Answer.ok(list);
			}
		});

		/* {oldPassword, newPassword, uid, token}: 807 wrong old password; ends all sessions. */
		r.post(Router.API + "v3/common/setPassword", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				String old = req.param("oldPassword");
				if (old == null || me.password == null || !me.password.equals(old)) {
					throw new ApiError("807", "原密码不正确");
				}
				String password = req.require("newPassword");
				if (password.trim().length() < 6) {
					throw new ApiError("100", "密码至少6位");
				}
				me.password = password;
				s.dropTokens(me.uid);
				return Answer.ok();
			}
		});

		/*
		 * {uid, token, code, newPhone}: the code is the one v3/common/validate sent to newPhone;
		 * 803 wrong code, 805 the number belongs to an account.
		 */
		r.post(Router.API + "v3/common/rebindPhone", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				String phone = req.require("newPhone").trim();
				String code = req.param("code");
				String expected = s.validateCodes().get(phone);
				if (expected == null || code == null || !expected.equals(code.trim())) {
					throw new ApiError("803", "短信验证码不正确");
				}
				if (s.account(phone) != null) {
					throw new ApiError("805", "该手机已被注册");
				}
				s.validateCodes().remove(phone);
				me.phone = phone;
				return Answer.ok();
			}
		});

		/* {cid, uid, token}: the device no longer gets pushes (forgets its client id). */
		r.post(Router.API + "v3/common/push/off", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				String cid = req.param("cid");
				if (me.pushCid != null && (cid == null || cid.length() == 0 || me.pushCid.equals(cid))) {
					me.pushCid = null;
					me.pushDeviceType = null;
				}
				return Answer.ok();
			}
		});

		/* {uid, token}: ends this session. */
		r.post(Router.API + "v3/common/logout", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				s.authorize(req);
				s.dropToken(req.param("token").trim());
				return Answer.ok();
			}
		});
	}

	/** Replies by others to the user's topics or to the user's replies, newest first. */
	static List<TopicReply> repliesTo(YiServer s, Account me) {
		List<TopicReply> list = new ArrayList<TopicReply>();
		for (Topic t : s.topicList()) {
			for (TopicReply rep : t.replies) {
				if (rep.creatorUid.equals(me.uid)) {
					continue;
				}
				TopicReply quoted = rep.replyToId == 0 ? null : TopicApi.findReply(t, rep.replyToId);
				if (quoted != null ? quoted.creatorUid.equals(me.uid) : t.creatorUid.equals(me.uid)) {
					list.add(rep);
				}
			}
		}
		Collections.sort(list, new java.util.Comparator<TopicReply>() {
			@Override
			public int compare(TopicReply a, TopicReply b) {
				if (a.createTime != b.createTime) {
					return a.createTime > b.createTime ? -1 : 1;
				}
				return b.id - a.id;
			}
		});
		return list;
	}

	/** One reply in the shape of TopicDetailBean...ReplyData. */
	static JsonObject reply(YiServer s, TopicReply rep) {
		JsonObject o = new JsonObject();
		o.addProperty("id", rep.id);
		o.addProperty("topicId", rep.topicId);
		o.addProperty("replyId", rep.replyToId);
		o.addProperty("createTime", String.valueOf(rep.createTime));
		Account creator = s.accountByUid(rep.creatorUid);
		o.addProperty("creatorId", TopicApi.numericId(rep.creatorUid));
		o.addProperty("creatorName", creator == null ? "" : text(creator.nickname));
		o.addProperty("creatorAvatar", creator == null ? "" : text(creator.avatar));
		o.addProperty("content", rep.content);
		o.addProperty("likes", 0);
		o.add("attachmentList", new JsonArray());
		Topic t = s.topic(rep.topicId);
		TopicReply quoted = t == null || rep.replyToId == 0 ? null : TopicApi.findReply(t, rep.replyToId);
		if (quoted != null) {
			Account qc = s.accountByUid(quoted.creatorUid);
			o.addProperty("quoteCreator", qc == null ? "" : text(qc.nickname));
			o.addProperty("quoteContent", quoted.content);
		}
		return o;
	}

	/** One article in the shape of NewsItemBean.NewsDataItem (typeId: its category). */
	static JsonObject news(YiServer s, HealthData.News n) {
		JsonObject o = new JsonObject();
		o.addProperty("id", n.id);
		o.addProperty("typeId", n.categoryId);
		String module = "";
		for (HealthData.NewsCategory c : s.health().categories) {
			if (c.id == n.categoryId) {
				module = c.name;
			}
		}
		o.addProperty("moduleName", module);
		o.addProperty("title", n.title);
		o.addProperty("picURL", n.picURL);
		o.addProperty("descr", n.descr);
		o.addProperty("ordering", 0);
		o.addProperty("linkURL", n.linkURL);
		o.addProperty("createTime", String.valueOf(n.createTime));
		return o;
	}

	/** Indexes of one page (from 1) of a list of size n. */
	static List<Integer> pageRange(int n, int page) {
		List<Integer> idx = new ArrayList<Integer>();
		int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
		for (int i = from; i < n && i < from + PAGE_SIZE; i++) {
			idx.add(Integer.valueOf(i));
		}
		return idx;
	}

	static JsonObject task(String name, int done, int score, int total) {
		JsonObject o = new JsonObject();
		o.addProperty("name", name);
		o.addProperty("doneAmount", done);
		o.addProperty("score", score);
		if (total >= 0) {
			o.addProperty("totalAmount", total);
		}
		return o;
	}

	static JsonObject area(String text, String value) {
		JsonObject o = new JsonObject();
		o.addProperty("text", text);
		o.addProperty("value", value);
		return o;
	}

	/** Index of the province of the value "p"+n, or -1. */
	static int province(String value) {
		if (value.matches("p\\d+")) {
			int p = Integer.parseInt(value.substring(1));
			return p < AREAS.length ? p : -1;
		}
		return -1;
	}

	/** "province city" of a city's value "p"+n+"c"+m, or "" when there is none such. */
	static String areaName(String value) {
		if (value == null || !value.matches("p\\d+c\\d+")) {
			return "";
		}
		int c = value.indexOf('c');
		int p = Integer.parseInt(value.substring(1, c));
		int city = Integer.parseInt(value.substring(c + 1));
		if (p >= AREAS.length || city < 1 || city >= AREAS[p].length) {
			return "";
		}
		return AREAS[p][0] + " " + AREAS[p][city];
	}

	static long startOfToday() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	static String text(String s) {
		return s == null ? "" : s;
	}
}
