/*
 * Static steps that fill a ChartData from a CurveInd for plotting. getDateArrayACE must run first:
 * it builds seven x ticks that end the month after the latest test, spaced by the static month
 * field divided by six. getValueArrayByX then keeps only the tests inside that tick range and
 * turns them into points. getYAxisACE reads those points to size a linear y axis, or switches to a
 * fixed 0 to 4 scale or a power-of-ten scale. initMedColor gives each medicine a legend icon by
 * its index, and the point icons reuse that index.
 */
package com.galrevo.yizhen.myltr.chart;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.entity.cruveind.CurveInd;
import com.galrevo.yizhen.client.entity.cruveind.IND;
import com.galrevo.yizhen.client.entity.cruveind.Value;

import java.util.ArrayList;
import java.util.List;

public class ChartHelper {
	/**
	 * Also caps the medicine count, since each icon table has ten entries.
	 */
	private static final int MAX_XAXIS = 10;
	public static int month;
	private static final int MAX_YAXIS = 6;

	/**
	 * Index p gives the same shape in every table, alternating filled and empty; black is used for
	 * the legend, blue for normal points and red for abnormal ones.
	 */
	private static int[] res_black = { R.drawable.square_black, R.drawable.square_empty_black,
			R.drawable.circle_black, R.drawable.circle_empty_black, R.drawable.triangle_black,
			R.drawable.triangle_empty_black, R.drawable.pentagon_black, R.drawable.pentagon_empty_black,
			R.drawable.octagonal_black, R.drawable.octagonal_empty_black
	};
	private static int[] res_blue = {R.drawable.square_blue,R.drawable.square_empty_blue,
			R.drawable.circle_blue,R.drawable.circle_empty_blue,
			R.drawable.triangle_blue,R.drawable.triangle_empty_blue,
			R.drawable.pentagon_blue,R.drawable.pentagon_empty_blue,
			R.drawable.octagonal_blue,R.drawable.octagonal_empty_blue};

	private static int[] res_red = {R.drawable.square_red,R.drawable.square_empty_red,
			R.drawable.circle_red,R.drawable.circle_empty_red,
			R.drawable.triangle_red,R.drawable.triangle_empty_red,
			R.drawable.pentagon_red,R.drawable.pentagon_empty_red,
			R.drawable.octagonal_red,R.drawable.octagonal_empty_red};

	public static boolean initMedColor(CurveInd inds) {//返回是否可以继续
		if(inds.mhlist.length>MAX_XAXIS) {
			return false;
		}else {
			for(int i=0;i<inds.mhlist.length;i++) {
				inds.mhlist[i].resId = res_black[i];
			}
			return true;
		}
	}

	/**
	 * Counts months from 1900, so consecutive months differ by 1 even across a year boundary: Dec
	 * 1999 gives 1200 and Jan 2000 gives 1201.
	 */
	private static int dateToInt(int y,int m) {
		return (y-1900)*12 + m;
	}

	public static void getDateArrayACE(ChartData chart,CurveInd inds) {
		String maxt = inds.ind[inds.ind.length-1].testtime;
		int m = Integer.parseInt(maxt.substring(5,7))+1;
		int y = Integer.parseInt(maxt.substring(0,4));
		if(m>12) {
			y++;
		}

		int[] tm = new int[7];
		int i;
		for(i=0;i<tm.length;i++) {
			// Adding 35 is -1 modulo 12, so with the trailing +1 the last tick equals m, and
			// earlier ticks step back month/6 months each; with month=6 and a latest test in
			// 2015-11, the ticks are 6 through 12.
			tm[i] = ((m-(tm.length-1-i)*ChartHelper.month/6+35)%12)+1;
		}
		int ty = y;
		chart.xaxis = new String[7];
		chart.xdate = new double[7];
		// A tick whose month is smaller than the previous one starts a new year, so it is labelled
		// "year-month".
		for(i=tm.length-1;i>0;i--) {
			if(tm[i]<tm[i-1]) {
				chart.xaxis[i] = ty+"-"+tm[i];
				ty --;
			}else {
				chart.xaxis[i] = ""+tm[i];
			}
		}
		chart.xaxis[0]= ""+tm[0];
		// With the 2015 example, xdate becomes 1386 to 1392.
		for(i=6;i>=0;i--) {
			chart.xdate[i] = dateToInt(y,tm[i]);
			if(i>0) {
				if(tm[i]<tm[i-1]) {
					y--;//从后向前计算，所以正好计算点i的日期
				}
			}
		}
	}

	public static void getValueArrayByX( ChartData chartData,CurveInd inds) {//通过时间计算X坐标
		List<ChartValue> values = new ArrayList<ChartValue>();
		IND maxIND = null;
		int maxDate = 0;
		ChartValue value;
		for(IND ind : inds.ind) {		
			if(ind.testtime.equals(""))
				continue;
			int y = Integer.parseInt(ind.testtime.substring(0,4));
			int m = Integer.parseInt(ind.testtime.substring(5,7));
			int tx = dateToInt(y,m);
			//选出正好覆盖这七个月份的chart值
			if(tx < chartData.xdate[0] || tx > chartData.xdate[chartData.xdate.length-1] ) {
				continue;
			}
			// A strict comparison keeps the first test found in the latest month.
			if(maxDate < tx) {
				maxIND = ind;
				maxDate = tx;
			}

			value = new ChartValue();
			value.valueX = tx;
			value.isNormal = ind.value.isnormal == 0;
			value.valueY = Double.parseDouble(ind.value.value);
			value.resId = new int[ind.medlist.length];
			// Each medicine gets its legend index in a colour that follows the point's normal
			// flag, or -1 when it is not in mhlist.
			for(int j=0;j<ind.medlist.length;j++) {
				value.resId[j] = -1;
				for(int p =0;p< inds.mhlist.length;p++) {
					if(inds.mhlist[p].medicinename.equals(ind.medlist[j])) {
						value.resId[j] = value.isNormal?res_blue[p]:res_red[p];
						break;
					}
				}
			}
			values.add(value);
		}
		if(maxIND!=null) {
			chartData.yreflow = Double.parseDouble(maxIND.value.lowerlimit);
			// This also catches a negative lower limit, so yreflow is then 0.1 while yrefdir still
			// reads the raw value.
			if(chartData.yreflow - 0 < 0.00001) {
				chartData.yreflow = 0.1;
			}
			chartData.yrefhigh = Double.parseDouble(maxIND.value.upperlimit);
			if(Double.parseDouble(maxIND.value.lowerlimit)<0) {
				chartData.yrefdir = 1;
			}else if(chartData.yrefhigh<0){
				chartData.yrefdir = 2;
			}else {
				chartData.yrefdir = 0;
			}
		}

		chartData.values = values.toArray(new ChartValue[values.size()]);
	}
	
	public static void getYAxisACE(ChartData chartData,CurveInd inds) {
		YAxis[] ret = new YAxis[MAX_YAXIS];
		
		// Sentinel so the first point becomes the maximum; with no points it stays at this value.
		chartData.ymax = -1000000000;
		
		// The last test's Value picks the mode; in the fixed 0 to 4 mode, yaxis is left unset.
		Value lastValue = inds.ind[inds.ind.length-1].value;
		if("1".equals(lastValue.type)) {//阴阳性
			chartData.yaxisIsYinyang = true;
			chartData.ymax = 4;
			chartData.ymin = 0;
			chartData.yrefhigh = 2;
			chartData.yreflow = 0;
			chartData.yrefdir = 0;
		}else if(lastValue.calmethod.equals("1")) {
			chartData.yaxisIsScientfic = true;
			for(int i=0;i<MAX_YAXIS;i++) {
				// Ticks are 1E1, 1E3, up to 1E11.
				ret[i] = new YAxis(2*i+1);
			}
			chartData.yaxis = ret;
			chartData.ymax = chartData.yaxis[chartData.yaxis.length-1].value;
			chartData.ymin = chartData.yaxis[0].value;
		}else {
			chartData.yaxisIsScientfic = false;
			chartData.ymin = 0;
			for(ChartValue value : chartData.values) {
				double v = value.valueY;
				if(v > chartData.ymax) {
					chartData.ymax = v;
				}
			}
			
			String tests = ""+chartData.ymax;
			// Catches a maximum that prints as "0.0", which becomes 0.1 instead of being scaled.
			if(tests.charAt(tests.length()-1)=='0' && ((int)chartData.ymax)==0) {
				chartData.ymax=0.1;
			}else {		
				chartData.ymax*=1.1;
			}
			chartData.ymax = Math.max(chartData.ymax, Double.parseDouble(lastValue.lowerlimit)*1.5);//参考上下限*1.5
			chartData.ymax = Math.max(chartData.ymax, Double.parseDouble(lastValue.upperlimit)*1.5);
			
			if(chartData.ymax<=0) {
				chartData.ymax = 0.1;
			}
			float temp = 1.0f;
			// Example: max 0.8 with limits 0.1 and 0.5 gives 0.88, scaled to 8.8, rounded to 10
			// and scaled back to 1.0, so the ticks are 0 to 1.0 in steps of 0.2.
			while(chartData.ymax<1) {//放大到不小于1后再取整
				temp*=10;
				chartData.ymax *=10;
			}			
			
			//取整到5的倍数
			chartData.ymax = ((int)(chartData.ymax/5.0)+1)*5;
			chartData.ymax /= temp;
			double offset = ((chartData.ymax - chartData.ymin)/5.0);
			
			for(int i=0;i<MAX_YAXIS;i++) {
				ret[i] = new YAxis(i*offset + chartData.ymin);				
			}
			
			chartData.yaxis = ret;
		}
	}

}
