package com.galrevo.yizhen.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The health profile (callers: myltr.ZhuSuActivity and its pickers YizhenCurDisActivity,
 * YizhenHisDisActivity, YizhenVirGeneActivity, YizhenCurSymptomActivity, YizhenDisDescriptActivity):
 * v3.1/personal/symptom/statistics (model.YizhenZhusuBean), v3/personal/edit/gender|height|weight
 * and v3/personal/edit/symptom/{group}|descr (v3/personal/edit/birthday is MineApi's). Gender,
 * birthday, height and weight live on the Account; the item groups and the description in HealthData.
 */
class ProfileApi {

	/** Item groups of v3/personal/edit/symptom/{group}: the field the profile answers them in. */
	static final String[] FIELDS = { "curDis", "hisDis", "geneDis", "familyDis", "abnormalYears",
			"treatment", "gestation", "curSym" };
	/** Groups 3..6 hold one value, the others a list. */
	static final boolean[] SINGLE = { false, false, false, true, true, true, true, false };
	/** The value of a group's first item; item i has value FIRST[group] + i. */
	static final int[] FIRST = { 1, 14, 29, 60, 62, 83, 88, 39 };

	static final String[] DISEASES = { "乙肝大三阳", "大三阳携带者", "乙肝小三阳", "小三阳携带者", "丙肝",
			"肝纤维化", "代偿期肝硬化", "失代偿期肝硬化", "脂肪肝", "酒精肝", "肝癌", "药物性肝损伤", "肝衰竭" };
	static final String[] GENES = { "乙肝A型", "乙肝B型", "乙肝C型", "乙肝D型", "乙肝E型", "乙肝F型",
			"乙肝G型", "丙肝1型", "丙肝2型", "丙肝3型" };
	static final String[] FAMILY = { "家里没有人有乙肝", "垂直传播（即父母）乙肝", "水平传播（即兄弟姐妹）乙肝",
			"只有父母、兄弟姐妹之外的亲戚有乙肝" };
	static final String[] TREATMENT = { "无需治疗", "抗病毒为主", "抗纤维为主", "保肝降酶为主", "服用中药为主" };
	static final String[] GESTATION = { "暂无计划", "正处备孕期", "正处妊娠期（正怀孕）", "正处哺乳期（宝宝刚出生不久）" };
	static final String[] SYMPTOMS = { "心情差", "发热", "乏力", "肌肉痛", "头痛", "食欲不振", "牙龈出血",
			"关节痛", "脱发", "腹泻", "头晕", "失眠", "恶心", "过敏", "喉咙痛", "肌肉僵硬", "咳嗽", "皮肤瘙痒",
			"呼吸困难", "腹胀", "背痛" };
	static final String[] YEARS = years();

	static final String[][] NAMES = { DISEASES, DISEASES, GENES, FAMILY, YEARS, TREATMENT, GESTATION,
			SYMPTOMS };

	/** How long the liver values have been abnormal: 0周..2周, 1月..3月, 半年, 9个月, 1年..40年. */
	private static String[] years() {
		String[] y = new String[48];
		for (int i = 0; i < 48; i++) {
			if (i < 3) {
				y[i] = i + "周";
			} else if (i < 6) {
				y[i] = (i - 2) + "月";
			} else if (i == 6) {
				y[i] = "半年";
			} else if (i == 7) {
				y[i] = "9个月";
			} else {
				y[i] = (i - 7) + "年";
			}
		}
		return y;
	}

	static void register(Router r, final YiServer s) {
		r.get(Router.API + "v3.1/personal/symptom/statistics", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				HealthData h = s.health();
				JsonObject data = new JsonObject();
				data.addProperty("descr", h.descriptions.get(me.uid));
				data.addProperty("birthday", me.birthday);
				data.addProperty("sex", me.gender == null ? null : "0".equals(me.gender) ? "1" : "0");
				data.addProperty("height", me.height);
				data.addProperty("weight", me.weight);
				if (me.height > 0 && me.weight > 0) {
					double m = me.height / 100.0;
					data.addProperty("BMI", String.format(Locale.US, "%.1f", me.weight / (m * m)));
				}
				for (int g = 0; g < FIELDS.length; g++) {
					List<Integer> values = h.symptomsOf(me.uid).get(g);
					if (values == null || values.isEmpty()) {
						continue;
					}
					if (SINGLE[g]) {
						data.add(FIELDS[g], item(g, values.get(0)));
					} else {
						JsonArray a = new JsonArray();
						for (Integer v : values) {
							a.add(item(g, v));
						}
						data.add(FIELDS[g], a);
					}
				}
				return Answer.ok(data);
			}
		});

		/*
		 * {gender: "1" man | "0" woman, as ZhuSuActivity sends it}. Account.gender keeps the code of
		 * v2/user/generalInfo (MyInfoActivity), where "0" is a man: one gender, two codes.
		 */
		r.post(Router.API + "v3/personal/edit/gender", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				String g = req.require("gender");
				if (!"0".equals(g) && !"1".equals(g)) {
					throw new ApiError("100", "性别不正确");
				}
				me.gender = "1".equals(g) ? "0" : "1";
				return Answer.ok();
			}
		});

		/* {height: cm} */
		r.post(Router.API + "v3/personal/edit/height", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				me.height = positive(req, "height");
				return Answer.ok();
			}
		});

		/* {weight: kg} */
		r.post(Router.API + "v3/personal/edit/weight", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				me.weight = positive(req, "weight");
				return Answer.ok();
			}
		});

		/*
		 * {value: the chosen values of group n, comma separated (empty clears the group)}. Each value
		 * must be one of the group's items; groups 3..6 take one value.
		 */
		r.post(Router.API + "v3/personal/edit/symptom/{group}", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				int g;
				try {
					g = Integer.parseInt(req.pathVar("group"));
				} catch (NumberFormatException e) {
					g = -1;
				}
				if (g < 0 || g >= FIELDS.length) {
					throw new ApiError("100", "没有这一项");
				}
				String raw = req.param("value");
				List<Integer> values = new ArrayList<Integer>();
				if (raw != null && raw.trim().length() > 0) {
					String[] parts = raw.split(",");
					for (int i = 0; i < parts.length; i++) {
						int v;
						try {
							v = Integer.parseInt(parts[i].trim());
						} catch (NumberFormatException e) {
							throw new ApiError("100", "选项不正确");
						}
						if (v < FIRST[g] || v >= FIRST[g] + NAMES[g].length) {
							throw new ApiError("100", "选项不正确");
						}
						if (!values.contains(v)) {
							values.add(v);
						}
					}
				}
				if (SINGLE[g] && values.size() > 1) {
					throw new ApiError("100", "只能选一项");
				}
				s.health().symptomsOf(me.uid).put(g, values);
				if (g == 7) {
					// The home tab lists the current symptoms by name.
					me.currentSymptoms.clear();
					for (Integer v : values) {
						me.currentSymptoms.add(name(g, v));
					}
				}
				return Answer.ok();
			}
		});

		/* {descr} */
		r.post(Router.API + "v3/personal/edit/symptom/descr", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				s.health().descriptions.put(me.uid, req.require("descr"));
				return Answer.ok();
			}
		});
	}

	static String name(int group, int value) {
		return NAMES[group][value - FIRST[group]];
	}

	static JsonObject item(int group, int value) {
		JsonObject o = new JsonObject();
		o.addProperty("name", name(group, value));
		o.addProperty("value", value);
		if (group == 4) {
			o.addProperty("id", value);
		}
		return o;
	}

	static int positive(Request req, String name) throws ApiError {
		int v = req.intParam(name, -1);
		if (v <= 0) {
			throw new ApiError("100", "请输入正确的数值");
		}
		return v;
	}
}
