/*
 * Holds a result string, the remaining score and a list of score history entries, each with a
 * time, description and score.
 */
package com.galrevo.yizhen.model;

import java.util.List;

public class MineScroseHistoryItemBean {
	public String res;
	public ScoresHistoryData data;
	
	public class ScoresHistoryData{
		public int leftScore;
		public List<ScoreHistoryItem> scores;
	}
	
	public class ScoreHistoryItem{
		public String createTime;
		public String desc;
		public int score;
	}
}
