/*
 * Holds a result string and a user summary: nickname, avatar, score, and counts of topics, replies
 * and collections.
 */
package com.galrevo.yizhen.model;

public class Mineinfo {
	public String res;
	public InfoData data;
	
	public class InfoData{
		public int topicAmount;
		public int replyAmount;
		public String nickname;
		public int collectAmount;
		public String avatar;
		public int score;
	}
}
