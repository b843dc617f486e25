/*
 * Joins Volley's String success listener and its error listener into one type, so a single object
 * can receive both outcomes.
 */
package com.galrevo.yizhen.tools;

import com.android.volley.Response;

public interface RequestCallBack extends Response.Listener<String>, Response.ErrorListener {

}
