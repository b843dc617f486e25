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
