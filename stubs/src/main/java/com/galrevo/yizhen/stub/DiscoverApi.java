package com.galrevo.yizhen.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The discover part's calls through okhttp.OkHttpUtil (callers: util.DiscoverUtil,
 * adapter.MenuListAdapter): a page of articles of a type, sent as POST (the older BGTask callers'
 * GET of que/all is OldLabApi's), and the article pages the articles' shareurl points at. Data in
 * DiscoverData. An article is a question (que) like OldForumData's, from the same id sequence:
 * MenuListAdapter collects it with OldForumApi's unq/collect and unq/cancelcollect, whose
 * collection que/all reads for iscollect.
 */
class DiscoverApi {

	static void register(Router r, final YiServer s) {
		final DiscoverData data = s.discover();

		/* {articleType, page (from 0), size}: NewsResult {list: [XiaoYiItem]}, newest first, with iscollect. */
		r.post(Router.API + "que/all", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				int type = req.intParam("articleType", 1);
				int page = Math.max(0, req.intParam("page", 0));
				int size = Math.max(1, req.intParam("size", 5));
				List<DiscoverData.Article> all = new ArrayList<DiscoverData.Article>();
				for (int i = data.articles.size() - 1; i >= 0; i--) {
					if (data.articles.get(i).articleType == type) {
						all.add(data.articles.get(i));
					}
				}
				JsonArray list = new JsonArray();
				for (int i = page * size; i < all.size() && i < (page + 1) * size; i++) {
					DiscoverData.Article a = all.get(i);
					JsonObject o = new JsonObject();
					o.addProperty("id", a.id);
					o.addProperty("q", a.q);
					o.addProperty("content", a.content);
					o.addProperty("author", a.author);
					o.addProperty("authorimg", a.authorimg);
					o.addProperty("author_detail", a.authorDetail);
					o.addProperty("articleimg", a.articleimg);
					o.addProperty("publishdate", a.publishdate);
					o.addProperty("readnum", a.readnum);
					o.addProperty("iscollect", s.oldForum().isCollected(me.uid, a.id) ? 1 : 0);
					o.addProperty("shareurl", req.origin() + "/" + Router.API + "que/article/" + a.id);
					list.add(o);
				}
				JsonObject o = Answer.envelope("0", null);
				o.add("list", list);
				return Answer.json(o);
			}
		});

		/* An article as a plain HTML page (its shareurl); counts a read. */
		r.get(Router.API + "que/article/{id}", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				DiscoverData.Article a = data.article(parse(req.pathVar("id")));
				if (a == null) {
					return Answer.json(404, Answer.envelope("404", "没有这篇文章"));
				}
				a.readnum++;
				String html = "<html><head><meta charset=\"utf-8\"><title>" + a.q + "</title></head><body><h3>"
						+ a.q + "</h3><p>" + a.author + "</p><p>" + a.content + "</p></body></html>";
				return new Answer(200, "text/html;charset=UTF-8", Answer.utf8(html));
			}
		});
	}

	static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
