/*
 * Callback receiving an int volume level together with a byte array.
 */
package com.galrevo.yizhen.interf;

/**
 * 音量大小变化监听
 * 
 */
public interface VolumnListener {
	public void playVolumn(int volumn,byte[] msg);
}
