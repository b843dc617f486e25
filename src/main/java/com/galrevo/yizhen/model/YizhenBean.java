/*
 * Holds a result string and home data: three strings named ltr, news and chat, lists of current
 * symptoms and medicines, and medicine and task alert flags.
 */
package com.galrevo.yizhen.model;

import java.util.List;

public class YizhenBean {

	public String res;
	public YizhenData data;

	public class YizhenData {

		public String ltr;

		public String news;

		public String chat;

		public List<String> curSym;

		public List<String> curMed;

		public boolean hasMedicineAlert;

		public boolean hasTaskAlert;

	}
}
