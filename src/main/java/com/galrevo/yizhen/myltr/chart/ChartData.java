/*
 * Holds one chart's computed state: points, x tick labels and month indices, y ticks, y range and
 * reference band.
 */
package com.galrevo.yizhen.myltr.chart;

public class ChartData {
	public ChartValue[] values;
	public String[] xaxis;
	public double[] xdate;

	
	public YAxis[] yaxis;
	
	public boolean yaxisIsScientfic = false;
	public boolean yaxisIsYinyang = false;
	
	public int yrefdir;	
	public double yrefhigh;	
	public double yreflow;
	
	public double ymax;
	public double ymin;
}
