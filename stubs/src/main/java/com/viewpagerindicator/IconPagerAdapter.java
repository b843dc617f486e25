/*
 * Small working replacement for ViewPagerIndicator's IconPagerAdapter (not served by any registry):
 * a pager adapter that also gives an icon for each page.
 */
package com.viewpagerindicator;

public interface IconPagerAdapter {

	/** The drawable resource of the page's icon. */
	int getIconResId(int index);

	/** The number of pages. */
	int getCount();
}
