package com.galrevo.yizhen.stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The stand-in's lab-report data: reports, the catalogue of indicators they carry, the user's
 * column order of the lab table, the hospitals searched by keyword and the shared tables. Part of
 * YiServer (emptied by its reset, which also lays the catalogues anew); tests reach it through
 * YiServer.reports(). Its methods take the server's lock, as the endpoints do.
 */
public class ReportStore {

	/** One column of the lab table. type 0 is a number, 1 negative (0) or positive (1). */
	public static class Indicator {
		public final String key;
		public final String showname;
		public final String unit;
		public final double lowerlimit;
		public final double upperlimit;
		public final int type;
		/** 1: shown as a power of ten (a×10^b). */
		public final int calmethod;
		public final String categoryName;
		public final String description;

		public Indicator(String key, String showname, String unit, double lowerlimit,
				double upperlimit, int type, int calmethod, String categoryName, String description) {
			this.key = key;
			this.showname = showname;
			this.unit = unit;
			this.lowerlimit = lowerlimit;
			this.upperlimit = upperlimit;
			this.type = type;
			this.calmethod = calmethod;
			this.categoryName = categoryName;
			this.description = description;
		}
	}

	/** A table shared by v2/user/share/indicator/url: its columns and rows. */
	public static class Share {
		public final String key;
		public final String uid;
		public final List<String> keys;
		public final List<String> dates;

		Share(String key, String uid, List<String> keys, List<String> dates) {
			this.key = key;
			this.uid = uid;
			this.keys = keys;
			this.dates = dates;
		}
	}

	private final YiServer server;
	final List<Report> reports = new ArrayList<Report>();
	final Map<String, Indicator> indicators = new LinkedHashMap<String, Indicator>();
	final List<String> hospitals = new ArrayList<String>();
	/** uid → the indicator keys in the order the user sorted them. */
	final Map<String, List<String>> orders = new HashMap<String, List<String>>();
	final Map<String, Share> shares = new LinkedHashMap<String, Share>();

	ReportStore(YiServer server) {
		this.server = server;
	}

	/** Empties the data and lays the indicator and hospital catalogues. */
	void clear() {
		reports.clear();
		indicators.clear();
		hospitals.clear();
		orders.clear();
		shares.clear();
		addIndicator(new Indicator("ALT", "谷丙转氨酶", "U/L", 0, 40, 0, 0, "肝功能",
				"<p>反映肝细胞损伤的指标。</p>"));
		addIndicator(new Indicator("AST", "谷草转氨酶", "U/L", 0, 40, 0, 0, "肝功能",
				"<p>肝细胞损伤时升高。</p>"));
		addIndicator(new Indicator("TBIL", "总胆红素", "umol/L", 3.4, 17.1, 0, 0, "肝功能",
				"<p>反映肝脏代谢胆红素的能力。</p>"));
		addIndicator(new Indicator("HBVDNA", "乙肝病毒DNA", "IU/mL", 0, 500, 0, 1, "病毒学",
				"<p>乙肝病毒复制的水平。</p>"));
		addIndicator(new Indicator("HBSAG", "乙肝表面抗原", "", 0, 0, 1, 0, "乙肝五项",
				"<p>阳性表示感染了乙肝病毒。</p>"));
		String[] names = { "北京地坛医院", "北京佑安医院", "北京大学第一医院", "上海市公共卫生临床中心",
				"上海瑞金医院", "广州市第八人民医院", "中山大学附属第三医院" };
		for (int i = 0; i < names.length; i++) {
			hospitals.add(names[i]);
		}
	}

	// ===================== for tests =====================

	/** Adds (or replaces) an indicator of the catalogue. */
	public void addIndicator(Indicator ind) {
		synchronized (server) {
			indicators.put(ind.key, ind);
		}
	}

	/** Adds a hospital that the keyword search finds. */
	public void addHospital(String name) {
		synchronized (server) {
			hospitals.add(name);
		}
	}

	/**
	 * A recognised lab report of this user, as recognition would leave it: keyValues alternate
	 * indicator key and value, e.g. "ALT", 85.0, "AST", 30.0. It has one picture.
	 */
	public Report addRecognised(Account owner, String testtime, String hosname, Object... keyValues) {
		synchronized (server) {
			Report r = newReport(owner.uid);
			addPicture(r, "report.png", "image/png", picture(), "60*80");
			recognise(r.id, testtime, hosname, keyValues);
			return r;
		}
	}

	/** A report of this user waiting for recognition, as ltr/create leaves it. */
	public Report addInProgress(Account owner) {
		synchronized (server) {
			Report r = newReport(owner.uid);
			addPicture(r, "report.png", "image/png", picture(), "60*80");
			return r;
		}
	}

	/** A report of this user whose recognition failed, with the reason and the advice. */
	public Report addFailed(Account owner, String reason, String suggest) {
		synchronized (server) {
			Report r = newReport(owner.uid);
			addPicture(r, "report.png", "image/png", picture(), "60*80");
			fail(r.id, reason, suggest);
			return r;
		}
	}

	/** Recognition of a stored report: its date, hospital and values ("key", value, ...). */
	public void recognise(int id, String testtime, String hosname, Object... keyValues) {
		synchronized (server) {
			Report r = report(id);
			r.status = Report.RECOGNISED;
			r.testtime = testtime;
			r.hosname = hosname;
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				r.values.put(String.valueOf(keyValues[i]), ((Number) keyValues[i + 1]).doubleValue());
			}
		}
	}

	/** Recognition of a stored report failed. */
	public void fail(int id, String reason, String suggest) {
		synchronized (server) {
			Report r = report(id);
			r.status = Report.FAILED;
			r.reason = reason;
			r.suggest = suggest;
		}
	}

	/** The report with this id, or null. */
	public Report report(int id) {
		synchronized (server) {
			for (Report r : reports) {
				if (r.id == id) {
					return r;
				}
			}
			return null;
		}
	}

	/** This user's reports, oldest first. */
	public List<Report> reportsOf(String uid) {
		synchronized (server) {
			List<Report> mine = new ArrayList<Report>();
			for (Report r : reports) {
				if (r.uid.equals(uid)) {
					mine.add(r);
				}
			}
			return mine;
		}
	}

	/** The lab-table columns as the user last sorted them, or null if never sorted. */
	public List<String> order(String uid) {
		synchronized (server) {
			List<String> o = orders.get(uid);
			return o == null ? null : new ArrayList<String>(o);
		}
	}

	/** The shared tables, oldest first. */
	public List<Share> shares() {
		synchronized (server) {
			return new ArrayList<Share>(shares.values());
		}
	}

	// ===================== for the endpoints =====================

	/** A new report of the user, in progress, with no picture yet. */
	Report newReport(String uid) {
		Report r = new Report(server.nextId(), uid, System.currentTimeMillis());
		reports.add(r);
		return r;
	}

	/** Stores a picture as the report's next page. */
	void addPicture(Report r, String fileName, String contentType, byte[] data, String info) {
		r.pics.add(new Report.Pic(server.storeImage(fileName, contentType, data).name, info));
	}

	/** The user's own report with this id; ApiError 104 otherwise. */
	Report own(Account me, String id) throws ApiError {
		Report r = null;
		try {
			r = report(Integer.parseInt(id.trim()));
		} catch (NumberFormatException e) {
			// no such report
		}
		if (r == null || !r.uid.equals(me.uid)) {
			throw new ApiError("104", "没有这张化验单");
		}
		return r;
	}

	/** The home tab's line about the reports, or null while the user has none. */
	String summary(String uid) {
		int done = 0;
		int ongoing = 0;
		int failed = 0;
		for (Report r : reportsOf(uid)) {
			if (r.status == Report.RECOGNISED) {
				done++;
			} else if (r.status == Report.FAILED) {
				failed++;
			} else {
				ongoing++;
			}
		}
		if (done + ongoing + failed == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder("已识别" + done + "份化验单");
		if (ongoing > 0) {
			sb.append("，").append(ongoing).append("份识别中");
		}
		if (failed > 0) {
			sb.append("，").append(failed).append("份未能识别");
		}
		return sb.toString();
	}

	static String day(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	static String dateTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/** A small picture standing for a photographed report. */
	static byte[] picture() {
		BufferedImage img = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 60, 80);
		g.setColor(Color.GRAY);
		for (int y = 10; y < 80; y += 10) {
			g.drawLine(8, y, 52, y);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
