/*
 * Holds a result string and a list of plates, each with id, name, logo, description and a followed
 * flag.
 */
package com.galrevo.yizhen.model;

import java.io.Serializable;
import java.util.List;

public class PlateItemBean {
	public String res;
	public List<DataItem> data;
	
	/**
	 * As a non-static inner class, a new DataItem needs an enclosing PlateItemBean instance, as in
	 * bean.new DataItem(...).
	 */
	public class DataItem implements Serializable{
		/**
		 * Sets all five fields from the arguments, which come in a different order from the field
		 * declarations.
		 */
		public DataItem(String descr, String logo, String name,
				boolean isFollowed, int id) {
			super();
			this.descr = descr;
			this.logo = logo;
			this.name = name;
			this.isFollowed = isFollowed;
			this.id = id;
		}
		public int id;
		public String name;
		public String logo;
		public String descr;
		public boolean isFollowed;

	}
}
