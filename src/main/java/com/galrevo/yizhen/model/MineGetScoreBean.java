/*
 * Holds a result string and score tasks split into daily entries, which carry a total amount, and
 * unlimited entries, which carry only a done amount and score.
 */
package com.galrevo.yizhen.model;

import java.util.List;

public class MineGetScoreBean {
	public String res;
	public ScoreData data;
	
	public class ScoreData{
		public List<DailyBean> daily;
		public List<UnlimitBean> unlimited;
	}
	
	public class DailyBean{
		public String name;
		public int doneAmount;
		public int totalAmount;
		public int score;
	}
	
	public class UnlimitBean{
		public String name;
		public int doneAmount;
		public int score;
	}
}
