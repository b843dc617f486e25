/*
 * Stand-in for the Umeng push SDK (no Umeng service exists here): a pushed message. custom holds the
 * message's custom payload (a JSON string in this app).
 */
package com.umeng.message.entity;

public class UMessage {

	public String custom;
}
