/*
 * One map entry: id, symptom name and value, all kept as strings.
 */
package com.galrevo.yizhen.client.entity;

public class ZhusuItemDetails {
	public String id;
	public String symptomname;
	public String value;
}
