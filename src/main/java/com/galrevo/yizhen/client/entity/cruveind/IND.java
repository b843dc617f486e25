package com.galrevo.yizhen.client.entity.cruveind;

/**
 * One test of the indicator in a curve: its date, value and the medicines taken then.
 */
public class IND 
{
	/**
	 * "yyyy-MM-dd"; an empty string is a test without a date.
	 */
	public String   testtime;
	public Value    value;
	/**
	 * Names of the medicines taken at the test date, matched against CurveInd.mhlist by name.
	 */
	public String[] medlist;
}
