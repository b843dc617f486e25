/*
 * Holds a result string and a health profile: description, birthday, sex, height, weight, a BMI
 * string, and name/value entries for symptoms, diseases, abnormal years, gestation and treatment.
 * Current symptoms, current, gene and history diseases come as lists, and the others as single
 * objects.
 */
package com.galrevo.yizhen.model;

import java.util.List;

public class YizhenZhusuBean {

	public String res;

	public ZhusuBean data;

	public class ZhusuBean {

		public String descr;

		public String birthday;

		public String sex;

		public int height;

		public int weight;

		/**
		 * BMI is held as a string and is not computed here from height and weight.
		 */
		public String BMI;

		public List<CurSym> curSym;

		public FamilyDis familyDis;

		public AbnormalYear abnormalYears;

		public List<CurDis> curDis;

		public List<GeneDis> geneDis;

		public List<HisDis> hisDis;

		public Gestation gestation;

		public Treatment treatment;

	}

	public class CurSym {
		public String name;
		public int value;
	}

	public class FamilyDis {
		public String name;
		public int value;
	}

	/**
	 * Of the entry types, only this one carries a long id beside its name and value.
	 */
	public class AbnormalYear {
		public long id;
		public String name;
		public int value;
	}

	public class CurDis {
		public String name;
		/**
		 * Unlike the int values of the other entry types, this Integer can be null when no value
		 * is set.
		 */
		public Integer value;
	}

	public class GeneDis {
		public String name;
		public int value;
	}

	public class HisDis {
		public String name;
		public int value;
	}

	public class Gestation {
		public String name;
		public int value;
	}

	public class Treatment {
		public String name;
		public int value;
	}

}
