/*
 * Holds one y tick's value and its label, shortened to at most about six characters or written as
 * a power of ten.
 */
package com.galrevo.yizhen.myltr.chart;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class YAxis {	
	private static NumberFormat formatter = new DecimalFormat("0.##E0");  
	private static int MAX_LEN = 6;
	
	private String getShowValue(double value) {
		String ret = ""+value;
		// "12345.67" becomes "12345", while 1234567.0 goes through the formatter as "1.23E6" and a
		// "+" is added to give "1.23E+6".
		if(ret.length()>MAX_LEN) {			
			int index = ret.indexOf('.');
			if(index == MAX_LEN-1) {
				ret = ret.substring(0,index);
			}else if(index <0 || index > MAX_LEN-1 || ret.indexOf('E')>=0){				
				ret = formatter.format(value); 				
				int index2 = ret.indexOf('E');
				if(index2>0 && (index2+1)< ret.length()) {
					if(ret.charAt(index2+1)!='-') {
						ret = ret.substring(0,index2+1)+"+"+ret.substring(index2+1);
					}					
				}
			}else {								
				// "0.6000000000000001" is cut to "0.600" and then trimmed to "0.6".
				ret = ret.substring(0,MAX_LEN-1);
				while(ret.charAt(ret.length()-1)=='0') {
					ret = ret.substring(0,ret.length()-1);
				}
				if(ret.charAt(ret.length()-1)=='.') {
					ret = ret.substring(0,ret.length()-1);
				}
			}
		}
		return ret;
	}

	public YAxis(double v) {
		value = v;
		intValue = (int)v;
		valuestr = getShowValue(v);
	}

	/**
	 * Builds the tick 10^exp with the label "1E"+exp.
	 */
	public YAxis(int exp) {
		this.exp = ""+exp;
		base = "10";
		num = "1";
		valuestr = "1E"+exp;
		value = 1.0;
		for(int i=0;i<exp;i++) {
			value *=10;
		}
		intValue = (int)value;
	}
	public double value;
	public int intValue;
	public String valuestr;
	
	public String num;
	public String base;
	public String exp;	
}
