/*
 * Callback reporting a chosen face by index, special flag and key.
 */
package com.galrevo.yizhen.interf;

/**
 * 表情选中事件
 * 
 */
public interface FaceSelectListener {
	public void onFaceSelect(int selectIndex, boolean isSpecial, String key);
	
}
