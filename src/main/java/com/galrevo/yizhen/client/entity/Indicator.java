package com.galrevo.yizhen.client.entity;

/**
 * @Description: 指标说明（ind/description 返回），含个人参考范围
 */
public class Indicator {
	public String showname;
	/**
	 * 英文或别名，可以为空
	 */
	public String ushowname;
	/**
	 * HTML text.
	 */
	public String description;
	/**
	 * Numeric text; an upper limit of -1 means there is none.
	 */
	public String upperlimit;
	public String lowerlimit;
	public String unit;
	/**
	 * 1 is a qualitative (阴/阳) indicator.
	 */
	public int type;

	public String getShowname() {
		return showname;
	}

	public String getUshowname() {
		return ushowname;
	}

	public String getDescription() {
		return description == null ? "" : description;
	}

	public String getUpperlimit() {
		return upperlimit;
	}

	public String getLowerlimit() {
		return lowerlimit;
	}

	public String getUnit() {
		return unit == null ? "" : unit;
	}
}
