package com.galrevo.yizhen.client.entity;

/**
 * @Description: 化验单卡片上的一个指标值（ind/curvelist 中 values 的各个 block 里的元素）
 */
public class IIDEntity {
	/**
	 * id is the stored value's record, iid the indicator it belongs to.
	 */
	public int id;
	public int iid;
	public String showname;
	/**
	 * Kept as text: it is parsed as a number when shown, and the edit dialog writes back what the
	 * user typed.
	 */
	public String value;
	public String unit;
	/**
	 * 0 means the value is "<" value, 2 means ">" value, anything else an exact value.
	 */
	public int direction;
	/**
	 * 1 is a qualitative (阴/阳) indicator.
	 */
	public int type;
	/**
	 * Non-zero means the value is shown in scientific notation.
	 */
	public int calmethod;
	/**
	 * 1 high, 2 low, 3 positive, 4 negative.
	 */
	public int result;

	public int getId() {
		return id;
	}

	public int getIid() {
		return iid;
	}

	public String getShowname() {
		return showname;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * A missing unit reads as empty text, so it can be appended to the value.
	 */
	public String getUnit() {
		return unit == null ? "" : unit;
	}

	public int getDirection() {
		return direction;
	}
}
