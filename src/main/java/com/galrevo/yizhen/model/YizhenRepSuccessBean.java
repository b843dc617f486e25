/*
 * Describes one report entry by id, test time, hospital name, picture list, time and creation
 * time.
 */
package com.galrevo.yizhen.model;

import java.util.List;

public class YizhenRepSuccessBean {

	public int id;

	public String testtime;

	public String hosname;

	public List<PicsInfoBean> picsInfo;

	public String time;

	public String createtime;
	
}
