/*
 * Holds a result string and a list of news entries, each with module name, type id, title, picture
 * and link URLs, description, ordering and creation time.
 */
package com.galrevo.yizhen.model;

import java.util.List;

public class NewsItemBean {
	public String res;
	public List<NewsDataItem> data;
	
	public class NewsDataItem{
		public int id;
		public String moduleName;
		public int typeId;
		public String title;
		public String picURL;
		public String descr;
		public int ordering;
		public String linkURL;
		public String createTime;
	}
}
