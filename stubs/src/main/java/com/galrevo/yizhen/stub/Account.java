package com.galrevo.yizhen.stub;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A user of the stand-in backend, as stored by sign-up (v3/common/regist) and changed by later
 * calls. Tests read these fields to check what the app stored.
 */
public class Account {

	/** Made up at sign-up: a number, sent to the app as a string. */
	public final String uid;
	public final long createTime;
	public String phone;
	/** The app's login also takes an email (loginName "手机号/邮箱"); none is set by sign-up. */
	public String email;
	public String password;
	public String nickname;
	/** URL of the avatar image, as the app posted it (often an image uploaded to this server). */
	public String avatar;
	public int score;
	/** Names of the medicines taken now (home tab "curMed"). */
	public final List<String> currentMedicines = new ArrayList<String>();
	/** Names of the current symptoms (home tab "curSym"). */
	public final List<String> currentSymptoms = new ArrayList<String>();
	/** Ids of collected topics and news. */
	public final Set<Integer> collectedTopics = new LinkedHashSet<Integer>();
	public final Set<Integer> collectedNews = new LinkedHashSet<Integer>();
	/** Umeng device ids of the older unm/create; unm/remove (logout) takes them away. */
	public final Set<String> umengDevices = new LinkedHashSet<String>();
	/** Getui client id registered by v3/common/push/on (null when none), and its deviceType. */
	public String pushCid;
	public String pushDeviceType;
	/** "0" male, "1" female (v2/user/generalInfo, v3/personal/edit/gender); null when not set. */
	public String gender;
	/** Last location sent by v2/user/generalInfo (latitude, longitude); null when none. */
	public Double latitude;
	public Double longitude;
	/** "yyyy-M-d" as the app posts it (v3/personal/edit/birthday); null when not set. */
	public String birthday;
	/** Value of the chosen second-level area (v3/personal/edit/area, v3/common/areas). */
	public String areaId;
	/** The points got and spent, oldest first (v3/personal/score/history); see addScore. */
	public final List<ScoreRecord> scoreHistory = new ArrayList<ScoreRecord>();

	/** One change of the points: when, why and how many (negative when spent). */
	public static class ScoreRecord {
		public final long time;
		public final String desc;
		public final int score;

		public ScoreRecord(long time, String desc, int score) {
			this.time = time;
			this.desc = desc;
			this.score = score;
		}
	}

	/** Adds (or, when negative, takes) points with the reason shown in the history. */
	public synchronized void addScore(int points, String desc) {
		scoreHistory.add(new ScoreRecord(System.currentTimeMillis(), desc, points));
		score += points;
	}
	/** Health profile (v3/personal/edit/height|weight): cm and kg, 0 when not set. */
	public int height;
	public int weight;

	public Account(String uid, String phone, String password) {
		this.uid = uid;
		this.phone = phone;
		this.password = password;
		this.createTime = System.currentTimeMillis();
	}

	/** The complete-personal-info task: a nickname and an avatar are set. */
	public boolean isInfoComplete() {
		return nickname != null && nickname.trim().length() > 0 && avatar != null
				&& avatar.trim().length() > 0;
	}

	@Override
	public String toString() {
		return "Account[uid=" + uid + ", phone=" + phone + ", nickname=" + nickname + "]";
	}
}
