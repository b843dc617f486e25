/*
 * Small working replacement for the com.xfb.user.custom.view.pulltofresh library's swipe-menu
 * (not served by any registry): fills the menu of each row.
 */
package com.xfb.user.custom.view.pulltofresh.library.swipemenu;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
