package com.galrevo.yizhen.myltr.chart;

/**
 * One point: month index, value, normal flag and per-medicine icons.
 */
public class ChartValue {
	public double valueX;
	public double valueY;
	public boolean isNormal;
	public int[] resId;//每个药物对应的图标
}
