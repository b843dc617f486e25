/*
 * Flattens a report into one row: type, id, times, hospital name, and one picture's thumbnail,
 * picture and info strings.
 */
package com.galrevo.yizhen.model;

public class YizhenTableRep {
	
	public int type;

	public String testtime;

	public String pic;

	public int id;

	public String hosname;

	public String createtime;

	public String picinfo;

	public String picthumb;
	
}
