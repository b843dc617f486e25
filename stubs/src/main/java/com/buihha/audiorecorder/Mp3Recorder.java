/*
 * Stand-in for the buihha MP3 recorder (there is no microphone here): startRecording() creates the
 * output file and stopRecording() fills it with silent MP3 frames for the time that passed, so the
 * callers find a playable, silent clip of the right length where they expect one. The volume
 * listener is told about silent buffers while recording.
 */
package com.buihha.audiorecorder;

import android.os.Handler;
import android.os.Looper;

import com.galrevo.yizhen.interf.VolumnListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Mp3Recorder {

	/** MPEG-1 Layer III, 32 kbit/s, 44.1 kHz, mono, no CRC: 104-byte frames of 1152 samples. */
	private static final byte[] FRAME_HEADER = { (byte) 0xFF, (byte) 0xFB, (byte) 0x10, (byte) 0xC0 };
	private static final int FRAME_LENGTH = 104;
	private static final double FRAME_MILLIS = 1152 * 1000.0 / 44100;
	private static final int BUFFER_SIZE = 1600;
	private static final long VOLUME_INTERVAL = 100;

	private final VolumnListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mOutputFile;
	private long mStartTime;
	private boolean mRecording;

	private final Runnable mVolumeTick = new Runnable() {
		@Override
		public void run() {
			if (!mRecording) {
				return;
			}
			if (mListener != null) {
				mListener.playVolumn(BUFFER_SIZE, new byte[BUFFER_SIZE]);
			}
			mHandler.postDelayed(this, VOLUME_INTERVAL);
		}
	};

	public Mp3Recorder(VolumnListener listener) {
		mListener = listener;
	}

	public void setOutputFile(String path) {
		mOutputFile = path;
	}

	public void startRecording() throws IOException {
		if (mRecording) {
			return;
		}
		if (mOutputFile == null) {
			throw new IOException("no output file set");
		}
		new FileOutputStream(mOutputFile).close();
		mStartTime = System.currentTimeMillis();
		mRecording = true;
		mHandler.postDelayed(mVolumeTick, VOLUME_INTERVAL);
	}

	public void stopRecording() throws IOException {
		if (!mRecording) {
			return;
		}
		mRecording = false;
		mHandler.removeCallbacks(mVolumeTick);
		long elapsed = System.currentTimeMillis() - mStartTime;
		int frames = Math.max(1, (int) Math.ceil(elapsed / FRAME_MILLIS));
		byte[] frame = new byte[FRAME_LENGTH];
		System.arraycopy(FRAME_HEADER, 0, frame, 0, FRAME_HEADER.length);
		OutputStream out = new FileOutputStream(mOutputFile, true);
		try {
			for (int i = 0; i < frames; i++) {
				out.write(frame);
			}
		} finally {
			out.close();
		}
	}
}
