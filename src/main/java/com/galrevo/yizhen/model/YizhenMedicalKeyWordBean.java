/*
 * Holds a result string and a list of medical keywords, each with id, name, and public and default
 * flags.
 */
package com.galrevo.yizhen.model;

import java.util.List;

public class YizhenMedicalKeyWordBean {

	public String res;

	public List<YizhenMedInfo> data;

	public class YizhenMedInfo {

		public int id;

		public String name;

		public boolean isPublic;

		public boolean isDefault;
	}
}
