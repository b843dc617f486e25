/*
 * Single no-argument callback through which a position result is signalled.
 */
package com.galrevo.yizhen.interf;

public interface PositionListener {
	public void positionResult();
}
