package com.galrevo.yizhen.client.entity.cruveind;

/**
 * One medicine of a curve's medication list.
 */
public class MH 
{
	public String   medicinename;
	/**
	 * "yyyy-MM-dd" dates of the course.
	 */
	public String   start;
	public String   end;
	/**
	 * Greater than 0 while the medicine is still taken.
	 */
	public int      isuse;
	/**
	 * Icon drawn for this medicine on the chart; set by the app, not by the server.
	 */
	public int      resId;
}
