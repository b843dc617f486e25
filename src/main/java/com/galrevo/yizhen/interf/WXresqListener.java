/*
 * Single no-argument callback interface whose one method is bindWX.
 */
package com.galrevo.yizhen.interf;

/**
 * 微信回调监听
 *
 */
public interface WXresqListener {
	public void bindWX();
}
