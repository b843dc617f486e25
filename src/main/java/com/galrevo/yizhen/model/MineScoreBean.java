/*
 * Holds a result string and score stats: total, ranking, current and next level names, and max and
 * min score.
 */
package com.galrevo.yizhen.model;

public class MineScoreBean {
	public String res;
	public ScoreStatData data;
	
	public class ScoreStatData{
		public int totalScore;
		public String currentLevel;
		public String nextLevel;
		public int ranking;
		public int maxScore;
		public int minScore;
	}
}
