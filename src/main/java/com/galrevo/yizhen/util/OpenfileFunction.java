package com.galrevo.yizhen.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import com.galrevo.yizhen.R;

import java.io.File;
import java.util.Locale;

/**
 * Opens a chat file. Voice messages are played here, with the row's voice icon animated while
 * they play; any other file gets an ACTION_VIEW intent for the app that handles its type.
 */
public class OpenfileFunction {

	private static final String[] AUDIO_TYPES = { "mp3", "amr", "wav", "aac", "m4a", "ogg" };
	private static final int[] VOICE_FRAMES = { R.drawable.voice2_1,
			R.drawable.voice2_2, R.drawable.voice2_3, R.drawable.voice2_4,
			R.drawable.voice2_5 };
	private static final int FRAME_TIME = 200;

	private static MediaPlayer player;
	private static String playingPath;
	private static ImageView playingImg;
	private static Handler handler = new Handler(Looper.getMainLooper());
	private static int frame;

	private static Runnable animation = new Runnable() {
		@Override
		public void run() {
			if (playingImg != null) {
				playingImg.setImageResource(VOICE_FRAMES[frame % VOICE_FRAMES.length]);
				frame++;
				handler.postDelayed(this, FRAME_TIME);
			}
		}
	};

	/**
	 * Plays an audio file (a second tap on the one playing stops it) and returns null, or returns
	 * the intent that shows any other file. Returns null too, with a toast, when the file is not
	 * (yet) on the device. isSend tells whether the message was sent by this account; the icon
	 * of a sent message plays its frames in the same way.
	 */
	public static Intent openFile(String filePath, ImageView voiceImg,
			boolean isSend, Context context) {
		File file = new File(filePath);
		if (!file.exists() || file.length() == 0) {
			Toast.makeText(context, "文件正在下载，请稍后再试", Toast.LENGTH_SHORT).show();
			return null;
		}
		String ext = getExtension(file.getName());
		for (String type : AUDIO_TYPES) {
			if (type.equals(ext)) {
				playVoice(filePath, voiceImg, context);
				return null;
			}
		}
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), mime != null ? mime : "*/*");
		return intent;
	}

	private static void playVoice(String filePath, ImageView voiceImg,
			Context context) {
		boolean sameFile = filePath.equals(playingPath);
		stop();
		if (sameFile) {
			return;
		}
		try {
			player = new MediaPlayer();
			player.setDataSource(filePath);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stop();
				}
			});
			player.prepare();
			player.start();
			playingPath = filePath;
			playingImg = voiceImg;
			frame = 0;
			handler.post(animation);
		} catch (Exception e) {
			e.printStackTrace();
			stop();
			Toast.makeText(context, "无法播放该语音", Toast.LENGTH_SHORT).show();
		}
	}

	private static void stop() {
		handler.removeCallbacks(animation);
		if (playingImg != null) {
			playingImg.setImageResource(R.drawable.voice);
			playingImg = null;
		}
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException e) {
				// never started
			}
			player.release();
			player = null;
		}
		playingPath = null;
	}

	private static String getExtension(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
	}
}
