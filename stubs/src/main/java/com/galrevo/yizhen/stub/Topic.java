package com.galrevo.yizhen.stub;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** A forum topic stored by the stand-in, with its attachments, tags, likes and replies. */
public class Topic {

	public static class Attachment {
		public final int id;
		/** 0 picture, 1 audio (the app also uses 1 for a medicine-record page), 2 video. */
		public final int type;
		public final String url;

		public Attachment(int id, int type, String url) {
			this.id = id;
			this.type = type;
			this.url = url;
		}
	}

	public static class Tag {
		public final int id;
		public final String name;

		public Tag(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	public final int id;
	public final String creatorUid;
	public String content;
	public final long createTime;
	public long updateTime;
	public final List<Attachment> attachments = new ArrayList<Attachment>();
	public final List<Tag> tags = new ArrayList<Tag>();
	/** uids of the users who liked it. */
	public final Set<String> likedBy = new LinkedHashSet<String>();
	public final List<TopicReply> replies = new ArrayList<TopicReply>();
	/** Key of the topic's shared page, made by the first v3/topic/{id}/share. */
	public String shareKey;

	public Topic(int id, String creatorUid, String content, long createTime) {
		this.id = id;
		this.creatorUid = creatorUid;
		this.content = content;
		this.createTime = createTime;
		this.updateTime = createTime;
	}
}
