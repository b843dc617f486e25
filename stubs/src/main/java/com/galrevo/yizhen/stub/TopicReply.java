package com.galrevo.yizhen.stub;

/** A reply to a topic (replyToId 0) or to another reply of it. */
public class TopicReply {

	public final int id;
	public final int topicId;
	public final int replyToId;
	public final String creatorUid;
	public final String content;
	public final long createTime;

	public TopicReply(int id, int topicId, int replyToId, String creatorUid, String content,
			long createTime) {
		this.id = id;
		this.topicId = topicId;
		this.replyToId = replyToId;
		this.creatorUid = creatorUid;
		this.content = content;
		this.createTime = createTime;
	}
}
