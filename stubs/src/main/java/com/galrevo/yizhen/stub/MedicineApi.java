package com.galrevo.yizhen.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Medicine records (callers: YizhenMedAddActivity, YizhenMedRecordsActivity,
 * YizhenMedicalRecordsWebActivity, YizhenCounselActivity, YizhenFragment, TopicEditorActivity):
 * v3/medicine/good/search, v3.2/medicine/list|add|{id}/modify|{id}/delete|share and the chart page
 * v3/webview/v3_2MyMedicineHistoryGantt. Times are milliseconds; a record without endTime is
 * still taken ("至今").
 */
class MedicineApi {

	/** Records per page of v3.2/medicine/list. */
	static final int PAGE_SIZE = 10;

	static void register(Router r, final YiServer s) {
		/* {key}: catalogue medicines whose name holds key (model.YizhenMedicalKeyWordBean). */
		r.get(Router.API + "v3/medicine/good/search", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				s.authorize(req);
				String key = req.require("key").toLowerCase(Locale.ROOT);
				JsonArray list = new JsonArray();
				for (HealthData.Good g : s.health().goods) {
					if (g.name.toLowerCase(Locale.ROOT).contains(key)) {
						JsonObject o = new JsonObject();
						o.addProperty("id", g.id);
						o.addProperty("name", g.name);
						o.addProperty("isPublic", true);
						o.addProperty("isDefault", false);
						list.add(o);
					}
				}
				return Answer.ok(list);
			}
		});

		/* {page (from 1)}: the user's records, latest start first (model.YizhenMedicalRecordsListBean). */
		r.get(Router.API + "v3.2/medicine/list", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				List<HealthData.Medicine> mine = sorted(s, me);
				int from = (Math.max(req.intParam("page", 1), 1) - 1) * PAGE_SIZE;
				JsonArray list = new JsonArray();
				for (int i = from; i < mine.size() && i < from + PAGE_SIZE; i++) {
					list.add(record(s, mine.get(i)));
				}
				return Answer.ok(list);
			}
		});

		/* {goodId, startTime, endTime (absent: still taken)} */
		r.post(Router.API + "v3.2/medicine/add", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				HealthData.Medicine m = new HealthData.Medicine(s.nextId(), me.uid);
				fill(s, req, m);
				s.health().medicines.add(m);
				updateCurrent(s, me);
				return Answer.ok();
			}
		});

		r.post(Router.API + "v3.2/medicine/{id}/modify", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				HealthData.Medicine m = own(s, me, req);
				HealthData.Medicine changed = new HealthData.Medicine(m.id, m.uid);
				fill(s, req, changed);
				m.goodId = changed.goodId;
				m.startTime = changed.startTime;
				m.endTime = changed.endTime;
				updateCurrent(s, me);
				return Answer.ok();
			}
		});

		r.post(Router.API + "v3.2/medicine/{id}/delete", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				s.health().medicines.remove(own(s, me, req));
				updateCurrent(s, me);
				return Answer.ok();
			}
		});

		/* The address of the user's chart that others may open: {"res":"0","data":url}. */
		r.get(Router.API + "v3.2/medicine/share", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				Map<String, String> keys = s.health().shareKeys;
				if (!keys.containsKey(me.uid)) {
					keys.put(me.uid, s.randomHex(8));
				}
				return Answer.ok(req.origin() + "/" + Router.API
						+ "v3/webview/v3_2MyMedicineHistoryGantt?share=" + keys.get(me.uid));
			}
		});

		/* The chart page (HTML): by the user's token and uid, or by a share key. */
		r.get(Router.API + "v3/webview/v3_2MyMedicineHistoryGantt", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = null;
				String share = req.param("share");
				if (share != null) {
					for (Map.Entry<String, String> e : s.health().shareKeys.entrySet()) {
						if (e.getValue().equals(share)) {
							me = s.accountByUid(e.getKey());
						}
					}
					if (me == null) {
						return new Answer(404, "text/html;charset=UTF-8",
								Answer.utf8("<html><body>链接已失效</body></html>"));
					}
				} else {
					me = s.authorize(req);
				}
				return Answer.bytes("text/html;charset=UTF-8", Answer.utf8(chart(s, me)));
			}
		});
	}

	static List<HealthData.Medicine> sorted(YiServer s, Account me) {
		List<HealthData.Medicine> mine = new ArrayList<HealthData.Medicine>();
		for (HealthData.Medicine m : s.health().medicines) {
			if (m.uid.equals(me.uid)) {
				mine.add(m);
			}
		}
		Collections.sort(mine, new Comparator<HealthData.Medicine>() {
			@Override
			public int compare(HealthData.Medicine a, HealthData.Medicine b) {
				if (a.startTime != b.startTime) {
					return a.startTime > b.startTime ? -1 : 1;
				}
				return b.id - a.id;
			}
		});
		return mine;
	}

	static JsonObject record(YiServer s, HealthData.Medicine m) {
		JsonObject o = new JsonObject();
		o.addProperty("id", m.id);
		o.addProperty("mid", m.goodId);
		o.addProperty("name", s.health().good(m.goodId).name);
		o.addProperty("startTime", String.valueOf(m.startTime));
		if (m.endTime != null) {
			o.addProperty("endTime", String.valueOf(m.endTime));
		}
		return o;
	}

	/** Reads goodId, startTime and endTime into m: a known medicine, and no end before the start. */
	static void fill(YiServer s, Request req, HealthData.Medicine m) throws ApiError {
		int goodId = req.intParam("goodId", -1);
		if (s.health().good(goodId) == null) {
			throw new ApiError("404", "没有这种药物");
		}
		long start = longParam(req, "startTime");
		Long end = null;
		String e = req.param("endTime");
		if (e != null && e.trim().length() > 0) {
			end = Long.valueOf(longParam(req, "endTime"));
			if (end.longValue() < start) {
				throw new ApiError("100", "停止时间不能早于开始时间");
			}
		}
		m.goodId = goodId;
		m.startTime = start;
		m.endTime = end;
	}

	static long longParam(Request req, String name) throws ApiError {
		try {
			return Long.parseLong(req.require(name));
		} catch (NumberFormatException e) {
			throw new ApiError("100", "时间不正确");
		}
	}

	static HealthData.Medicine own(YiServer s, Account me, Request req) throws ApiError {
		for (HealthData.Medicine m : s.health().medicines) {
			if (String.valueOf(m.id).equals(req.pathVar("id")) && m.uid.equals(me.uid)) {
				return m;
			}
		}
		throw new ApiError("404", "没有这条用药记录");
	}

	/** The home tab's current medicines: records still taken or ending today or later. */
	static void updateCurrent(YiServer s, Account me) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		me.currentMedicines.clear();
		for (HealthData.Medicine m : sorted(s, me)) {
			String name = s.health().good(m.goodId).name;
			if ((m.endTime == null || m.endTime.longValue() >= c.getTimeInMillis())
					&& !me.currentMedicines.contains(name)) {
				me.currentMedicines.add(name);
			}
		}
	}

	/** One row a record: the name and a bar from its start to its end (or today). */
	static String chart(YiServer s, Account me) {
		List<HealthData.Medicine> mine = sorted(s, me);
		Collections.reverse(mine);
		long now = System.currentTimeMillis();
		long first = now;
		for (HealthData.Medicine m : mine) {
			first = Math.min(first, m.startTime);
		}
		double span = Math.max(now - first, 1);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		StringBuilder sb = new StringBuilder();
		sb.append("<html><head><meta charset=\"utf-8\"><title>用药记录</title></head><body>");
		sb.append("<h3>用药记录</h3>");
		if (mine.isEmpty()) {
			sb.append("<p>还没有用药记录</p>");
		}
		sb.append("<table width=\"100%\">");
		for (HealthData.Medicine m : mine) {
			long end = m.endTime == null ? now : m.endTime.longValue();
			int left = (int) Math.round((m.startTime - first) * 100 / span);
			int width = Math.max(1, (int) Math.round((end - m.startTime) * 100 / span));
			sb.append("<tr><td>").append(escape(s.health().good(m.goodId).name)).append("</td><td>")
					.append(f.format(new Date(m.startTime))).append(" ～ ")
					.append(m.endTime == null ? "至今" : f.format(new Date(end)))
					.append("</td><td width=\"60%\"><div style=\"margin-left:").append(left)
					.append("%;width:").append(width)
					.append("%;height:12px;background:#2BB673\"></div></td></tr>");
		}
		sb.append("</table></body></html>");
		return sb.toString();
	}

	static String escape(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
