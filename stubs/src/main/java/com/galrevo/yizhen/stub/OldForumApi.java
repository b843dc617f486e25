/*
 * Answers the older forum, case, question and assistant calls from one OldForumData, taken from
 * the server once in register and shared by every handler, so posts, comments, notices read, hot
 * words and collects change it in place. Every handler calls s.authorize first. Paged lists go
 * through page(), which counts pages from 0 and treats a negative page as 0. list() wraps a result
 * in Answer.envelope("0", null) under "list". Times go out through time() as yyyy-MM-dd HH:mm:ss.
 */
package com.galrevo.yizhen.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The older forum, related cases, questions and assistant chat (callers: discuss/*, related/*,
 * hep/*, chat.ChatActivity through client.BGTask / BGPostTask). They answer flat JSON {res, ...};
 * pages count from 0. Data: OldForumData.
 *
 * forum/selectModule, selectMain, selectFollow (one thread with its floors), postMain, postFollow
 * (multipart, photos img1..img4), countInform, cancelInform, selectInform; case/listcase,
 * comment/count|add|list|sublist, oricontent, suggestion/list; que/search/keywords, relatedque,
 * buzzword, sourcedetail; unq/recommend, collect, cancelcollect; user/wechatand, upload/chat.
 */
class OldForumApi {

	static final String TIME = "yyyy-MM-dd HH:mm:ss";

	static String time(long t) {
		return new SimpleDateFormat(TIME, Locale.US).format(new java.util.Date(t));
	}

	/** The items of page (from 0) of size. */
	static <T> List<T> page(List<T> all, int page, int size) {
		List<T> l = new ArrayList<T>();
		for (int i = Math.max(0, page) * size; i < all.size() && i < (Math.max(0, page) + 1) * size; i++) {
			l.add(all.get(i));
		}
		return l;
	}

	static JsonObject list(JsonArray list) {
		JsonObject o = Answer.envelope("0", null);
		o.add("list", list);
		return o;
	}

	static JsonArray strings(Iterable<String> items) {
		JsonArray a = new JsonArray();
		for (String s : items) {
			a.add(s);
		}
		return a;
	}

	static JsonArray strings(String[] items) {
		List<String> l = new ArrayList<String>();
		if (items != null) {
			Collections.addAll(l, items);
		}
		return strings(l);
	}

	/** The photos img1..img4 of a multipart post, stored as images; their names. */
	static List<String> photos(YiServer s, Request req) {
		List<String> names = new ArrayList<String>();
		for (int i = 1; i <= 4; i++) {
			Request.Upload u = req.files.get("img" + i);
			if (u != null && u.data.length > 0) {
				names.add(s.storeImage(u.fileName, u.contentType, u.data).name);
			}
		}
		return names;
	}

	static void register(Router r, final YiServer s) {
		final OldForumData d = s.oldForum();

		// ---------------- forum ----------------

		/* {}: the modules, {list: [{moduleid, modulename, description, imgpath, follownum (threads)}]}. */
		r.post(Router.API + "forum/selectModule", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				s.authorize(req);
				JsonArray list = new JsonArray();
				for (OldForumData.Module m : d.modules) {
					int n = 0;
					for (OldForumData.ForumThread t : d.threads) {
						n += t.moduleid == m.id ? 1 : 0;
					}
					JsonObject o = new JsonObject();
					o.addProperty("moduleid", m.id);
					o.addProperty("modulename", m.name);
					o.addProperty("description", m.description);
					o.addProperty("imgpath", "");
					o.addProperty("follownum", n);
					list.add(o);
				}
				return Answer.json(list(list));
			}
		});

		/* {moduleid, page}: 10 threads a page, pinned first, then the newest. */
		r.post(Router.API + "forum/selectMain", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				s.authorize(req);
				int moduleid = Integer.parseInt(req.require("moduleid"));
				List<OldForumData.ForumThread> all = new ArrayList<OldForumData.ForumThread>();
				for (OldForumData.ForumThread t : d.threads) {
					if (t.moduleid == moduleid) {
						all.add(0, t);
					}
				}
				Collections.sort(all, new Comparator<OldForumData.ForumThread>() {
					@Override
					public int compare(OldForumData.ForumThread a, OldForumData.ForumThread b) {
						return b.topflag - a.topflag;
					}
				});
				JsonArray list = new JsonArray();
				for (OldForumData.ForumThread t : page(all, req.intParam("page", 0), 10)) {
					JsonObject o = new JsonObject();
					o.addProperty("mainid", t.mainid);
					o.addProperty("title", t.title);
					o.addProperty("createtime", time(t.createTime));
					o.addProperty("follownum", t.follows.size());
					o.addProperty("photoflag", t.photos.isEmpty() ? 0 : 1);
					o.addProperty("topflag", t.topflag);
					o.addProperty("patientname", d.nameOf(t.uid));
					list.add(o);
				}
				return Answer.json(list(list));
			}
		});

		/* {mainid, page, size}: {main: {title, text, ...photoarr}, list: the floors of that page}. */
		r.post(Router.API + "forum/selectFollow", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				s.authorize(req);
				OldForumData.ForumThread t = d.thread(Integer.parseInt(req.require("mainid")));
				if (t == null) {
					throw new ApiError("404", "帖子不存在");
				}
				JsonObject main = new JsonObject();
				main.addProperty("title", t.title);
				main.addProperty("text", t.text);
				main.addProperty("createtime", time(t.createTime));
				main.addProperty("follownum", t.follows.size());
				main.addProperty("patientname", d.nameOf(t.uid));
				main.addProperty("patientimg", avatar(s, t.uid));
				main.add("photoarr", strings(t.photos));
				JsonArray list = new JsonArray();
				int size = Math.max(1, req.intParam("size", 20));
				for (OldForumData.Follow f : page(t.follows, req.intParam("page", 0), size)) {
					JsonObject o = new JsonObject();
					o.addProperty("followid", f.followid);
					String text = f.text;
					if (f.replyTo >= 0 && f.floorname != null) {
						text = "回复" + f.floorname + "：" + text;
					}
					o.addProperty("followtext", text);
					o.addProperty("createtime", time(f.createTime));
					o.addProperty("patientname", d.nameOf(f.uid));
					o.addProperty("followname", d.nameOf(f.uid));
					o.addProperty("patientimg", avatar(s, f.uid));
					o.addProperty("floornum", f.floor);
					o.addProperty("followfloor", String.valueOf(f.floor));
					o.add("followphoto", strings(f.photos));
					list.add(o);
				}
				JsonObject o = list(list);
				o.add("main", main);
				return Answer.json(o);
			}
		});

		/* multipart {moduleid, title, text, img1..img4}: a new thread, {mainid}. */
		r.post(Router.API + "forum/postMain", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				int moduleid = Integer.parseInt(req.require("moduleid"));
				OldForumData.ForumThread t = new OldForumData.ForumThread(s.nextId(), moduleid, me.uid,
						req.require("title"), req.require("text"), System.currentTimeMillis());
				t.photos.addAll(photos(s, req));
				d.threads.add(t);
				JsonObject o = Answer.envelope("0", null);
				o.addProperty("mainid", t.mainid);
				return Answer.json(o);
			}
		});

		/* multipart {mainid, followtext[, followid, floor, floorname], img1..img4}: a new floor. */
		r.post(Router.API + "forum/postFollow", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				OldForumData.ForumThread t = d.thread(Integer.parseInt(req.require("mainid")));
				if (t == null) {
					throw new ApiError("404", "帖子不存在");
				}
				OldForumData.Follow f = d.addFollow(t, me.uid, req.require("followtext"), req.intParam("followid", -1),
						req.param("floorname"));
				f.photos.addAll(photos(s, req));
				JsonObject o = Answer.envelope("0", null);
				o.addProperty("followid", f.followid);
				return Answer.json(o);
			}
		});

		/* {}: the unread notices, {count, list: their ids "1,2"}. */
		r.post(Router.API + "forum/countInform", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				StringBuilder ids = new StringBuilder();
				int n = 0;
				for (OldForumData.Inform i : d.informs) {
					if (i.uid.equals(me.uid) && !i.read) {
						ids.append(n++ == 0 ? "" : ",").append(i.id);
					}
				}
				JsonObject o = Answer.envelope("0", null);
				o.addProperty("count", n);
				o.addProperty("list", ids.toString());
				return Answer.json(o);
			}
		});

		/* {list: ids "1,2"}: marks the user's notices read. */
		r.post(Router.API + "forum/cancelInform", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				String ids = req.param("list");
				if (ids != null) {
					for (String id : ids.split(",")) {
						for (OldForumData.Inform i : d.informs) {
							if (i.uid.equals(me.uid) && String.valueOf(i.id).equals(id.trim())) {
								i.read = true;
							}
						}
					}
				}
				return Answer.ok();
			}
		});

		/* {size, page}: the replies to the user's posts, newest first. */
		r.post(Router.API + "forum/selectInform", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				List<OldForumData.Inform> mine = new ArrayList<OldForumData.Inform>();
				for (OldForumData.Inform i : d.informs) {
					if (i.uid.equals(me.uid)) {
						mine.add(0, i);
					}
				}
				JsonArray list = new JsonArray();
				for (OldForumData.Inform i : page(mine, req.intParam("page", 0), Math.max(1, req.intParam("size", 20)))) {
					OldForumData.ForumThread t = d.thread(i.mainid);
					for (OldForumData.Follow f : t.follows) {
						if (f.followid == i.followid) {
							JsonObject o = new JsonObject();
							o.addProperty("mainid", t.mainid);
							o.addProperty("maintext", t.title);
							o.addProperty("followid", String.valueOf(f.followid));
							o.addProperty("time", time(f.createTime));
							o.addProperty("text", f.text);
							o.addProperty("patientname", d.nameOf(f.uid));
							list.add(o);
						}
					}
				}
				return Answer.json(list(list));
			}
		});

		// ---------------- related cases ----------------

		/* {page, size}: the cases, {list, num (all of them)}. */
		r.post(Router.API + "case/listcase", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				s.authorize(req);
				JsonArray list = new JsonArray();
				for (OldForumData.Case c : page(d.cases, req.intParam("page", 0), Math.max(1, req.intParam("size", 5)))) {
					JsonObject o = new JsonObject();
					o.addProperty("id", c.id);
					o.addProperty("caseuid", c.caseuid);
					o.addProperty("title", c.title);
					o.addProperty("source", c.source);
					o.addProperty("state", c.state);
					o.add("diease", strings(c.diseases));
					o.add("medicine", strings(c.medicines));
					o.add("label", strings(c.labels));
					list.add(o);
				}
				JsonObject o = list(list);
				o.addProperty("num", d.cases.size());
				return Answer.json(o);
			}
		});

		/* {caseid}: how many comments the case has, {count}. */
		r.post(Router.API + "case/comment/count", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				s.authorize(req);
				OldForumData.Case c = theCase(d, req);
				JsonObject o = Answer.envelope("0", null);
				o.addProperty("count", d.comments(c.id, -1).size());
				return Answer.json(o);
			}
		});

		/*
		 * {caseid, type 0, content, username} a comment on the case, or {commentid, type 1, ...} a
		 * reply to a comment; username "default" is shown as 匿名用户, none as the user's name.
		 */
		r.post(Router.API + "case/comment/add", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				String content = req.require("content");
				int parent = -1;
				int caseid;
				if ("1".equals(req.param("type"))) {
					parent = Integer.parseInt(req.require("commentid"));
					OldForumData.Comment p = null;
					for (OldForumData.Comment c : d.comments) {
						if (c.id == parent) {
							p = c;
						}
					}
					if (p == null) {
						throw new ApiError("404", "评论不存在");
					}
					caseid = p.caseid;
				} else {
					caseid = theCase(d, req).id;
				}
				String name = req.param("username");
				if (name == null || name.trim().length() == 0) {
					name = OldForumData.name(me);
				} else if ("default".equals(name)) {
					name = "匿名用户";
				}
				OldForumData.Comment c = new OldForumData.Comment(s.nextId(), caseid, parent, me.uid, name, content,
						System.currentTimeMillis());
				d.comments.add(c);
				JsonObject o = Answer.envelope("0", null);
				o.addProperty("id", c.id);
				return Answer.json(o);
			}
		});

		Endpoint commentList = new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				List<OldForumData.Comment> all;
				if (req.param("commentid") != null && req.param("caseid") == null) {
					all = d.comments(-1, Integer.parseInt(req.require("commentid")));
				} else {
					all = d.comments(theCase(d, req).id, -1);
				}
				Collections.reverse(all);
				JsonArray list = new JsonArray();
				for (OldForumData.Comment c : page(all, req.intParam("page", 0), Math.max(1, req.intParam("size", 10)))) {
					JsonObject o = new JsonObject();
					o.addProperty("id", c.id);
					o.addProperty("username", c.username);
					o.addProperty("userpic", "匿名用户".equals(c.username) ? "" : avatar(s, c.uid));
					o.addProperty("time", time(c.time));
					o.addProperty("content", c.content);
					o.addProperty("count", d.comments(-1, c.id).size());
					list.add(o);
				}
				return Answer.json(list(list));
			}
		};
		/* {caseid, size, page}: the case's comments, newest first; count = replies of each. */
		r.post(Router.API + "case/comment/list", commentList);
		/* {commentid, size, page}: the replies of a comment, newest first. */
		r.post(Router.API + "case/comment/sublist", commentList);

		/* {caseid}: {original: {id, userid, caseid, original (HTML), username}}. */
		r.post(Router.API + "case/oricontent", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				s.authorize(req);
				OldForumData.Case c = theCase(d, req);
				JsonObject ori = new JsonObject();
				ori.addProperty("id", c.id);
				ori.addProperty("userid", 0);
				ori.addProperty("caseid", c.id);
				ori.addProperty("original", c.original);
				ori.addProperty("username", c.author);
				JsonObject o = Answer.envelope("0", null);
				o.add("original", ori);
				return Answer.json(o);
			}
		});

		/* {caseid}: {list: [{id, type, content, quelist: [{id, relatedqueid, title, collect}]}]}. */
		r.post(Router.API + "case/suggestion/list", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				JsonArray list = new JsonArray();
				for (OldForumData.Suggestion sg : theCase(d, req).suggestions) {
					JsonObject o = new JsonObject();
					o.addProperty("id", sg.id);
					o.addProperty("type", sg.type);
					o.addProperty("content", sg.content);
					JsonArray ques = new JsonArray();
					for (Integer id : sg.questions) {
						OldForumData.Question q = d.question(id.intValue());
						JsonObject qo = new JsonObject();
						qo.addProperty("id", q.id);
						qo.addProperty("relatedqueid", q.related);
						qo.addProperty("title", q.q);
						qo.addProperty("collect", d.collectsOf(me.uid).contains(q.id) ? 1 : 0);
						ques.add(qo);
					}
					o.add("quelist", ques);
					list.add(o);
				}
				return Answer.json(list(list));
			}
		});

		// ---------------- questions ----------------

		/* {keywords, page, size}: questions whose title or answer holds the words; counts the search. */
		r.post(Router.API + "que/search/keywords", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				String kw = req.param("keywords") == null ? "" : req.param("keywords").trim();
				List<OldForumData.Question> found = new ArrayList<OldForumData.Question>();
				if (kw.length() > 0) {
					Integer n = d.hotWords.get(kw);
					d.hotWords.put(kw, Integer.valueOf(n == null ? 1 : n.intValue() + 1));
					String k = kw.toLowerCase(Locale.CHINA);
					for (OldForumData.Question q : d.questions) {
						if (q.q.toLowerCase(Locale.CHINA).contains(k) || q.a.toLowerCase(Locale.CHINA).contains(k)) {
							found.add(q);
						}
					}
				}
				return Answer.json(list(questions(d, me, page(found, req.intParam("page", 0),
						Math.max(1, req.intParam("size", 12))))));
			}
		});

		/* {relatedids "1,2"}: those questions, in that order. */
		r.post(Router.API + "que/relatedque", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				List<OldForumData.Question> found = new ArrayList<OldForumData.Question>();
				for (String id : req.require("relatedids").split(",")) {
					try {
						OldForumData.Question q = d.question(Integer.parseInt(id.trim()));
						if (q != null) {
							found.add(q);
						}
					} catch (NumberFormatException e) {
						// not an id
					}
				}
				return Answer.json(list(questions(d, me, found)));
			}
		});

		/* {size}: the hot words, the most searched first, {list: ["..."]}. */
		r.post(Router.API + "que/buzzword", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				s.authorize(req);
				List<Map.Entry<String, Integer>> words = new ArrayList<Map.Entry<String, Integer>>(d.hotWords.entrySet());
				Collections.sort(words, new Comparator<Map.Entry<String, Integer>>() {
					@Override
					public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
						return b.getValue().intValue() - a.getValue().intValue();
					}
				});
				List<String> top = new ArrayList<String>();
				for (Map.Entry<String, Integer> e : page(words, 0, Math.max(1, req.intParam("size", 10)))) {
					top.add(e.getKey());
				}
				return Answer.json(list(strings(top)));
			}
		});

		/* {queid}: the introduction of the question's column, {source (HTML)}. */
		r.post(Router.API + "que/sourcedetail", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				s.authorize(req);
				OldForumData.Question q = d.question(Integer.parseInt(req.require("queid")));
				String intro = q == null ? null : d.columns.get(q.source);
				if (intro == null) {
					throw new ApiError("404", "没有这个专栏");
				}
				JsonObject o = Answer.envelope("0", null);
				o.addProperty("source", intro);
				return Answer.json(o);
			}
		});

		/* {size, page}: the recommended questions. */
		r.post(Router.API + "unq/recommend", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				List<OldForumData.Question> rec = new ArrayList<OldForumData.Question>();
				for (OldForumData.Question q : d.questions) {
					if (q.recommended) {
						rec.add(q);
					}
				}
				return Answer.json(list(questions(d, me, page(rec, req.intParam("page", 0),
						Math.max(1, req.intParam("size", 12))))));
			}
		});

		/* {queid}: collects the question. */
		r.any(Router.API + "unq/collect", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				d.collectsOf(me.uid).add(Integer.valueOf(req.require("queid")));
				return Answer.ok();
			}
		});

		/* {queid}: no longer collected. */
		r.any(Router.API + "unq/cancelcollect", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				d.collectsOf(me.uid).remove(Integer.valueOf(req.require("queid")));
				return Answer.ok();
			}
		});

		// ---------------- the assistant ----------------

		/*
		 * {time "yyyy-MM-dd HH:mm:ss"}: the user's questions with anything new since then (asked or
		 * answered at or after time), oldest first: {list: [{id, createtime (last answer), q, img,
		 * alist: [{id, createtime, a}]}]}.
		 */
		r.post(Router.API + "user/wechatand", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				long since = 0;
				try {
					since = new SimpleDateFormat(TIME, Locale.US).parse(req.require("time")).getTime();
				} catch (ParseException e) {
					throw new ApiError("100", "时间格式不对");
				}
				JsonArray list = new JsonArray();
				for (OldForumData.AssistantQuestion q : d.assistant) {
					if (!q.uid.equals(me.uid) || q.lastTime() / 1000 < since / 1000) {
						continue;
					}
					JsonObject o = new JsonObject();
					o.addProperty("id", q.id);
					o.addProperty("createtime", time(q.lastTime()));
					if (q.q != null) {
						o.addProperty("q", q.q);
					}
					if (q.img != null) {
						o.addProperty("img", q.img);
					}
					JsonArray alist = new JsonArray();
					for (OldForumData.AssistantAnswer a : q.answers) {
						JsonObject ao = new JsonObject();
						ao.addProperty("id", a.id);
						ao.addProperty("createtime", time(a.time));
						ao.addProperty("a", a.a);
						alist.add(ao);
					}
					o.add("alist", alist);
					list.add(o);
				}
				return Answer.json(list(list));
			}
		});

		/* {q} or multipart {image}: a new question to the assistant. */
		r.post(Router.API + "upload/chat", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				Request.Upload img = req.files.get("image");
				String q = req.param("q");
				String name = null;
				if (img != null && img.data.length > 0) {
					name = s.storeImage(img.fileName, img.contentType, img.data).name;
				} else if (q == null || q.trim().length() == 0) {
					throw new ApiError("100", "缺少参数 q");
				}
				OldForumData.AssistantQuestion a = new OldForumData.AssistantQuestion(s.nextId(), me.uid,
						name == null ? q : null, name, System.currentTimeMillis());
				d.assistant.add(a);
				JsonObject o = Answer.envelope("0", null);
				o.addProperty("id", a.id);
				return Answer.json(o);
			}
		});
	}

	static OldForumData.Case theCase(OldForumData d, Request req) throws ApiError {
		OldForumData.Case c = null;
		try {
			c = d.caseOf(Integer.parseInt(req.require("caseid")));
		} catch (NumberFormatException e) {
			// not an id
		}
		if (c == null) {
			throw new ApiError("404", "案例不存在");
		}
		return c;
	}

	static String avatar(YiServer s, String uid) {
		Account a = s.accountByUid(uid);
		return a == null || a.avatar == null ? "" : a.avatar;
	}

	/** HepQueListItem of each question, for this user (iscollect). */
	static JsonArray questions(OldForumData d, Account me, List<OldForumData.Question> qs) {
		Set<Integer> collected = d.collectsOf(me.uid);
		JsonArray list = new JsonArray();
		for (OldForumData.Question q : qs) {
			JsonObject o = new JsonObject();
			o.addProperty("id", q.id);
			o.addProperty("q", q.q);
			o.addProperty("a", q.a);
			o.addProperty("author", q.author);
			o.addProperty("authorimg", "");
			o.addProperty("authorintroduction", q.authorIntroduction);
			o.addProperty("source", q.source);
			o.addProperty("publishdate", time(q.publishTime).substring(0, 10));
			o.addProperty("readnum", q.readnum);
			o.addProperty("relatedqueid", q.related);
			o.addProperty("iscollect", collected.contains(q.id) ? 1 : 0);
			list.add(o);
		}
		return list;
	}
}
