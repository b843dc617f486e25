/*
 * Recorder contract: prepare, start, stop, read amplitude and path, delete old file.
 */
package com.galrevo.yizhen.view;

public interface RecordStrategy
{
	void ready();
	void start();
	void stop();
	
	double getAmplitude();
	String getFilePath();
	
	void deleteOldFile();
}
