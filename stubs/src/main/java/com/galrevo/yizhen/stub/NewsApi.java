/*
 * Serves the news home, a category's pages, one article and collecting it, all read from the
 * shared list s.health().news. newestFirst walks that list backwards, so the order articles were
 * added stands for their age. Every handler calls s.authorize before anything else. An id in the
 * path that matches no category or article ends in ApiError 404.
 */
package com.galrevo.yizhen.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The news (callers: myltr.YizhenMessageActivity, YizhenMessageListActivity, YizhenBrowserActivity):
 * the home with each category's latest articles, a category's articles by page, one article and
 * collecting it (Account.collectedNews). Articles are put in by tests (HealthData.addNews).
 */
class NewsApi {

	/** Articles a category shows on the news home. */
	static final int HOME_SIZE = 5;
	/** Articles per page of v3/news/list/{id}. */
	static final int PAGE_SIZE = 10;

	static void register(Router r, final YiServer s) {
		/* model.YizhenMessageHomeBean: data[{id,name,list[{id,picURL,title}]}] */
		r.get(Router.API + "v3/news/list", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				s.authorize(req);
				JsonArray data = new JsonArray();
				for (HealthData.NewsCategory c : s.health().categories) {
					JsonObject o = new JsonObject();
					o.addProperty("id", c.id);
					o.addProperty("name", c.name);
					JsonArray list = new JsonArray();
					List<HealthData.News> latest = newestFirst(s, c.id);
					for (int i = 0; i < latest.size() && i < HOME_SIZE; i++) {
						list.add(item(latest.get(i)));
					}
					o.add("list", list);
					data.add(o);
				}
				return Answer.ok(data);
			}
		});

		/* {page (from 1)}: model.YizhenCategoryBean, newest first; empty past the last page. */
		r.get(Router.API + "v3/news/list/{id}", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				s.authorize(req);
				List<HealthData.News> all = newestFirst(s, category(s, req).id);
				int from = (Math.max(req.intParam("page", 1), 1) - 1) * PAGE_SIZE;
				JsonArray data = new JsonArray();
				for (int i = from; i < all.size() && i < from + PAGE_SIZE; i++) {
					data.add(item(all.get(i)));
				}
				return Answer.ok(data);
			}
		});

		/* model.YizhenTopicDetailBean: data{id,title,descr,picURL,linkURL,isCollected} */
		r.get(Router.API + "v3/news/{id}", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				HealthData.News n = article(s, req);
				JsonObject o = new JsonObject();
				o.addProperty("id", n.id);
				o.addProperty("title", n.title);
				o.addProperty("descr", n.descr);
				o.addProperty("picURL", n.picURL);
				o.addProperty("linkURL", n.linkURL);
				o.addProperty("isCollected", me.collectedNews.contains(n.id));
				return Answer.ok(o);
			}
		});

		r.post(Router.API + "v3/news/{id}/collect", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				me.collectedNews.add(article(s, req).id);
				return Answer.ok();
			}
		});
	}

	static List<HealthData.News> newestFirst(YiServer s, int categoryId) {
		List<HealthData.News> out = new ArrayList<HealthData.News>();
		List<HealthData.News> all = s.health().news;
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).categoryId == categoryId) {
				out.add(all.get(i));
			}
		}
		return out;
	}

	static JsonObject item(HealthData.News n) {
		JsonObject o = new JsonObject();
		o.addProperty("id", n.id);
		o.addProperty("picURL", n.picURL);
		o.addProperty("title", n.title);
		return o;
	}

	static HealthData.NewsCategory category(YiServer s, Request req) throws ApiError {
		for (HealthData.NewsCategory c : s.health().categories) {
			if (String.valueOf(c.id).equals(req.pathVar("id"))) {
				return c;
			}
		}
		throw new ApiError("404", "没有这个栏目");
	}

	static HealthData.News article(YiServer s, Request req) throws ApiError {
		for (HealthData.News n : s.health().news) {
			if (String.valueOf(n.id).equals(req.pathVar("id"))) {
				return n;
			}
		}
		throw new ApiError("404", "没有这篇资讯");
	}
}
