/*
 * Single-method callback interface with no arguments and no return value.
 */
package com.galrevo.yizhen.interf;

/**
 * 二级页面传递最新帐号数据
 */
public interface LoginRefreshListerner {
	public void loginRefresh();
}
