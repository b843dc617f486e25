package com.galrevo.yizhen.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Lab reports (ltr/*, v2/user/ltr/all), the lab table (v2/indicator/*, v2/userIndicator/*,
 * v2/user/share/indicator/url and its page) and the hospital search; callers: YizhenFragment,
 * YizhenReportSetActivity, YizhenRep*PicDetailActivity, YizhenMedBigTableActivity,
 * SortListActivity. Report pictures are served under origin/ and origin_thumb/.
 */
class ReportApi {

	/** Newest test date first, then newest upload first. */
	static final Comparator<Report> NEWEST_FIRST = new Comparator<Report>() {
		@Override
		public int compare(Report a, Report b) {
			int c = b.testtime.compareTo(a.testtime);
			return c != 0 ? c : (a.createTime == b.createTime ? b.id - a.id
					: (b.createTime > a.createTime ? 1 : -1));
		}
	};

	static void register(Router r, final YiServer s) {
		final ReportStore store = s.reports();

		/*
		 * multipart {uid, token, ltrid (-1: a new report, else a page of that report), partnum,
		 * image (file), picinfo "w*h", source, rotation, type (0 lab, 1 ultrasound)}: stores the
		 * picture; a new report waits IN_PROGRESS for recognition.
		 */
		r.post(Router.API + "ltr/create", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				Request.Upload file = req.files.get("image");
				if (file == null || file.data.length == 0) {
					throw new ApiError("100", "没有上传图片");
				}
				int ltrid = req.intParam("ltrid", -1);
				Report rep;
				if (ltrid == -1) {
					rep = store.newReport(me.uid);
					rep.type = req.intParam("type", 0);
				} else {
					rep = store.own(me, String.valueOf(ltrid));
				}
				String info = req.param("picinfo") == null ? "" : req.param("picinfo");
				store.addPicture(rep, file.fileName, file.contentType, file.data, info);
				JsonObject o = Answer.envelope("0", null);
				o.addProperty("ltrid", rep.id);
				return Answer.json(o);
			}
		});

		/* {uid, token}: the user's reports by state, each group newest first. */
		r.get(Router.API + "v2/user/ltr/all", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				List<Report> mine = store.reportsOf(me.uid);
				Collections.sort(mine, NEWEST_FIRST);
				Map<String, JsonArray> done = new LinkedHashMap<String, JsonArray>();
				Map<String, JsonArray> failed = new LinkedHashMap<String, JsonArray>();
				JsonArray ongoing = new JsonArray();
				for (Report rep : mine) {
					JsonObject o = new JsonObject();
					o.addProperty("id", rep.id);
					o.addProperty("createtime", ReportStore.dateTime(rep.createTime));
					o.add("picsInfo", pics(rep));
					if (rep.status == Report.IN_PROGRESS) {
						ongoing.add(o);
						continue;
					}
					o.addProperty("testtime", rep.testtime);
					if (rep.status == Report.RECOGNISED) {
						o.addProperty("hosname", rep.hosname);
						group(done, rep.testtime).add(o);
					} else {
						o.addProperty("content", rep.reason);
						o.addProperty("suggest", rep.suggest);
						group(failed, ReportStore.day(rep.createTime)).add(o);
					}
				}
				JsonObject o = Answer.envelope("0", null);
				o.add("successedLtrOrder", PersonalApi.strings(done.keySet()));
				o.add("successedLtr", object(done));
				o.add("onProgressLtr", ongoing);
				o.add("failedLtrOrder", PersonalApi.strings(failed.keySet()));
				o.add("failedLtr", object(failed));
				return Answer.json(o);
			}
		});

		/* {uid, token, ltrid, testtime "yyyy-M-d" | hospitalname}: corrects a report. */
		r.post(Router.API + "ltr/edit", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Report rep = store.own(s.authorize(req), req.require("ltrid"));
				if (req.param("testtime") != null) {
					rep.testtime = date(req.require("testtime"));
				}
				if (req.param("hospitalname") != null) {
					rep.hosname = req.require("hospitalname");
				}
				return Answer.ok();
			}
		});

		/* {uid, token, ltrid}: deletes the report and its values. */
		r.post(Router.API + "ltr/delete", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				store.reports.remove(store.own(s.authorize(req), req.require("ltrid")));
				return Answer.ok();
			}
		});

		/*
		 * {uid, token}: the lab table of the recognised reports: columns (allCodeDetails in
		 * customizedIdsOrder: the user's order, then the rest in catalogue order), one row per test
		 * date (indicator in keysOrder, newest first) and the names of the current medicines.
		 */
		r.get(Router.API + "v2/indicator/listall", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				List<Report> done = new ArrayList<Report>();
				for (Report rep : store.reportsOf(me.uid)) {
					if (rep.status == Report.RECOGNISED) {
						done.add(rep);
					}
				}
				Collections.sort(done, NEWEST_FIRST);
				List<String> columns = columns(store, me.uid, done);
				JsonObject details = new JsonObject();
				for (String key : columns) {
					ReportStore.Indicator ind = store.indicators.get(key);
					JsonObject d = new JsonObject();
					d.addProperty("showname", ind.showname);
					d.addProperty("description", ind.description);
					details.add(key, d);
				}
				Map<String, JsonObject> rows = new LinkedHashMap<String, JsonObject>();
				for (Report rep : done) {
					JsonObject row = rows.get(rep.testtime);
					if (row == null) {
						row = new JsonObject();
						row.add("values", new JsonObject());
						row.add("medhis", new JsonArray());
						row.add("ltrList", new JsonArray());
						row.addProperty("hospitalName", rep.hosname);
						row.addProperty("isViewedByMe", "true");
						rows.put(rep.testtime, row);
					}
					for (Map.Entry<String, Double> v : rep.values.entrySet()) {
						ReportStore.Indicator ind = store.indicators.get(v.getKey());
						if (ind != null) {
							row.getAsJsonObject("values").add(v.getKey(), value(ind, v.getValue()));
						}
					}
					JsonObject ltr = new JsonObject();
					ltr.addProperty("id", rep.id);
					ltr.addProperty("pic", rep.pics.isEmpty() ? "" : rep.pics.get(0).name);
					ltr.addProperty("picinfo", rep.pics.isEmpty() ? "" : rep.pics.get(0).info);
					ltr.addProperty("picthumb", rep.pics.isEmpty() ? "" : rep.pics.get(0).name);
					ltr.addProperty("createtime", ReportStore.dateTime(rep.createTime));
					ltr.addProperty("hosname", rep.hosname);
					ltr.addProperty("type", rep.type);
					ltr.addProperty("testtime", rep.testtime);
					row.getAsJsonArray("ltrList").add(ltr);
					if (!rep.viewed) {
						row.addProperty("isViewedByMe", "false");
					}
				}
				JsonObject o = Answer.envelope("0", null);
				o.add("allCodeDetails", details);
				o.add("customizedIdsOrder", PersonalApi.strings(columns));
				o.add("indicator", object(rows));
				o.add("keysOrder", PersonalApi.strings(rows.keySet()));
				o.add("medcine", PersonalApi.strings(me.currentMedicines));
				return Answer.json(o);
			}
		});

		/* {uid, token, isDoctor, ltrIds "1,2"}: the user has seen these reports in the table. */
		r.post(Router.API + "v2/indicator/viewedStatus", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				for (String id : req.require("ltrIds").split(",")) {
					store.own(me, id).viewed = true;
				}
				return Answer.ok();
			}
		});

		/* PUT {uid, token, order "k1,k2"}: the user's column order of the lab table. */
		r.any(Router.API + "v2/userIndicator/customizedIdsOrder", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				List<String> order = new ArrayList<String>();
				for (String key : req.require("order").split(",")) {
					if (!store.indicators.containsKey(key.trim())) {
						throw new ApiError("100", "没有这个指标 " + key);
					}
					order.add(key.trim());
				}
				store.orders.put(me.uid, order);
				return Answer.ok();
			}
		});

		/* {uid, token, th "k1,k2", tr "date1,date2"}: a link to a page of this part of the table. */
		r.get(Router.API + "v2/user/share/indicator/url", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				String th = req.param("th") == null ? "" : req.param("th");
				String tr = req.param("tr") == null ? "" : req.param("tr");
				ReportStore.Share share = new ReportStore.Share(s.randomHex(8), me.uid,
						split(th), split(tr));
				store.shares.put(share.key, share);
				JsonObject o = Answer.envelope("0", null);
				o.addProperty("url", req.origin() + "/" + Router.API + "v3/webview/indicator/" + share.key);
				return Answer.json(o);
			}
		});

		/* The shared table as a plain HTML page. */
		r.get(Router.API + "v3/webview/indicator/{key}", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				ReportStore.Share share = store.shares.get(req.pathVar("key"));
				if (share == null) {
					return Answer.json(404, Answer.envelope("404", "没有这份分享"));
				}
				StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>化验大表</title></head><body><table><tr><th>日期</th>");
				for (String key : share.keys) {
					ReportStore.Indicator ind = store.indicators.get(key);
					html.append("<th>").append(ind == null ? key : ind.showname).append("</th>");
				}
				html.append("</tr>");
				for (String date : share.dates) {
					html.append("<tr><td>").append(date).append("</td>");
					for (String key : share.keys) {
						String cell = "-";
						for (Report rep : store.reportsOf(share.uid)) {
							if (rep.status == Report.RECOGNISED && rep.testtime.equals(date)
									&& rep.values.containsKey(key)) {
								cell = String.valueOf(rep.values.get(key));
							}
						}
						html.append("<td>").append(cell).append("</td>");
					}
					html.append("</tr>");
				}
				html.append("</table></body></html>");
				return new Answer(200, "text/html;charset=UTF-8", Answer.utf8(html.toString()));
			}
		});

		/* keyword (in the path): hospitals whose name holds it. */
		r.get(Router.API + "v2/doctor/hospital/keywords/{kw}", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				String kw = req.pathVar("kw").trim().toLowerCase(Locale.CHINA);
				JsonArray found = new JsonArray();
				for (int i = 0; i < store.hospitals.size(); i++) {
					if (kw.length() > 0 && store.hospitals.get(i).toLowerCase(Locale.CHINA).contains(kw)) {
						JsonObject h = new JsonObject();
						h.addProperty("id", i + 1);
						h.addProperty("hosname", store.hospitals.get(i));
						found.add(h);
					}
				}
				JsonObject o = Answer.envelope("0", null);
				o.add("matchedHospitals", found);
				return Answer.json(o);
			}
		});

		Endpoint picture = new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				YiServer.Image img = s.image(req.pathVar("name"));
				if (img == null) {
					return Answer.json(404, Answer.envelope("404", "没有这张图片"));
				}
				return Answer.bytes(img.contentType, img.data);
			}
		};
		r.get("origin/{name}", picture);
		r.get("origin_thumb/{name}", picture);
	}

	/** The table's columns: the user's sorted keys that have values, then the rest by catalogue. */
	static List<String> columns(ReportStore store, String uid, List<Report> done) {
		List<String> used = new ArrayList<String>();
		for (String key : store.indicators.keySet()) {
			for (Report rep : done) {
				if (rep.values.containsKey(key)) {
					used.add(key);
					break;
				}
			}
		}
		List<String> columns = new ArrayList<String>();
		List<String> order = store.orders.get(uid);
		if (order != null) {
			for (String key : order) {
				if (used.contains(key)) {
					columns.add(key);
				}
			}
		}
		for (String key : used) {
			if (!columns.contains(key)) {
				columns.add(key);
			}
		}
		return columns;
	}

	static JsonObject value(ReportStore.Indicator ind, double v) {
		JsonObject o = new JsonObject();
		o.addProperty("unit", ind.unit);
		o.addProperty("value", v);
		o.addProperty("type", ind.type);
		o.addProperty("upperlimit", ind.upperlimit);
		o.addProperty("lowerlimit", ind.lowerlimit);
		o.addProperty("categoryName", ind.categoryName);
		o.addProperty("calmethod", ind.calmethod);
		return o;
	}

	static JsonArray pics(Report rep) {
		JsonArray a = new JsonArray();
		for (Report.Pic p : rep.pics) {
			JsonObject o = new JsonObject();
			o.addProperty("pic", p.name);
			o.addProperty("picinfo", p.info);
			o.addProperty("picthumb", p.name);
			a.add(o);
		}
		return a;
	}

	static JsonArray group(Map<String, JsonArray> groups, String key) {
		JsonArray a = groups.get(key);
		if (a == null) {
			a = new JsonArray();
			groups.put(key, a);
		}
		return a;
	}

	static JsonObject object(Map<String, ? extends com.google.gson.JsonElement> map) {
		JsonObject o = new JsonObject();
		for (Map.Entry<String, ? extends com.google.gson.JsonElement> e : map.entrySet()) {
			o.add(e.getKey(), e.getValue());
		}
		return o;
	}

	static List<String> split(String csv) {
		List<String> out = new ArrayList<String>();
		for (String p : Arrays.asList(csv.split(","))) {
			if (p.trim().length() > 0) {
				out.add(p.trim());
			}
		}
		return out;
	}

	/** "2016-3-5" (as the app's date wheels give it) → "2016-03-05"; ApiError 100 if not a date. */
	static String date(String text) throws ApiError {
		String[] p = text.split("-");
		try {
			if (p.length == 3) {
				return String.format("%04d-%02d-%02d", Integer.parseInt(p[0].trim()),
						Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()));
			}
		} catch (NumberFormatException e) {
			// not a date
		}
		throw new ApiError("100", "日期格式不正确 " + text);
	}
}
