/*
 * Describes one report entry by id, test time, content, suggestion, picture list, time and
 * creation time.
 */
package com.galrevo.yizhen.model;

import java.util.List;

public class YizhenRepFailedBean {

	public int id;

	public String testtime;

	public String content;

	public String suggest;

	public List<PicsInfoBean> picsInfo;

	public String time;

	public String createtime;
	
}
