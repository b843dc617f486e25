/*
 * Describes one picture by thumbnail, full picture and info strings, and toString joins all three
 * into one readable line.
 */
package com.galrevo.yizhen.model;

public class PicsInfoBean {
	public String picthumb;

	public String pic;

	public String picinfo;

	@Override
	public String toString() {
		return "PicsInfoBean [pic=" + pic + ", picinfo=" + picinfo
				+ ", picthumb=" + picthumb + "]";
	}
	
}
