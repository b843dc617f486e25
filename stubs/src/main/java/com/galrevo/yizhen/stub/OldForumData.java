package com.galrevo.yizhen.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Data of the older forum (forum/*), the related cases (case/*), the questions and answers
 * (que/*, unq/*) and the chat with the assistant (user/wechatand, upload/chat), served by
 * OldForumApi. Part of YiServer (emptied by its reset, which lays the forum modules anew); tests
 * reach it through YiServer.oldForum().
 */
public class OldForumData {

	/** A forum module (board). */
	public static class Module {
		public final int id;
		public final String name;
		public final String description;

		Module(int id, String name, String description) {
			this.id = id;
			this.name = name;
			this.description = description;
		}
	}

	/** A thread: its main post and the replies (floors 1, 2, ...). */
	public static class ForumThread {
		public final int mainid;
		public final int moduleid;
		public final String uid;
		public final String title;
		public final String text;
		public final long createTime;
		public final List<String> photos = new ArrayList<String>();
		public int topflag;
		public final List<Follow> follows = new ArrayList<Follow>();

		ForumThread(int mainid, int moduleid, String uid, String title, String text, long createTime) {
			this.mainid = mainid;
			this.moduleid = moduleid;
			this.uid = uid;
			this.title = title;
			this.text = text;
			this.createTime = createTime;
		}
	}

	/** A reply in a thread; replyTo is the followid of the floor it answers, or -1. */
	public static class Follow {
		public final int followid;
		public final String uid;
		public final String text;
		public final int floor;
		public final int replyTo;
		public final String floorname;
		public final long createTime;
		public final List<String> photos = new ArrayList<String>();

		Follow(int followid, String uid, String text, int floor, int replyTo, String floorname, long createTime) {
			this.followid = followid;
			this.uid = uid;
			this.text = text;
			this.floor = floor;
			this.replyTo = replyTo;
			this.floorname = floorname;
			this.createTime = createTime;
		}
	}

	/** A "reply to my post" notice for uid; read once the bell cleared it (forum/cancelInform). */
	public static class Inform {
		public final int id;
		public final String uid;
		public final int mainid;
		public final int followid;
		public boolean read;

		Inform(int id, String uid, int mainid, int followid) {
			this.id = id;
			this.uid = uid;
			this.mainid = mainid;
			this.followid = followid;
		}
	}

	/** A case like the user's. state is "(x,y)", each 0..2 in steps of 0.5. */
	public static class Case {
		public final int id;
		public final int caseuid;
		public final String title;
		public final String source;
		public final String state;
		public final String[] diseases;
		public final String[] medicines;
		public final String[] labels;
		public final String original;
		public final String author;
		public final List<Suggestion> suggestions = new ArrayList<Suggestion>();

		Case(int id, int caseuid, String title, String source, String state, String[] diseases, String[] medicines,
				String[] labels, String original, String author) {
			this.id = id;
			this.caseuid = caseuid;
			this.title = title;
			this.source = source;
			this.state = state;
			this.diseases = diseases;
			this.medicines = medicines;
			this.labels = labels;
			this.original = original;
			this.author = author;
		}
	}

	/** A suggestion of a case: type 1 not recommended, 2 recommended, 3 may do; with questions. */
	public static class Suggestion {
		public final int id;
		public final int type;
		public final String content;
		public final List<Integer> questions = new ArrayList<Integer>();

		Suggestion(int id, int type, String content) {
			this.id = id;
			this.type = type;
			this.content = content;
		}
	}

	/** A comment on a case (parent -1) or a reply to a comment (parent = its id). */
	public static class Comment {
		public final int id;
		public final int caseid;
		public final int parent;
		public final String uid;
		public final String username;
		public final String content;
		public final long time;

		Comment(int id, int caseid, int parent, String uid, String username, String content, long time) {
			this.id = id;
			this.caseid = caseid;
			this.parent = parent;
			this.uid = uid;
			this.username = username;
			this.content = content;
			this.time = time;
		}
	}

	/** A question with its answer (HTML). related: ids of related questions, "1,2". */
	public static class Question {
		public final int id;
		public final String q;
		public final String a;
		public String author = "";
		public String authorIntroduction = "";
		/** The column (专栏) it comes from; its introduction is in columns. */
		public String source = "";
		public String related = "";
		public boolean recommended;
		public int readnum;
		public final long publishTime;

		Question(int id, String q, String a, long publishTime) {
			this.id = id;
			this.q = q;
			this.a = a;
			this.publishTime = publishTime;
		}
	}

	/** A question to the assistant (text q or picture img) and the assistant's answers. */
	public static class AssistantQuestion {
		public final int id;
		public final String uid;
		public final String q;
		public final String img;
		public final long createTime;
		public final List<AssistantAnswer> answers = new ArrayList<AssistantAnswer>();

		AssistantQuestion(int id, String uid, String q, String img, long createTime) {
			this.id = id;
			this.uid = uid;
			this.q = q;
			this.img = img;
			this.createTime = createTime;
		}

		/** Time of the last answer, else of the question. */
		public long lastTime() {
			return answers.isEmpty() ? createTime : answers.get(answers.size() - 1).time;
		}
	}

	public static class AssistantAnswer {
		public final int id;
		public final String a;
		public final long time;

		AssistantAnswer(int id, String a, long time) {
			this.id = id;
			this.a = a;
			this.time = time;
		}
	}

	private final YiServer server;
	final List<Module> modules = new ArrayList<Module>();
	final List<ForumThread> threads = new ArrayList<ForumThread>();
	final List<Inform> informs = new ArrayList<Inform>();
	final List<Case> cases = new ArrayList<Case>();
	final List<Comment> comments = new ArrayList<Comment>();
	final List<Question> questions = new ArrayList<Question>();
	/** column name → introduction (HTML). */
	final Map<String, String> columns = new HashMap<String, String>();
	/** hot word → times searched, in the order first known. */
	final Map<String, Integer> hotWords = new LinkedHashMap<String, Integer>();
	/** uid → ids of collected questions. */
	final Map<String, Set<Integer>> collects = new HashMap<String, Set<Integer>>();
	final List<AssistantQuestion> assistant = new ArrayList<AssistantQuestion>();

	OldForumData(YiServer server) {
		this.server = server;
	}

	void clear() {
		modules.clear();
		threads.clear();
		informs.clear();
		cases.clear();
		comments.clear();
		questions.clear();
		columns.clear();
		hotWords.clear();
		collects.clear();
		assistant.clear();
		String[][] m = { { "检查", "化验单怎么看、多久查一次" }, { "携带者", "携带者的生活与复查" }, { "心情", "说说心里话" },
				{ "干扰素", "干扰素治疗经验" }, { "核苷类药物", "核苷（酸）类似物用药交流" }, { "住院", "住院与就医经历" },
				{ "孕育", "备孕、怀孕与母婴阻断" }, { "养护", "日常养肝护肝" }, { "饮食", "吃什么、怎么吃" }, { "活动", "病友活动" } };
		for (int i = 0; i < m.length; i++) {
			modules.add(new Module(i + 1, m[i][0], m[i][1]));
		}
	}

	// ===================== for tests =====================

	/** The forum modules, as laid out by reset. */
	public List<Module> modules() {
		synchronized (server) {
			return new ArrayList<Module>(modules);
		}
	}

	/** All threads, oldest first. */
	public List<ForumThread> threads() {
		synchronized (server) {
			return new ArrayList<ForumThread>(threads);
		}
	}

	/** Stores a thread of this user in the module, as forum/postMain does. */
	public ForumThread putThread(Account author, int moduleid, String title, String text) {
		synchronized (server) {
			ForumThread t = new ForumThread(server.nextId(), moduleid, author.uid, title, text, System.currentTimeMillis());
			threads.add(t);
			return t;
		}
	}

	/** Stores a reply to the thread (replyTo: a followid, or -1), as forum/postFollow does. */
	public Follow putFollow(Account author, ForumThread t, String text, int replyTo) {
		synchronized (server) {
			return addFollow(t, author.uid, text, replyTo, null);
		}
	}

	/** The notices of this user, oldest first. */
	public List<Inform> informs(String uid) {
		synchronized (server) {
			List<Inform> l = new ArrayList<Inform>();
			for (Inform i : informs) {
				if (i.uid.equals(uid)) {
					l.add(i);
				}
			}
			return l;
		}
	}

	/** Stores a case with its original text. */
	public Case putCase(String title, String source, String state, String[] diseases, String[] medicines,
			String[] labels, String original, String author) {
		synchronized (server) {
			Case c = new Case(server.nextId(), 9000 + cases.size(), title, source, state, diseases, medicines, labels,
					original, author);
			cases.add(c);
			return c;
		}
	}

	/** Adds a suggestion to the case, linking these questions. */
	public Suggestion putSuggestion(Case c, int type, String content, Question... linked) {
		synchronized (server) {
			Suggestion s = new Suggestion(server.nextId(), type, content);
			for (Question q : linked) {
				s.questions.add(q.id);
			}
			c.suggestions.add(s);
			return s;
		}
	}

	/** The comments of the case (parent -1) or the replies of a comment, oldest first. */
	public List<Comment> comments(int caseid, int parent) {
		synchronized (server) {
			List<Comment> l = new ArrayList<Comment>();
			for (Comment c : comments) {
				if ((parent < 0 && c.caseid == caseid && c.parent < 0) || (parent >= 0 && c.parent == parent)) {
					l.add(c);
				}
			}
			return l;
		}
	}

	/** Stores a comment (parent -1) or a reply, as case/comment/add does. */
	public Comment putComment(Account author, Case c, int parent, String content) {
		synchronized (server) {
			Comment m = new Comment(server.nextId(), c.id, parent, author.uid, name(author), content,
					System.currentTimeMillis());
			comments.add(m);
			return m;
		}
	}

	/** Stores a question and its answer (HTML). */
	public Question putQuestion(String q, String a) {
		synchronized (server) {
			Question x = new Question(server.nextId(), q, a, System.currentTimeMillis());
			questions.add(x);
			return x;
		}
	}

	/** The introduction of a column (专栏), shown by que/sourcedetail. */
	public void putColumn(String name, String introduction) {
		synchronized (server) {
			columns.put(name, introduction);
		}
	}

	/** A hot word offered before it was ever searched. */
	public void putHotWord(String word) {
		synchronized (server) {
			if (!hotWords.containsKey(word)) {
				hotWords.put(word, Integer.valueOf(0));
			}
		}
	}

	/** How many times the word was searched (que/search/keywords). */
	public int searches(String word) {
		synchronized (server) {
			Integer n = hotWords.get(word);
			return n == null ? 0 : n.intValue();
		}
	}

	/** Whether the user collected the question (unq/collect). */
	public boolean isCollected(String uid, int queid) {
		synchronized (server) {
			Set<Integer> s = collects.get(uid);
			return s != null && s.contains(queid);
		}
	}

	/** The user's questions to the assistant, oldest first. */
	public List<AssistantQuestion> assistantQuestions(String uid) {
		synchronized (server) {
			List<AssistantQuestion> l = new ArrayList<AssistantQuestion>();
			for (AssistantQuestion a : assistant) {
				if (a.uid.equals(uid)) {
					l.add(a);
				}
			}
			return l;
		}
	}

	/** The assistant answers the question (as its staff would). */
	public AssistantAnswer answer(AssistantQuestion q, String text) {
		synchronized (server) {
			// a strictly later time than the question, so the next poll (time >= last seen) sees it
			long t = Math.max(System.currentTimeMillis(), q.lastTime() + 1000);
			AssistantAnswer a = new AssistantAnswer(server.nextId(), text, t);
			q.answers.add(a);
			return a;
		}
	}

	// ===================== for the endpoints =====================

	static String name(Account a) {
		if (a.nickname != null && a.nickname.trim().length() > 0) {
			return a.nickname;
		}
		return "易诊用户" + a.uid;
	}

	String nameOf(String uid) {
		Account a = server.accountByUid(uid);
		return a == null ? "易诊用户" + uid : name(a);
	}

	ForumThread thread(int mainid) {
		for (ForumThread t : threads) {
			if (t.mainid == mainid) {
				return t;
			}
		}
		return null;
	}

	Case caseOf(int id) {
		for (Case c : cases) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	Question question(int id) {
		for (Question q : questions) {
			if (q.id == id) {
				return q;
			}
		}
		return null;
	}

	Set<Integer> collectsOf(String uid) {
		Set<Integer> s = collects.get(uid);
		if (s == null) {
			s = new LinkedHashSet<Integer>();
			collects.put(uid, s);
		}
		return s;
	}

	/**
	 * A new floor of the thread; the thread's author, and the author of the floor answered, get a
	 * notice (not for their own replies).
	 */
	Follow addFollow(ForumThread t, String uid, String text, int replyTo, String floorname) {
		Follow answered = null;
		for (Follow f : t.follows) {
			if (f.followid == replyTo) {
				answered = f;
			}
		}
		Follow f = new Follow(server.nextId(), uid, text, t.follows.size() + 1, answered == null ? -1 : replyTo,
				floorname, System.currentTimeMillis());
		t.follows.add(f);
		if (!t.uid.equals(uid)) {
			informs.add(new Inform(server.nextId(), t.uid, t.mainid, f.followid));
		}
		if (answered != null && !answered.uid.equals(uid) && !answered.uid.equals(t.uid)) {
			informs.add(new Inform(server.nextId(), answered.uid, t.mainid, f.followid));
		}
		return f;
	}
}
