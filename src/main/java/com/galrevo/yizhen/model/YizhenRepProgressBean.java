/*
 * Describes one report entry by id, test time, picture list and creation time.
 */
package com.galrevo.yizhen.model;

import java.util.List;

public class YizhenRepProgressBean {

	public int id;

	public String testtime;

	public List<PicsInfoBean> picsInfo;

	public String createtime;
	
}
