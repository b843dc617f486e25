/*
 * Carries a result string and a list of matched hospitals, each an id and a name.
 */
package com.galrevo.yizhen.model;

import java.util.List;

public class HospBean {
	public String res;
	public List<HospItem> matchedHospitals;
	
	public class HospItem{
		public int id;
		public String hosname;
	}
}
