package com.galrevo.yizhen.client.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户资料（GET v2/user/jid/{jid} 等的返回），放进 Bundle 的 "person" 传给聊天和资料页。
 */
public class JidInfos implements Serializable {
	public String jid;
	/** 用户名 */
	public String username;
	public String nickname;
	/** 头像文件名，经 APIManager.getAvatarURL 转成地址 */
	public String picture;
	public String uid;
	/** 0 男, 1 女 */
	public int gender;
	public int age;
	/** 所在城市 */
	public String address;
	/** 个性签名 */
	public String introduction;
	public String email;
	public String tel;
	public String yizhenId;
	/** 0 已绑定微信, 1 未绑定 */
	public int hasBindWechat;
	/** 与本人的相似度 0..100 */
	public int similarity;
	/** 与本人的距离，附近的人按它排序 */
	public int distance;
	/** 本地记录的好友关系，取值见 xmpp.Constants（ISFRIEND..SUBSCRIBED） */
	public int friendStatus;
	/** 正在用的药 */
	public List<MedicineInfo> medicineInfo = new ArrayList<MedicineInfo>();
	/** 当前疾病 */
	public List<DisHistoryItem> disCurrentInfo = new ArrayList<DisHistoryItem>();
	/** 0 所有人可见, 1 好友可见, 2 仅自己 */
	public int medicinePrivacySetting;
	/** 0 所有人可见, 1 好友可见, 2 仅自己 */
	public int diseasePrivacySetting;
	/** 化验单结果：0 所有人可见, 1 好友可见, 2 仅自己 */
	public int ltrPrivacySetting;

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setYizhenId(String yizhenId) {
		this.yizhenId = yizhenId;
	}

	public void setHasBindWechat(int hasBindWechat) {
		this.hasBindWechat = hasBindWechat;
	}

	public int getSimilarity() {
		return similarity;
	}

	public void setSimilarity(int similarity) {
		this.similarity = similarity;
	}

	public int getDistance() {
		return distance;
	}

	public int getFriendStatus() {
		return friendStatus;
	}

	public void setFriendStatus(int friendStatus) {
		this.friendStatus = friendStatus;
	}

	public void setMedicineInfo(List<MedicineInfo> medicineInfo) {
		this.medicineInfo = medicineInfo;
	}

	public void setDisCurrentInfo(List<DisHistoryItem> disCurrentInfo) {
		this.disCurrentInfo = disCurrentInfo;
	}

	public void setMedicinePrivacySetting(int medicinePrivacySetting) {
		this.medicinePrivacySetting = medicinePrivacySetting;
	}

	public void setDiseasePrivacySetting(int diseasePrivacySetting) {
		this.diseasePrivacySetting = diseasePrivacySetting;
	}

	public void setLtrPrivacySetting(int ltrPrivacySetting) {
		this.ltrPrivacySetting = ltrPrivacySetting;
	}
}
