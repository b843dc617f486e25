package com.galrevo.yizhen.interf;

/**
 * 扩展表情刷新监听
 * 
 */
public interface ChangePicListener {
	/**
	 * 传递监听
	 */
	public void changeMsg();
}
