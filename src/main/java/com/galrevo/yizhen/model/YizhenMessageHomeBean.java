/*
 * Holds a result string and message groups, each with id, name and a list of items that carry an
 * id, a picture URL and a title.
 */
package com.galrevo.yizhen.model;

import java.util.List;

public class YizhenMessageHomeBean {
	
	public List<Message> data;
	public String res;
	
	public class Message {
		
		public int id;
		public List<MessageItem> list;
		public String name;
	}
	
	/**
	 * YizhenCategoryBean also uses this as its list element type.
	 */
	public class MessageItem {
		
		public int id;
		public String picURL;
		public String title;
		
	}
}
