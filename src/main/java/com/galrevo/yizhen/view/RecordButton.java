/*
 * Press-and-hold voice recording button. A press starts an MP3 recorder writing to the path from
 * setSavePath and shows a centred indicator dialog. Dragging up more than 50 px arms cancel. On
 * release the button either deletes the file or, if the press lasted at least one second, reports
 * the path and whole seconds to OnFinishedRecordListener. The button is handed to the recorder as
 * its VolumnListener, and playVolumn maps loudness to one of five indicator images through a
 * handler. setSavePath and setactivityContext must both be called before the first press.
 */
package com.galrevo.yizhen.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.interf.VolumnListener;
import com.galrevo.yizhen.xmpp.Constants;
import com.buihha.audiorecorder.Mp3Recorder;

import java.io.File;

@SuppressLint("NewApi")
public class RecordButton extends Button implements VolumnListener{

	public static final int MAX_TIME = 60; // 最长录制时间，单位秒
	private static final int MIN_INTERVAL_TIME = 1000;// 录音的最短时间
	private Handler volumeHandler;

	private String mFileName = null;
	private OnFinishedRecordListener finishedListener;

	private Dialog mRecordDialog;
	private Dialog recordIndicator;
	/**
	 * The image is static so the static handler can reach it; it points at the image of the most
	 * recently opened indicator.
	 */
	private static ImageView view;
	private static int[] res = { R.drawable.voice2_1, R.drawable.voice2_2,
			R.drawable.voice2_3, R.drawable.voice2_4, R.drawable.voice2_5 };

	private long startTime;
	private boolean isCanceled=false;
	private boolean recordFailed=false;
	private float downY;
	private Context context;
	private Activity activity;
	Object mLock = new Object();

	public void setSavePath(String path) {
		mFileName = path;
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		finishedListener = listener;
	}

	public RecordButton(Context context) {
		super(context);
		init(context);
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context=context;
		volumeHandler = new ShowVolumeHandler();
	}

	/**
	 * msg.what is the index into res, from 0 to 4, as chosen by playVolumn.
	 */
	static class ShowVolumeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			view.setImageResource(res[msg.what]);
		}
	}
	public void setactivityContext(Activity activity) {
		this.activity=activity;
	
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a save path the button ignores touches and returns false.
		if (mFileName != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				initDialogAndStartRecord();
				break;
			case MotionEvent.ACTION_UP:
				if(isCanceled){
					cancelRecord();
				}else{
					finishRecord();}
				isCanceled=false;
				break;
			case MotionEvent.ACTION_CANCEL:
				cancelRecord();
				break;
			case MotionEvent.ACTION_MOVE:
				float moveY = event.getY();
				// Cancel uses hysteresis: rising more than 50 px arms it, coming back within 20 px
				// disarms it, and between 20 and 50 px the last state stays. With a press at
				// y=300, moving to 240 arms cancel, moving to 270 keeps it, and moving to 285
				// clears it.
				if(downY-moveY>50){
					isCanceled=true;
					view.setImageResource(R.drawable.voice_off);
				}
				if(downY-moveY<20){
					isCanceled=false;
				}
				break;
			}
			return true;
		}

		return false;
	}

	private void initDialogAndStartRecord() {
		startTime = System.currentTimeMillis();
		// The dialog is built on the activity from setactivityContext, so that must be set first.
		recordIndicator = new Dialog(activity, R.style.like_toast_dialog_style);
		view = new ImageView(getContext());
		view.setImageResource(R.drawable.voice2_1);
		recordIndicator.setContentView(view, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
		recordIndicator.setOnDismissListener(onDismiss);
		WindowManager.LayoutParams lp = recordIndicator.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		// Recording starts before the dialog shows. A failed start sets recordFailed, which
		// finishRecord checks.
		startRecording();
		recordIndicator.show();
	}

	private void finishRecord() {
		try {
			// This blocks the calling thread for 200 ms before the recorder is stopped.
			Thread.sleep(200);
			stopRecording();
			recordIndicator.dismiss();
			if (recordFailed) {
				new File(mFileName).delete();
				return;
			}
			// The duration is wall-clock time since the press. Under 1000 ms the file is dropped;
			// otherwise the seconds are truncated, so 2900 ms reports 2.
			long intervalTime = System.currentTimeMillis() - startTime;
			if (intervalTime < MIN_INTERVAL_TIME) {
				Toast.makeText(getContext(), "时间太短！", 0).show();
				File file = new File(mFileName);
				file.delete();//删除暂存文件
				return;
			} else {
				if (finishedListener != null)

				{
					String filePath=Constants.RECORD_ROOT_PATH;
					String fileName=filePath+"/"+System.currentTimeMillis() + ".mp3";
					fileName=fileName.replace(":", "");
					finishedListener.onFinishedRecord(mFileName,
							(int) (intervalTime / 1000));
					// The next recording goes to a new file, so this one stays while it is sent.
					mFileName = fileName;
				}
			}
		} catch (Exception e) {
			// Any exception ends the method without reporting or deleting anything.
			return;
		}

	}
	private void cancelRecord(){
		stopRecording();
		recordIndicator.dismiss();
		File file = new File(mFileName);
		file.delete();//删除暂存文件
	}

	/**
	 * Dismissing the dialog also stops recording. stopRecording nulls its fields, so a second call
	 * after finish or cancel does nothing.
	 */
	private DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {
		public void onDismiss(DialogInterface dialog) {
			stopRecording();
		}
	};

	static final int SAMPLE_RATE_IN_HZ = 8000;// 采样率  
	/**
	 * This is the minimum buffer for 8 kHz, default channel, 16-bit PCM, computed once when the
	 * class loads.
	 */
	static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,  
	    AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT); // 缓冲区字节大小  
	private ObtainDecibelThread thread;
	Mp3Recorder  recorder;
	protected byte[] mBuffer;  
	
	private void startRecording() {
		File file=new File(Constants.RECORD_ROOT_PATH);
		if(!file.exists()){
			file.mkdir();
		}
		recordFailed = false;
		try {
			// The button itself is passed in, since it implements VolumnListener.
			recorder = new Mp3Recorder (this);
			recorder.setOutputFile(mFileName);
			recorder.startRecording();
		} catch (Exception e) {
			e.printStackTrace();
			recordFailed = true;
			Toast.makeText(getContext(), "没有内存卡,请安装内存卡！", 0).show();
		}
	}

	private void stopRecording() {
		try {
			if (thread != null) {
				thread.exit();
				thread = null;
			}
			if (recorder != null) {
				recorder.stopRecording();
				recorder = null;
			}
		} catch (Exception e) {
			//ignore
		}

	}

	private class ObtainDecibelThread extends Thread {

		private volatile boolean running = true;

		public void exit() {
			running = false;
		}

		@Override
		public void run() {
			while (running) {
			}
		}
	}

	public interface OnFinishedRecordListener {
		public void onFinishedRecord(String audioPath, int time);
	}

	@Override
	public void playVolumn(int buffersize, byte[] buffer) {
	
		// This is skipped while cancel is armed, so the voice_off image set on move is not
		// overwritten.
		if(!isCanceled){
			long v = 0;  
			// 将 buffer 内容取出，进行平方和运算  
			for (int i = 0; i < buffer.length; i++) {  
			// The loop sums the squares of the signed bytes; each term is at most 128*128 = 16384.
			v += buffer[i] * buffer[i];  
			}  
			// 平方和除以数据总长度，得到音量大小。  
			float mean = v / (float) buffersize;  
			// The mean is truncated, divided by 100 and halved. A mean of 5000 gives 50, then 25,
			// which picks image 1; a mean under 200 gives 0 and sends nothing.
			float volume = Math.abs(((int)mean)/100)>>1;
			Log.e("+++++++++++++++++",volume+"");
					if (volume != 0) {
						if (volume < 10.0) {
							volumeHandler.sendEmptyMessage(0);
						} else if (volume < 40.0) {
							volumeHandler.sendEmptyMessage(1);
						} else if (volume < 60.0) {
							volumeHandler.sendEmptyMessage(2);
						} 
						else if (volume < 100.0) {
							volumeHandler.sendEmptyMessage(3);
						} else {
							volumeHandler.sendEmptyMessage(4);
						}
					}
		}
		
	}

}
