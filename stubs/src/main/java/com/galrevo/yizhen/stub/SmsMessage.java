package com.galrevo.yizhen.stub;

/** A text message the stand-in "sent": kept in its outbox for tests to read. */
public class SmsMessage {

	public final String phone;
	public final String code;
	public final String text;
	public final long time;

	SmsMessage(String phone, String code, String text) {
		this.phone = phone;
		this.code = code;
		this.text = text;
		this.time = System.currentTimeMillis();
	}

	@Override
	public String toString() {
		return phone + ": " + text;
	}
}
