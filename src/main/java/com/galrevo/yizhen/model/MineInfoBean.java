/*
 * Wraps a user's profile under a result string, with every field held as a string, gender, area
 * and birthday included.
 */
package com.galrevo.yizhen.model;

public class MineInfoBean {
	public String res;
	public InfoData data;
	
	public class InfoData{
		public String avatar;
		public String nickname;
		public String gender;
		public String area;
		public String birthday;
		public String email;
		public String phone;
	}
}
