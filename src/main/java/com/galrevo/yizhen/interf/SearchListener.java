/*
 * Callback pair for starting and cancelling a search, neither taking arguments.
 */
package com.galrevo.yizhen.interf;

public interface SearchListener {
	void search();
	void cancel();
}
