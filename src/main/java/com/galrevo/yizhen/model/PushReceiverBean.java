/*
 * Describes a pushed message by an int type, a text and an amount, and toString prints all three.
 */
package com.galrevo.yizhen.model;

public class PushReceiverBean {

	public int type;

	public String message;

	public int amount;

	@Override
	public String toString() {
		return "PushReceiverBean [type=" + type + ", message=" + message
				+ ", amount=" + amount + "]";
	}
	
	
}
