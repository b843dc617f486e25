package com.galrevo.yizhen.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The chat part's calls (callers: service.ImService, message/*, friends/*, util.XMPPHelper): a
 * user's profile by chat name, phone or id (v2/user/jid|tel|yizhen_id/{x}, the fields at the top
 * level as util.UtilTools.objToJidInfos reads them), people nearby and similar people
 * ({users:[...]}), and chat files (v2/chat/historymsg/multipart, served back under chat/{name}).
 * Similarity is the share of current medicines and symptoms two users have in common (0-100).
 * A user's chat name is "p{uid}" (XmppAccounts); "yizhenId" is the uid.
 */
class ImApi {

	static void register(Router r, final YiServer s) {
		r.get(Router.API + "v2/user/{by}/{key}", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				String by = req.pathVar("by");
				String key = req.pathVar("key");
				Account found = null;
				if ("jid".equals(by)) {
					found = s.accountByUid(XmppAccounts.uidOf(key));
				} else if ("tel".equals(by)) {
					found = s.account(key);
				} else if ("yizhen_id".equals(by)) {
					found = s.accountByUid(key);
				} else {
					return Answer.json(404, Answer.envelope("404", "没有这个接口 /" + req.path));
				}
				if (found == null) {
					throw new ApiError("14", "没有这个用户");
				}
				JsonObject o = profile(found, me);
				o.addProperty("res", "0");
				return Answer.json(o);
			}
		});

		/* Users with a stored location (v2/user/generalInfo latitude, longitude), nearest first. */
		r.get(Router.API + "v2/user/nearbyUser", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				final Account me = s.authorize(req);
				if (me.latitude == null || me.longitude == null) {
					throw new ApiError("14", "还没有您的位置");
				}
				List<Account> near = new ArrayList<Account>();
				for (Account a : s.accounts()) {
					if (a != me && a.latitude != null && a.longitude != null) {
						near.add(a);
					}
				}
				Collections.sort(near, new Comparator<Account>() {
					@Override
					public int compare(Account a, Account b) {
						return Double.compare(distance(me, a), distance(me, b));
					}
				});
				return users(near, me);
			}
		});

		/* Users sharing medicines or symptoms with me, most similar first. */
		r.get(Router.API + "v2/user/similarUser", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				final Account me = s.authorize(req);
				List<Account> similar = new ArrayList<Account>();
				for (Account a : s.accounts()) {
					if (a != me && similarity(me, a) > 0) {
						similar.add(a);
					}
				}
				Collections.sort(similar, new Comparator<Account>() {
					@Override
					public int compare(Account a, Account b) {
						return similarity(me, b) - similarity(me, a);
					}
				});
				return users(similar, me);
			}
		});

		/* A chat picture or voice file (multipart field "file"); answers the stored name. */
		r.post(Router.API + "v2/chat/historymsg/multipart", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				s.authorize(req);
				Request.Upload file = req.files.get("file");
				if (file == null || file.data.length == 0) {
					throw new ApiError("100", "没有上传文件");
				}
				return Answer.ok(s.storeImage(file.fileName, file.contentType, file.data).name);
			}
		});

		r.get("chat/{name}", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				YiServer.Image file = s.image(req.pathVar("name"));
				if (file == null) {
					return Answer.json(404, Answer.envelope("404", "没有这个文件"));
				}
				return Answer.bytes(file.contentType, file.data);
			}
		});
	}

	/** The profile of a as seen by viewer. */
	static JsonObject profile(Account a, Account viewer) {
		JsonObject o = new JsonObject();
		o.addProperty("jid", XmppAccounts.jid(a));
		o.addProperty("uid", a.uid);
		o.addProperty("yizhenId", a.uid);
		o.addProperty("username", a.phone != null ? a.phone : MineApi.text(a.email));
		o.addProperty("nickname", MineApi.text(a.nickname));
		o.addProperty("picture", MineApi.text(a.avatar));
		o.addProperty("tel", MineApi.text(a.phone));
		o.addProperty("email", MineApi.text(a.email));
		o.addProperty("gender", "1".equals(a.gender) ? 1 : 0);
		o.addProperty("age", age(a));
		o.addProperty("address", MineApi.areaName(a.areaId));
		o.addProperty("introduction", "");
		o.addProperty("hasBindWechat", false);
		o.addProperty("similarity", similarity(viewer, a));
		o.addProperty("medicinePrivacySetting", 0);
		o.addProperty("diseasePrivacySetting", 0);
		o.addProperty("ltrPrivacySetting", 0);
		JsonArray meds = new JsonArray();
		for (int i = 0; i < a.currentMedicines.size(); i++) {
			JsonObject m = new JsonObject();
			m.addProperty("mid", i + 1);
			m.addProperty("mhid", i + 1);
			m.addProperty("medicineBrandname", a.currentMedicines.get(i));
			m.addProperty("medicineGenericname", a.currentMedicines.get(i));
			m.addProperty("isuse", 1);
			m.addProperty("resistant", 0);
			m.addProperty("begindate", "");
			m.addProperty("stopdate", "");
			meds.add(m);
		}
		o.add("medicineInfo", meds);
		JsonArray dis = new JsonArray();
		for (int i = 0; i < a.currentSymptoms.size(); i++) {
			JsonObject d = new JsonObject();
			d.addProperty("id", i + 1);
			d.addProperty("name", a.currentSymptoms.get(i));
			d.addProperty("type", 0);
			dis.add(d);
		}
		o.add("disCurrentInfo", dis);
		return o;
	}

	/** {users: [{jid, name, avatar, gender, age, address, introduction, similarity}]} */
	static Answer users(List<Account> list, Account viewer) {
		JsonArray users = new JsonArray();
		for (Account a : list) {
			JsonObject u = new JsonObject();
			u.addProperty("jid", XmppAccounts.jid(a));
			u.addProperty("name", a.nickname != null ? a.nickname : MineApi.text(a.phone));
			u.addProperty("avatar", MineApi.text(a.avatar));
			u.addProperty("gender", "1".equals(a.gender) ? 1 : 0);
			u.addProperty("age", age(a));
			u.addProperty("address", MineApi.areaName(a.areaId));
			u.addProperty("introduction", "");
			u.addProperty("similarity", similarity(viewer, a));
			users.add(u);
		}
		JsonObject o = Answer.envelope("0", null);
		o.add("users", users);
		return Answer.json(o);
	}

	static int similarity(Account a, Account b) {
		Set<String> mine = new HashSet<String>(a.currentMedicines);
		mine.addAll(a.currentSymptoms);
		Set<String> theirs = new HashSet<String>(b.currentMedicines);
		theirs.addAll(b.currentSymptoms);
		Set<String> all = new HashSet<String>(mine);
		all.addAll(theirs);
		mine.retainAll(theirs);
		return all.isEmpty() ? 0 : mine.size() * 100 / all.size();
	}

	static int age(Account a) {
		if (a.birthday == null) {
			return 0;
		}
		int year = Integer.parseInt(a.birthday.substring(0, a.birthday.indexOf('-')));
		return Calendar.getInstance().get(Calendar.YEAR) - year;
	}

	/** Kilometres between two stored locations. */
	static double distance(Account a, Account b) {
		double la1 = Math.toRadians(a.latitude), la2 = Math.toRadians(b.latitude);
		double dla = la2 - la1, dlo = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dla / 2) * Math.sin(dla / 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
		return 6371 * 2 * Math.asin(Math.sqrt(h));
	}
}
