package com.galrevo.yizhen.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The health-record data of the stand-in that is not on the Account: the health-profile items
 * (ProfileApi), the medicine catalogue and records (MedicineApi), the chat with the doctor team
 * (ChatApi) and the news (NewsApi). Cleared by YiServer.reset(). Endpoints run under the server's
 * lock; the public methods for tests take the same lock.
 */
public class HealthData {

	/** A medicine of the catalogue that v3/medicine/good/search finds by name. */
	public static class Good {
		public final int id;
		public final String name;

		Good(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	/** A medicine taken by a user, from startTime to endTime (ms; null while still taken). */
	public static class Medicine {
		public final int id;
		public final String uid;
		public int goodId;
		public long startTime;
		public Long endTime;

		Medicine(int id, String uid) {
			this.id = id;
			this.uid = uid;
		}
	}

	/** A message between a user and the doctor team: type 0 text, 1 image, 2 lab table, 3 medicines. */
	public static class ChatMessage {
		public final int id;
		public final String uid;
		public final boolean fromMe;
		public final int type;
		public final String content;
		public final long createTime;

		ChatMessage(int id, String uid, boolean fromMe, int type, String content, long createTime) {
			this.id = id;
			this.uid = uid;
			this.fromMe = fromMe;
			this.type = type;
			this.content = content;
			this.createTime = createTime;
		}
	}

	/** A news category of the news home. */
	public static class NewsCategory {
		public final int id;
		public final String name;

		NewsCategory(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	/** A news article: the app shows its page (linkURL) in a web view. */
	public static class News {
		public final int id;
		public final int categoryId;
		public final String title;
		public final String descr;
		public final String picURL;
		public final String linkURL;
		public final long createTime;

		News(int id, int categoryId, String title, String descr, String picURL, String linkURL, long createTime) {
			this.id = id;
			this.categoryId = categoryId;
			this.title = title;
			this.descr = descr;
			this.picURL = picURL;
			this.linkURL = linkURL;
			this.createTime = createTime;
		}
	}

	private final YiServer server;

	/** uid → profile item group (0..7, see ProfileApi) → chosen values. */
	final Map<String, Map<Integer, List<Integer>>> symptoms = new HashMap<String, Map<Integer, List<Integer>>>();
	/** uid → free description of the illness. */
	final Map<String, String> descriptions = new HashMap<String, String>();
	final List<Good> goods = new ArrayList<Good>();
	final List<Medicine> medicines = new ArrayList<Medicine>();
	/** uid → key of the shared medicine chart. */
	final Map<String, String> shareKeys = new HashMap<String, String>();
	final List<ChatMessage> messages = new ArrayList<ChatMessage>();
	final List<NewsCategory> categories = new ArrayList<NewsCategory>();
	final List<News> news = new ArrayList<News>();
	private long lastChatTime;

	HealthData(YiServer server) {
		this.server = server;
	}

	void clear() {
		symptoms.clear();
		descriptions.clear();
		goods.clear();
		medicines.clear();
		shareKeys.clear();
		messages.clear();
		categories.clear();
		news.clear();
		lastChatTime = 0;
	}

	// ===================== for tests =====================

	/** Puts a medicine into the catalogue; returns its id (goodId). */
	public Good addGood(String name) {
		synchronized (server) {
			Good g = new Good(server.nextId(), name);
			goods.add(g);
			return g;
		}
	}

	/** The user's medicine records, in the order stored. */
	public List<Medicine> medicines(String uid) {
		synchronized (server) {
			List<Medicine> mine = new ArrayList<Medicine>();
			for (Medicine m : medicines) {
				if (m.uid.equals(uid)) {
					mine.add(m);
				}
			}
			return mine;
		}
	}

	/** A medicine record of the user, as v3.2/medicine/add stores it (end null: still taken). */
	public Medicine putMedicine(String uid, Good good, long startTime, Long endTime) {
		synchronized (server) {
			Medicine m = new Medicine(server.nextId(), uid);
			m.goodId = good.id;
			m.startTime = startTime;
			m.endTime = endTime;
			medicines.add(m);
			return m;
		}
	}

	/** The values chosen in a profile item group (0..7), or an empty list. */
	public List<Integer> symptoms(String uid, int group) {
		synchronized (server) {
			List<Integer> v = symptomsOf(uid).get(group);
			return v == null ? new ArrayList<Integer>() : new ArrayList<Integer>(v);
		}
	}

	/** The user's free description, or null. */
	public String description(String uid) {
		synchronized (server) {
			return descriptions.get(uid);
		}
	}

	/** The user's conversation with the doctor team, oldest first. */
	public List<ChatMessage> messages(String uid) {
		synchronized (server) {
			List<ChatMessage> mine = new ArrayList<ChatMessage>();
			for (ChatMessage m : messages) {
				if (m.uid.equals(uid)) {
					mine.add(m);
				}
			}
			return mine;
		}
	}

	/** A text of the doctor team to the user, sent now (the team's answers are not rebuilt). */
	public ChatMessage addDoctorMessage(String uid, String text) {
		synchronized (server) {
			return addMessage(uid, false, 0, text);
		}
	}

	/** A message of either side with a given time (ms), for a conversation that started earlier. */
	public ChatMessage addMessageAt(String uid, boolean fromMe, String text, long createTime) {
		synchronized (server) {
			ChatMessage m = new ChatMessage(server.nextId(), uid, fromMe, 0, text, createTime);
			messages.add(m);
			lastChatTime = Math.max(lastChatTime, createTime);
			return m;
		}
	}

	/** A news category; returns it (its id is what v3/news/list/{id} takes). */
	public NewsCategory addNewsCategory(String name) {
		synchronized (server) {
			NewsCategory c = new NewsCategory(server.nextId(), name);
			categories.add(c);
			return c;
		}
	}

	/** A news article of a category, published now (later ones count as newer). */
	public News addNews(int categoryId, String title, String descr, String picURL, String linkURL) {
		synchronized (server) {
			long t = System.currentTimeMillis();
			if (!news.isEmpty()) {
				t = Math.max(t, news.get(news.size() - 1).createTime + 1);
			}
			News n = new News(server.nextId(), categoryId, title, descr, picURL, linkURL, t);
			news.add(n);
			return n;
		}
	}

	// ===================== for the endpoints =====================

	Map<Integer, List<Integer>> symptomsOf(String uid) {
		Map<Integer, List<Integer>> m = symptoms.get(uid);
		if (m == null) {
			m = new HashMap<Integer, List<Integer>>();
			symptoms.put(uid, m);
		}
		return m;
	}

	/** Stores a message sent now; times only grow, so "newer than" polls never miss one. */
	ChatMessage addMessage(String uid, boolean fromMe, int type, String content) {
		long t = Math.max(System.currentTimeMillis(), lastChatTime + 1);
		lastChatTime = t;
		ChatMessage m = new ChatMessage(server.nextId(), uid, fromMe, type, content, t);
		messages.add(m);
		return m;
	}

	Good good(int id) {
		for (Good g : goods) {
			if (g.id == id) {
				return g;
			}
		}
		return null;
	}

	News article(int id) {
		for (News n : news) {
			if (n.id == id) {
				return n;
			}
		}
		return null;
	}
}
