/*
 * Registers the older lab-report routes on a Router, and keeps their state only in the server's
 * shared ReportStore and OldLabData, whose lists and maps the handlers read and change in place;
 * most handlers call s.authorize before anything else. The timeline, curve and category handlers
 * all start from byDate: it keeps a user's recognised reports that have a test date, sorts them by
 * date and then by id, and for each date maps every catalogue indicator to the last report that
 * holds it, so a later report of the same day wins. Indicators go out as iids, 1-based positions
 * in the catalogue's key order, through iidOf, and come back to keys through keyOf. result
 * compares a value with the indicator's limits, and a timeline card's color is half its count of
 * abnormal values, capped at 2.0 from four values up. takenOn picks the medication courses that
 * cover a date, and medhisOn gives each such course its week and progress from the days between
 * yyyy-MM-dd strings.
 */
package com.galrevo.yizhen.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The older lab-report paths (callers: capture/*, myltr/LTR*, TopIndActivity, BasicInfoMainActivity,
 * MedHis*, XiaoYiActivity, mydoctor/*, through client.BGTask / BGPostTask): the photo upload, the
 * timeline of indicator values (ind/*) built from the recognised reports of ReportStore, the
 * report pictures of a test date, giving up a recognition, the pinned indicators, the diagnoses,
 * the medication history with its medicine catalogue, the GET of the articles (DiscoverData's),
 * the user's doctors, the password check by login and the recognition-error report. They answer
 * flat JSON {res, ...}.
 * An indicator's iid is its place in ReportStore's catalogue (1-based); the id of a value is the
 * id of the report that holds it.
 */
class OldLabApi {

	static final String TOPIND = "置顶指标";

	static void register(Router r, final YiServer s) {
		final ReportStore store = s.reports();
		final OldLabData lab = s.oldLab();

		/* multipart {ltrid (-1: a new report), partnum, image, picinfo "w*h", source}: as ltr/create. */
		r.post(Router.API + "upload", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				Request.Upload file = req.files.get("image");
				if (file == null || file.data.length == 0) {
					throw new ApiError("100", "没有上传图片");
				}
				int ltrid = req.intParam("ltrid", -1);
				Report rep = ltrid == -1 ? store.newReport(me.uid) : store.own(me, String.valueOf(ltrid));
				store.addPicture(rep, file.fileName, file.contentType, file.data,
						req.param("picinfo") == null ? "" : req.param("picinfo"));
				JsonObject o = Answer.envelope("0", null);
				o.addProperty("ltrid", rep.id);
				return Answer.json(o);
			}
		});

		/* {testtime}: the pictures of the recognised reports of that test date, {list: [...]} (no hosname while unknown). */
		r.post(Router.API + "ltr/picthumb", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				String day = ReportApi.date(req.require("testtime"));
				JsonArray list = new JsonArray();
				for (Report rep : store.reportsOf(me.uid)) {
					if (rep.status != Report.RECOGNISED || !rep.testtime.equals(day)) {
						continue;
					}
					for (Report.Pic p : rep.pics) {
						JsonObject o = new JsonObject();
						o.addProperty("id", rep.id);
						o.addProperty("pic", p.name);
						o.addProperty("picinfo", p.info);
						o.addProperty("picthumb", p.name);
						o.addProperty("createtime", ReportStore.dateTime(rep.createTime));
						if (rep.hosname.length() > 0) {
							o.addProperty("hosname", rep.hosname);
						}
						o.addProperty("type", rep.type);
						o.addProperty("testtime", rep.testtime);
						list.add(o);
					}
				}
				JsonObject o = Answer.envelope("0", null);
				o.add("list", list);
				return Answer.json(o);
			}
		});

		/* {ltrid}: gives up the recognition of a report in progress (it is removed). */
		r.post(Router.API + "ltr/cancel", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Report rep = store.own(s.authorize(req), req.require("ltrid"));
				if (rep.status != Report.IN_PROGRESS) {
					throw new ApiError("104", "这张化验单已经识别完成");
				}
				store.reports.remove(rep);
				return Answer.ok();
			}
		});

		/* {ltrid}: the user reports a recognition error in that report. */
		r.get(Router.API + "v2/user/ltr/reportWrong", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				s.authorize(req);
				String ltrid = req.require("ltrid");
				lab.wrongReports.put(ltrid, Integer.valueOf(lab.wrongReports(ltrid) + 1));
				return Answer.ok();
			}
		});

		/* {username (user name, phone or e-mail), password}: {uid, token}, or res 7. */
		r.post(Router.API + "v2/user/login", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				String name = req.require("username");
				String password = req.param("password");
				for (Account a : s.accounts()) {
					if ((name.equals(a.nickname) || name.equals(a.phone) || name.equalsIgnoreCase(String.valueOf(a.email)))
							&& a.password != null && a.password.equals(password)) {
						JsonObject o = Answer.envelope("0", null);
						o.addProperty("uid", a.uid);
						o.addProperty("token", s.issueToken(a));
						return Answer.json(o);
					}
				}
				throw new ApiError("7", "用户名密码不匹配");
			}
		});

		/*
		 * {[caseuid, type]}: the timeline, one card per test date: {indicator: {date: {category,
		 * values: {block: [iid...]}, medhis: [{medname, progress, week}], color, forage}}}; the
		 * pinned indicators form the first block.
		 */
		r.post(Router.API + "ind/curvelist", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				List<String> pinned = lab.pinned(me.uid);
				JsonObject days = new JsonObject();
				for (Map.Entry<String, Map<String, Report>> day : byDate(store, me.uid).entrySet()) {
					Map<String, JsonArray> blocks = new LinkedHashMap<String, JsonArray>();
					List<String> categories = new ArrayList<String>();
					int abnormal = 0;
					for (String key : pinned) {
						if (day.getValue().containsKey(key)) {
							JsonObject iid = iid(store, key, day.getValue().get(key));
							abnormal += iid.get("result").getAsInt() == 0 ? 0 : 1;
							ReportApi.group(blocks, TOPIND).add(iid);
						}
					}
					for (Map.Entry<String, Report> v : day.getValue().entrySet()) {
						ReportStore.Indicator ind = store.indicators.get(v.getKey());
						if (!categories.contains(ind.categoryName)) {
							categories.add(ind.categoryName);
						}
						if (!pinned.contains(v.getKey())) {
							JsonObject iid = iid(store, v.getKey(), v.getValue());
							abnormal += iid.get("result").getAsInt() == 0 ? 0 : 1;
							ReportApi.group(blocks, ind.categoryName).add(iid);
						}
					}
					JsonObject card = new JsonObject();
					StringBuilder cat = new StringBuilder();
					for (String c : categories) {
						cat.append(cat.length() == 0 ? "" : "、").append(c);
					}
					card.addProperty("category", cat.toString());
					card.add("values", ReportApi.object(blocks));
					card.add("medhis", medhisOn(lab, me.uid, day.getKey()));
					card.addProperty("color", Math.min(abnormal, 4) * 0.5);
					card.addProperty("forage", day.getKey());
					days.add(day.getKey(), card);
				}
				JsonObject o = Answer.envelope("0", null);
				o.add("indicator", days);
				return Answer.json(o);
			}
		});

		/* {iid}: the values of one indicator over time with the medicines taken, {indicator: CurveInd}. */
		r.post(Router.API + "ind/curveind", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				String key = keyOf(store, req.require("iid"));
				ReportStore.Indicator ind = store.indicators.get(key);
				JsonArray points = new JsonArray();
				for (Map.Entry<String, Map<String, Report>> day : byDate(store, me.uid).entrySet()) {
					Report rep = day.getValue().get(key);
					if (rep == null) {
						continue;
					}
					double v = rep.values.get(key).doubleValue();
					JsonObject value = new JsonObject();
					value.addProperty("lowerlimit", number(ind.lowerlimit));
					value.addProperty("upperlimit", number(ind.upperlimit));
					value.addProperty("calmethod", String.valueOf(ind.calmethod));
					value.addProperty("direction", "1");
					value.addProperty("isnormal", result(ind, v) == 0 ? 0 : 1);
					value.addProperty("value", number(v));
					value.addProperty("type", String.valueOf(ind.type));
					JsonObject point = new JsonObject();
					point.addProperty("testtime", day.getKey());
					point.add("value", value);
					JsonArray medlist = new JsonArray();
					for (OldLabData.MedHis m : takenOn(lab, me.uid, day.getKey())) {
						medlist.add(m.medicinename);
					}
					point.add("medlist", medlist);
					points.add(point);
				}
				JsonArray mhlist = new JsonArray();
				List<String> names = new ArrayList<String>();
				for (OldLabData.MedHis m : lab.medHis(me.uid)) {
					if (names.contains(m.medicinename)) {
						continue;
					}
					names.add(m.medicinename);
					JsonObject mh = new JsonObject();
					mh.addProperty("medicinename", m.medicinename);
					mh.addProperty("start", m.begindate);
					mh.addProperty("end", m.stopdate);
					mh.addProperty("isuse", m.isuse);
					mhlist.add(mh);
				}
				JsonObject curve = new JsonObject();
				curve.addProperty("id", iidOf(store, key));
				curve.addProperty("name", ind.showname);
				curve.addProperty("unit", ind.unit);
				curve.add("ind", points);
				curve.add("mhlist", mhlist);
				JsonObject o = Answer.envelope("0", null);
				o.add("indicator", curve);
				return Answer.json(o);
			}
		});

		/* {id, iid}: the indicator's description and reference range, {indicator: {...}}. */
		r.post(Router.API + "ind/description", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				s.authorize(req);
				ReportStore.Indicator ind = store.indicators.get(keyOf(store, req.require("iid")));
				JsonObject o = new JsonObject();
				o.addProperty("showname", ind.showname);
				o.addProperty("ushowname", ind.key);
				o.addProperty("description", ind.description);
				o.addProperty("upperlimit", number(ind.upperlimit));
				o.addProperty("lowerlimit", number(ind.lowerlimit));
				o.addProperty("unit", ind.unit);
				o.addProperty("type", ind.type);
				JsonObject answer = Answer.envelope("0", null);
				answer.add("indicator", o);
				return Answer.json(answer);
			}
		});

		/* {iid, id (the report), value}: corrects a recognised value. */
		r.post(Router.API + "ind/edit", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Report rep = store.own(s.authorize(req), req.require("id"));
				String key = keyOf(store, req.require("iid"));
				if (!rep.values.containsKey(key)) {
					throw new ApiError("104", "这张化验单没有这个指标");
				}
				try {
					rep.values.put(key, Double.valueOf(req.require("value").trim()));
				} catch (NumberFormatException e) {
					throw new ApiError("100", "指标数值不正确");
				}
				return Answer.ok();
			}
		});

		/*
		 * {}: the indicators of the user's recognised reports by category, {indcategory:
		 * {attendlist: [pinned], noattendlist: {category: [the others]}, all: {category: [all]}}}.
		 */
		r.post(Router.API + "ind/categorylist", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				List<String> used = new ArrayList<String>();
				for (Map<String, Report> day : byDate(store, me.uid).values()) {
					used.addAll(day.keySet());
				}
				List<String> pinned = lab.pinned(me.uid);
				JsonArray attend = new JsonArray();
				for (String key : pinned) {
					attend.add(entity(store, key));
				}
				Map<String, JsonArray> others = new LinkedHashMap<String, JsonArray>();
				Map<String, JsonArray> all = new LinkedHashMap<String, JsonArray>();
				for (ReportStore.Indicator ind : store.indicators.values()) {
					if (!used.contains(ind.key)) {
						continue;
					}
					ReportApi.group(all, ind.categoryName).add(entity(store, ind.key));
					if (!pinned.contains(ind.key)) {
						ReportApi.group(others, ind.categoryName).add(entity(store, ind.key));
					}
				}
				JsonObject cat = new JsonObject();
				cat.add("attendlist", attend);
				cat.add("noattendlist", ReportApi.object(others));
				cat.add("all", ReportApi.object(all));
				JsonObject o = Answer.envelope("0", null);
				o.add("indcategory", cat);
				return Answer.json(o);
			}
		});

		/* {iid "12_7" | "0"}: the pinned indicators, in this order. */
		r.post(Router.API + "uni/edit", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				List<String> keys = new ArrayList<String>();
				for (String id : req.require("iid").split("_")) {
					if (!"0".equals(id.trim())) {
						keys.add(keyOf(store, id));
					}
				}
				lab.pinned.put(me.uid, keys);
				return Answer.ok();
			}
		});

		/* {}: the diagnoses, {disList, disHisList, virusList: [{id, name, type}]}. */
		r.post(Router.API + "und/list", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				String[] names = { "disList", "disHisList", "virusList" };
				JsonObject o = Answer.envelope("0", null);
				for (int c = 0; c < names.length; c++) {
					JsonArray list = new JsonArray();
					for (Integer id : lab.diagnosisIds(me.uid, c)) {
						JsonObject d = new JsonObject();
						d.addProperty("id", id);
						d.addProperty("name", OldLabData.diseaseName(id.intValue()));
						d.addProperty("type", c);
						list.add(d);
					}
					o.add(names[c], list);
				}
				return Answer.json(o);
			}
		});

		/* {category 0|1|2, did "3_5" | "0"}: the diagnoses of a category. */
		r.post(Router.API + "und/edit", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				int category = req.intParam("category", -1);
				if (category < 0 || category > 2) {
					throw new ApiError("100", "不合法的参数");
				}
				List<Integer> ids = new ArrayList<Integer>();
				for (String id : req.require("did").split("_")) {
					int n = Integer.parseInt(id.trim());
					if (n == 0) {
						continue;
					}
					if (OldLabData.diseaseName(n) == null) {
						throw new ApiError("100", "没有这个疾病 " + n);
					}
					ids.add(Integer.valueOf(n));
				}
				lab.diagnosisIds(me.uid, category).clear();
				lab.diagnosisIds(me.uid, category).addAll(ids);
				return Answer.ok();
			}
		});

		/* {}: the medication history, {list: [MedHisItem]}, by start date. */
		r.post(Router.API + "emr/medicinemanagement/list", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				List<OldLabData.MedHis> mine = lab.medHis(me.uid);
				Collections.sort(mine, new Comparator<OldLabData.MedHis>() {
					@Override
					public int compare(OldLabData.MedHis a, OldLabData.MedHis b) {
						return a.begindate.compareTo(b.begindate);
					}
				});
				JsonArray list = new JsonArray();
				for (OldLabData.MedHis m : mine) {
					JsonObject o = new JsonObject();
					o.addProperty("mhid", m.mhid);
					o.addProperty("mid", m.mid);
					o.addProperty("medicinename", m.medicinename);
					o.addProperty("begindate", m.begindate);
					o.addProperty("stopdate", m.stopdate);
					o.addProperty("isuse", m.isuse);
					o.addProperty("resistant", m.resistant);
					list.add(o);
				}
				JsonObject o = Answer.envelope("0", null);
				o.add("list", list);
				return Answer.json(o);
			}
		});

		Endpoint save = new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				OldLabData.MedHis m;
				if (req.path.endsWith("create")) {
					m = new OldLabData.MedHis(s.nextId(), me.uid);
				} else {
					m = own(lab, me, req.require("mhid"));
				}
				int mid = req.intParam("mid", -1);
				OldLabData.Medicine med = null;
				for (OldLabData.Medicine c : lab.catalogue) {
					if (c.id == mid) {
						med = c;
					}
				}
				if (med == null) {
					throw new ApiError("100", "请从列表中选择药品");
				}
				m.mid = mid;
				m.medicinename = med.brandname;
				m.begindate = day(req.require("begindate"));
				m.isuse = req.intParam("isuse", 0) > 0 ? 1 : 0;
				m.stopdate = m.isuse == 1 ? "" : day(req.require("stopdate"));
				if (m.isuse == 0 && m.stopdate.compareTo(m.begindate) < 0) {
					throw new ApiError("100", "停药时间早于开始时间");
				}
				m.resistant = req.intParam("resistant", 0);
				if (!lab.medhis.contains(m)) {
					lab.medhis.add(m);
				}
				JsonObject o = Answer.envelope("0", null);
				o.addProperty("mhid", m.mhid);
				return Answer.json(o);
			}
		};
		/* {mid, begindate, stopdate, isuse, resistant, medicinename}: a new course; {mhid}. */
		r.post(Router.API + "emr/medicinemanagement/create", save);
		/* the same with {mhid}: changes a course. */
		r.post(Router.API + "emr/medicinemanagement/edit", save);

		/* {mhid}: deletes a course. */
		r.post(Router.API + "emr/medicinemanagement/delete", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				lab.medhis.remove(own(lab, s.authorize(req), req.require("mhid")));
				return Answer.ok();
			}
		});

		/* {}: every medicine still taken stops today. */
		r.post(Router.API + "emr/medicinemanagement/stop", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				String today = ReportStore.day(System.currentTimeMillis());
				for (OldLabData.MedHis m : lab.medHis(me.uid)) {
					if (m.isuse == 1) {
						m.isuse = 0;
						m.stopdate = today;
					}
				}
				return Answer.ok();
			}
		});

		/* {keywords}: the medicines whose brand or generic name holds them, {keywords, list}. */
		r.post(Router.API + "med/keywords", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				String kw = req.param("keywords") == null ? "" : req.param("keywords");
				JsonArray list = new JsonArray();
				for (OldLabData.Medicine m : lab.catalogue) {
					if (kw.trim().length() > 0 && (m.brandname.contains(kw.trim()) || m.genericname.contains(kw.trim()))) {
						JsonObject o = new JsonObject();
						o.addProperty("id", m.id);
						o.addProperty("brandname", m.brandname);
						o.addProperty("genericname", m.genericname);
						o.addProperty("company", m.company);
						o.addProperty("disease", 0);
						list.add(o);
					}
				}
				JsonObject o = Answer.envelope("0", null);
				o.addProperty("keywords", kw);
				o.add("list", list);
				return Answer.json(o);
			}
		});

		/*
		 * GET {articleType, page (from 0), size}: a page of DiscoverData's articles of that type,
		 * newest first, {list: [{q, shareurl, tag_set}]}; the page is DiscoverApi's que/article/{id}.
		 */
		r.get(Router.API + "que/all", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				int type = req.intParam("articleType", 0);
				int page = Math.max(0, req.intParam("page", 0));
				int size = Math.max(1, req.intParam("size", 14));
				List<DiscoverData.Article> all = new ArrayList<DiscoverData.Article>();
				for (int i = s.discover().articles.size() - 1; i >= 0; i--) {
					if (s.discover().articles.get(i).articleType == type) {
						all.add(s.discover().articles.get(i));
					}
				}
				JsonArray list = new JsonArray();
				for (int i = page * size; i < all.size() && i < (page + 1) * size; i++) {
					DiscoverData.Article a = all.get(i);
					JsonObject o = new JsonObject();
					o.addProperty("id", a.id);
					o.addProperty("q", a.q);
					o.addProperty("shareurl", req.origin() + "/" + Router.API + "que/article/" + a.id);
					o.addProperty("tag_set", "");
					list.add(o);
				}
				JsonObject o = Answer.envelope("0", null);
				o.add("list", list);
				return Answer.json(o);
			}
		});

		/* {}: the user's doctors, {doctorsList: [...]}. */
		r.get(Router.API + "v2/user/myDoctor/all", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				JsonArray list = new JsonArray();
				for (OldLabData.Doctor d : lab.doctors) {
					if (!d.uid.equals(me.uid)) {
						continue;
					}
					JsonObject o = new JsonObject();
					o.addProperty("id", d.id);
					o.addProperty("name", d.name);
					o.addProperty("username", "doctor" + d.id);
					o.addProperty("jid", "doctor" + d.id + "@203.0.113.10");
					o.addProperty("img", "");
					o.addProperty("detail", d.detail);
					o.addProperty("hosName", d.hosName);
					o.addProperty("lastMsg", d.lastMsg);
					o.addProperty("latestDate", d.latestDate);
					o.addProperty("isSync", d.isSync);
					o.addProperty("confirmFriend", "true");
					list.add(o);
				}
				JsonObject o = Answer.envelope("0", null);
				o.add("doctorsList", list);
				return Answer.json(o);
			}
		});
	}

	/** The user's recognised values by test date (oldest first): date → indicator key → report (the latest). */
	static Map<String, Map<String, Report>> byDate(ReportStore store, String uid) {
		List<Report> done = new ArrayList<Report>();
		for (Report rep : store.reportsOf(uid)) {
			if (rep.status == Report.RECOGNISED && rep.testtime.length() > 0) {
				done.add(rep);
			}
		}
		Collections.sort(done, new Comparator<Report>() {
			@Override
			public int compare(Report a, Report b) {
				int c = a.testtime.compareTo(b.testtime);
				return c != 0 ? c : a.id - b.id;
			}
		});
		Map<String, Map<String, Report>> days = new LinkedHashMap<String, Map<String, Report>>();
		for (Report rep : done) {
			Map<String, Report> day = days.get(rep.testtime);
			if (day == null) {
				day = new LinkedHashMap<String, Report>();
				days.put(rep.testtime, day);
			}
			for (String key : store.indicators.keySet()) {
				if (rep.values.containsKey(key)) {
					day.put(key, rep);
				}
			}
		}
		return days;
	}

	static JsonObject iid(ReportStore store, String key, Report rep) {
		ReportStore.Indicator ind = store.indicators.get(key);
		double v = rep.values.get(key).doubleValue();
		JsonObject o = new JsonObject();
		o.addProperty("id", rep.id);
		o.addProperty("iid", iidOf(store, key));
		o.addProperty("showname", ind.showname);
		o.addProperty("value", number(v));
		o.addProperty("unit", ind.unit);
		o.addProperty("direction", 1);
		o.addProperty("type", ind.type);
		o.addProperty("calmethod", ind.calmethod);
		o.addProperty("result", result(ind, v));
		return o;
	}

	/** 1 high, 2 low, 3 positive, 4 negative (qualitative), 0 normal. */
	static int result(ReportStore.Indicator ind, double v) {
		if (ind.type == 1) {
			return v >= 1 ? 3 : 4;
		}
		if (v > ind.upperlimit) {
			return 1;
		}
		return v < ind.lowerlimit ? 2 : 0;
	}

	static JsonObject entity(ReportStore store, String key) {
		JsonObject o = new JsonObject();
		o.addProperty("id", iidOf(store, key));
		o.addProperty("name", store.indicators.get(key).showname);
		return o;
	}

	static int iidOf(ReportStore store, String key) {
		return new ArrayList<String>(store.indicators.keySet()).indexOf(key) + 1;
	}

	/** The indicator key of an iid; ApiError 100 for an unknown one. */
	static String keyOf(ReportStore store, String iid) throws ApiError {
		List<String> keys = new ArrayList<String>(store.indicators.keySet());
		try {
			int i = Integer.parseInt(iid.trim());
			if (i >= 1 && i <= keys.size()) {
				return keys.get(i - 1);
			}
		} catch (NumberFormatException e) {
			// not an iid
		}
		throw new ApiError("100", "没有这个指标 " + iid);
	}

	/** The medicines taken on a day, each with the week of its course. */
	static JsonArray medhisOn(OldLabData lab, String uid, String day) {
		JsonArray a = new JsonArray();
		for (OldLabData.MedHis m : takenOn(lab, uid, day)) {
			long days = daysBetween(m.begindate, day);
			JsonObject o = new JsonObject();
			o.addProperty("medname", m.medicinename);
			o.addProperty("week", days / 7 + 1);
			o.addProperty("progress", days < 7 ? "start" : (m.isuse == 0 && daysBetween(day, m.stopdate) < 7 ? "finish" : "ongoing"));
			a.add(o);
		}
		return a;
	}

	static List<OldLabData.MedHis> takenOn(OldLabData lab, String uid, String day) {
		List<OldLabData.MedHis> taken = new ArrayList<OldLabData.MedHis>();
		for (OldLabData.MedHis m : lab.medHis(uid)) {
			if (m.begindate.compareTo(day) <= 0 && (m.isuse == 1 || m.stopdate.compareTo(day) >= 0)) {
				taken.add(m);
			}
		}
		return taken;
	}

	static long daysBetween(String from, String to) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		try {
			return (f.parse(to).getTime() - f.parse(from).getTime()) / (24L * 3600 * 1000);
		} catch (ParseException e) {
			return 0;
		}
	}

	/** "2016-3-5" or "2016-03-05" → "2016-03-05". */
	static String day(String text) throws ApiError {
		return ReportApi.date(text);
	}

	/** 85.0 → "85", 1.5 → "1.5". */
	static String number(double v) {
		return v == Math.rint(v) && Math.abs(v) < 1e15 ? String.valueOf((long) v) : String.valueOf(v);
	}

	static OldLabData.MedHis own(OldLabData lab, Account me, String mhid) throws ApiError {
		for (OldLabData.MedHis m : lab.medhis) {
			if (String.valueOf(m.mhid).equals(mhid.trim()) && m.uid.equals(me.uid)) {
				return m;
			}
		}
		throw new ApiError("104", "没有这条用药记录");
	}
}
