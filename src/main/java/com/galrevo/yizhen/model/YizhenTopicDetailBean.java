/*
 * Holds a result string and one topic's id, title, description, picture and link URLs, and a
 * collected flag.
 */
package com.galrevo.yizhen.model;

public class YizhenTopicDetailBean {
	
	public YizhenTopic data;
	public String res;
	
	public class YizhenTopic{
		
		public int id;
		public String title;
		public String descr;
		public String picURL;
		public String linkURL;
		public boolean isCollected;
	}
}
