package com.galrevo.yizhen.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data of the older lab-report screens (OldLabApi) that the reports themselves (ReportStore) do not
 * hold: the medication history (emr/medicinemanagement), its medicine catalogue (med/keywords),
 * the pinned indicators (uni/edit), the confirmed diagnoses (und/*), the
 * user's doctors and the recognition errors reported. Part of YiServer (emptied by its reset, which
 * lays the catalogues anew); tests reach it through YiServer.oldLab().
 */
public class OldLabData {

	/** A course of a medicine in the medication history; stopdate "" and isuse 1 while taken. */
	public static class MedHis {
		public final int mhid;
		public final String uid;
		public int mid;
		public String medicinename;
		public String begindate;
		public String stopdate = "";
		public int isuse;
		public int resistant;

		MedHis(int mhid, String uid) {
			this.mhid = mhid;
			this.uid = uid;
		}

		@Override
		public String toString() {
			return "MedHis[" + mhid + " " + medicinename + " " + begindate + "~" + stopdate + " isuse="
					+ isuse + " resistant=" + resistant + "]";
		}
	}

	/** A medicine of the catalogue that med/keywords finds. */
	public static class Medicine {
		public final int id;
		public final String brandname;
		public final String genericname;
		public final String company;

		Medicine(int id, String brandname, String genericname, String company) {
			this.id = id;
			this.brandname = brandname;
			this.genericname = genericname;
			this.company = company;
		}
	}

	/** A doctor of the user (v2/user/myDoctor/all). */
	public static class Doctor {
		public final int id;
		public final String uid;
		public final String name;
		public final String hosName;
		public String detail = "";
		public String lastMsg = "";
		public long latestDate;
		public boolean isSync;

		Doctor(int id, String uid, String name, String hosName) {
			this.id = id;
			this.uid = uid;
			this.name = name;
			this.hosName = hosName;
		}
	}

	/** The diagnoses the old screens offer: category 0 and 1 take ids 1..13, category 2 ids 20..29. */
	static final String[] DISEASES = { "大三阳肝炎", "大三阳携带", "小三阳肝炎", "小三阳携带", "丙肝", "肝纤维化",
			"肝硬化（失代偿期）", "肝硬化（代偿期）", "脂肪肝", "酒精肝", "肝癌", "药物性肝炎", "肝衰竭" };
	static final String[] GENES = { "乙肝病毒基因A型", "乙肝病毒基因B型", "乙肝病毒基因C型", "乙肝病毒基因D型",
			"乙肝病毒基因E型", "乙肝病毒基因F型", "乙肝病毒基因G型", "丙肝病毒基因1型", "丙肝病毒基因2型", "丙肝病毒基因3型" };

	private final YiServer server;
	final List<MedHis> medhis = new ArrayList<MedHis>();
	final List<Medicine> catalogue = new ArrayList<Medicine>();
	/** uid → the pinned indicator keys, in the order chosen. */
	final Map<String, List<String>> pinned = new HashMap<String, List<String>>();
	/** uid → category (0 current, 1 history, 2 virus genes) → chosen ids. */
	final Map<String, Map<Integer, List<Integer>>> diagnoses = new HashMap<String, Map<Integer, List<Integer>>>();
	final List<Doctor> doctors = new ArrayList<Doctor>();
	/** uid → how many recognition errors the user reported. */
	final Map<String, Integer> wrongReports = new HashMap<String, Integer>();

	OldLabData(YiServer server) {
		this.server = server;
	}

	void clear() {
		medhis.clear();
		catalogue.clear();
		pinned.clear();
		diagnoses.clear();
		doctors.clear();
		wrongReports.clear();
		String[][] meds = { { "博路定", "恩替卡韦", "百时美施贵宝" }, { "贺普丁", "拉米夫定", "葛兰素史克" },
				{ "韦瑞德", "替诺福韦", "吉利德" }, { "素比伏", "替比夫定", "诺华" }, { "贺维力", "阿德福韦酯", "葛兰素史克" },
				{ "派罗欣", "聚乙二醇干扰素α-2a", "罗氏" } };
		for (int i = 0; i < meds.length; i++) {
			catalogue.add(new Medicine(i + 1, meds[i][0], meds[i][1], meds[i][2]));
		}
	}

	// ===================== for tests =====================

	/** The user's medication history, in the order stored. */
	public List<MedHis> medHis(String uid) {
		synchronized (server) {
			List<MedHis> mine = new ArrayList<MedHis>();
			for (MedHis m : medhis) {
				if (m.uid.equals(uid)) {
					mine.add(m);
				}
			}
			return mine;
		}
	}

	/** A course of a medicine of the catalogue (by brand name), as create stores it; stop "" = still taken. */
	public MedHis putMedHis(String uid, String brandname, String begin, String stop) {
		synchronized (server) {
			MedHis m = new MedHis(server.nextId(), uid);
			m.medicinename = brandname;
			for (Medicine c : catalogue) {
				if (c.brandname.equals(brandname)) {
					m.mid = c.id;
				}
			}
			m.begindate = begin;
			m.stopdate = stop;
			m.isuse = stop.length() == 0 ? 1 : 0;
			medhis.add(m);
			return m;
		}
	}

	/** A report of this user still waiting for recognition, with one picture (as after an upload). */
	public Report addInProgress(Account owner) {
		synchronized (server) {
			Report r = server.reports().newReport(owner.uid);
			server.reports().addPicture(r, "report.png", "image/png", ReportStore.picture(), "60*80");
			return r;
		}
	}

	/** The user's pinned indicator keys (empty when none). */
	public List<String> pinned(String uid) {
		synchronized (server) {
			List<String> p = pinned.get(uid);
			return p == null ? new ArrayList<String>() : new ArrayList<String>(p);
		}
	}

	/** Pins these indicators for the user, as uni/edit does. */
	public void pin(String uid, String... keys) {
		synchronized (server) {
			List<String> p = new ArrayList<String>();
			for (String k : keys) {
				p.add(k);
			}
			pinned.put(uid, p);
		}
	}

	/** The names of the user's diagnoses of a category (0 current, 1 history, 2 virus genes). */
	public List<String> diagnoses(String uid, int category) {
		synchronized (server) {
			List<String> names = new ArrayList<String>();
			for (Integer id : diagnosisIds(uid, category)) {
				names.add(diseaseName(id));
			}
			return names;
		}
	}

	/** A doctor of the user; isSync: the user's records are already shared with the doctor. */
	public Doctor addDoctor(String uid, String name, String hosName, boolean isSync) {
		synchronized (server) {
			Doctor d = new Doctor(server.nextId(), uid, name, hosName);
			d.isSync = isSync;
			doctors.add(d);
			return d;
		}
	}

	/** How many recognition errors were reported in the report with this id. */
	public int wrongReports(String ltrid) {
		synchronized (server) {
			Integer n = wrongReports.get(ltrid);
			return n == null ? 0 : n.intValue();
		}
	}

	// ===================== for the endpoints =====================

	List<Integer> diagnosisIds(String uid, int category) {
		Map<Integer, List<Integer>> m = diagnoses.get(uid);
		if (m == null) {
			m = new HashMap<Integer, List<Integer>>();
			diagnoses.put(uid, m);
		}
		List<Integer> ids = m.get(category);
		if (ids == null) {
			ids = new ArrayList<Integer>();
			m.put(category, ids);
		}
		return ids;
	}

	/** The name of a diagnosis id, or null for an id the screens do not offer. */
	static String diseaseName(int id) {
		if (id >= 1 && id <= DISEASES.length) {
			return DISEASES[id - 1];
		}
		if (id >= 20 && id < 20 + GENES.length) {
			return GENES[id - 20];
		}
		return null;
	}
}
