package com.galrevo.yizhen.client.entity;

import java.util.Date;

/**
 * 聊天记录中的一条消息：文字或图片，来自对方或自己。
 */
public class ChatEntity {
	/**
	 * True for a message written on this device and not yet confirmed by the server; such rows
	 * are dropped when the server's list is reloaded.
	 */
	public boolean isTransient;
	private boolean comeMsg;
	private String content;
	private Date sendTime;
	private String imgPath;

	/**
	 * True when the message comes from the other side (assistant or doctor), false when the user
	 * sent it.
	 */
	public boolean isComeMsg() {
		return comeMsg;
	}

	public void setComeMsg(boolean comeMsg) {
		this.comeMsg = comeMsg;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	/**
	 * A picture message keeps either a URL (starting with http) or a local file path here.
	 */
	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
}
