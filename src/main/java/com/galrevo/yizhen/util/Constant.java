/*
 * Size limits for images and avatars, plus a share address; 4096 caps both the width and the
 * height of full-size images.
 */
package com.galrevo.yizhen.util;

public class Constant {


	// 原图显示的最大宽度和高度
	public static final int LTRIMAGE_MAX_WIDTH = 4096;
	public static final int LTRIMAGE_MAX_HEIGHT = 4096;

	public static final int AVATAR_WIDTH = 96;
	public static final int AVATAR_HEIGHT = 96;

	public static final int ZHUANLAN_IMAGE_WIDTH = 48;
	public static final int ZHUANLAN_IMAGE__HEIGHT = 48;
	public static final String SHARE_APP_URL="http://www.product.example";
}
