package com.galrevo.yizhen.stub;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of the discover part (DiscoverApi): the articles of que/all by type (1: the self-media
 * articles of fragment.discover, with their author); who collected them is kept with the questions
 * (OldForumData, unq/collect). Part of YiServer (emptied by its reset); tests reach it through
 * YiServer.discover().
 */
public class DiscoverData {

	/** An article of que/all; its page is served at its shareurl (DiscoverApi). */
	public static class Article {
		public final int id;
		public final int articleType;
		public final String q;
		public final String content;
		public final String author;
		public String authorimg = "";
		public String authorDetail = "";
		public String articleimg = "";
		public final String publishdate;
		public int readnum;

		Article(int id, int articleType, String q, String content, String author, String publishdate) {
			this.id = id;
			this.articleType = articleType;
			this.q = q;
			this.content = content;
			this.author = author;
			this.publishdate = publishdate;
		}
	}

	private final YiServer server;
	final List<Article> articles = new ArrayList<Article>();
	DiscoverData(YiServer server) {
		this.server = server;
	}

	void clear() {
		articles.clear();
	}

	Article article(int id) {
		for (Article a : articles) {
			if (a.id == id) {
				return a;
			}
		}
		return null;
	}

	// ===================== for tests =====================

	/** Publishes an article of this type (1: self-media) today; the newest comes first in que/all. */
	public Article putArticle(int articleType, String q, String content, String author) {
		synchronized (server) {
			Article a = new Article(server.nextId(), articleType, q, content, author,
					ReportStore.day(System.currentTimeMillis()));
			articles.add(a);
			return a;
		}
	}
}
