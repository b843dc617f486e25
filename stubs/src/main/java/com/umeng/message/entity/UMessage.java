/*
 * Stand-in for the Umeng push SDK (no Umeng service exists here): a pushed message. custom holds the
 * message's custom payload (a JSON string in this app); title and text are what a notification
 * message shows.
 */
package com.umeng.message.entity;

public class UMessage {

	public String custom;
	public String title;
	public String text;
}
