/*
 * Runs a polled chat screen. onResume makes a fresh Timer and calls loadMoreData, which posts
 * "user/wechatand" with the last seen time. It merges the returned questions and their answers
 * into chatList and reschedules itself DELAY ms later on that same timer. onPause cancels the
 * timer, which ends the chain. Typed text and picked images are added as transient rows that the
 * next successful poll removes. A picked image's path is resolved in onActivityResult and uploaded
 * from onPostResume. ChatAdapter renders chatList with separate incoming and outgoing layouts.
 */
package com.galrevo.yizhen.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrevo.yizhen.MyApplication;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.APIFunctionPostFile;
import com.galrevo.yizhen.client.APIManager;
import com.galrevo.yizhen.client.BGPostTask;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.MyJSONParser;
import com.galrevo.yizhen.client.entity.ChatEntity;
import com.galrevo.yizhen.client.entity.RecvAMsgJSON;
import com.galrevo.yizhen.client.entity.RecvMsgJSON;
import com.loopj.android.image.SmartImageView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatActivity extends FragmentActivity {

	private ChatAdapter chatAdapter = null;

	private ListView listview;
	
	private List<ChatEntity> chatList;
	/**
	 * Questions already merged, matched by id and kept in arrival order; only the last one ever
	 * gets new answers appended.
	 */
	private List<RecvMsgJSON> recvAQList;
	private ChatEntity chatEntity;
	
	private ImageButton sendButton;
	private EditText messageBox;
	
	/**
	 * Set by onActivityResult when a file path was found, and consumed and cleared by
	 * onPostResume.
	 */
	private boolean mReturningWithResult=false;
	private String picturePath;
	/**
	 * Lock held while a poll result is merged into chatList and recvAQList.
	 */
	private Object updating;
	/**
	 * Formatted send time of the newest timed row, sent as the "time" parameter. It stays null
	 * until the first poll fills it in.
	 */
	private String lastTime;
	/**
	 * Replaced on every resume; poll callbacks compare it with the timer they captured to tell
	 * whether their chain is still current.
	 */
	private Timer timer;
	private SimpleDateFormat  formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
	/**
	 * Milliseconds between the end of one poll and the start of the next.
	 */
	private static final long DELAY=3000L;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		setupUI(findViewById(R.id.chatactivity_container));

		sendButton=(ImageButton)findViewById(R.id.sendMessageButton);
		messageBox=(EditText)findViewById(R.id.message);
		listview = (ListView) findViewById(R.id.messageHistoryList);
		chatList=new ArrayList<ChatEntity>();
		recvAQList=new ArrayList<RecvMsgJSON>();
		chatAdapter = new ChatAdapter(this, chatList);
		listview.setAdapter(chatAdapter);

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!messageBox.getText().toString().equals("")){
					hideSoftKeyboard(ChatActivity.this);
					send();
				} else {
					Toast.makeText(ChatActivity.this, "Content is empty", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		ImageButton cameraButton=(ImageButton)findViewById(R.id.sendPicButton);
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Request code 194 is the one onActivityResult checks for a picked image.
				startActivityForResult(i, 194);
			}
		});

		messageBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString().length() > 0)
					enableSendButton();
				else
					disableSendButton();
			}
		});

		// Created before onResume starts the first poll, so the lock exists before any poll result
		// arrives.
		updating = new Object();

		// Starts disabled; afterTextChanged re-enables the button once the box holds any text.
		disableSendButton();
	}

	@Override
	public void onResume() {
		super.onResume();
		MyApplication myApp = (MyApplication) getApplication();
		myApp.setData("inchat", Boolean.TRUE);
		// Daemon timer, so a pending poll does not keep the process alive.
		timer=new Timer(true);
		loadMoreData();
	}

	@Override
	public void onPause() {
		super.onPause();
		MyApplication myApp = (MyApplication) getApplication();
		myApp.setData("inchat", Boolean.FALSE);
		// After this, any in-flight poll finds timer differs from its captured timer and does not
		// reschedule.
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void disableSendButton() {
		sendButton.setEnabled(false);
		sendButton.setImageResource(R.drawable.send1);
	}

	private void enableSendButton() {
		sendButton.setEnabled(true);
		sendButton.setImageResource(R.drawable.send2);
	}

	public static void hideSoftKeyboard(Activity activity) {
	    InputMethodManager inputMethodManager = 
	        (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    inputMethodManager.hideSoftInputFromWindow(
	        activity.getCurrentFocus().getWindowToken(), 0);
	}

	/**
	 * Recursively gives every view except EditTexts and the send button a touch listener that
	 * hides the keyboard. Returning false lets the touch still reach the view's own handling.
	 */
	public void setupUI(View view) {
	    // Set up touch listener for non-text box views to hide keyboard.
		int id = view.getId();
	    if(!(view instanceof EditText) && id !=R.id.sendMessageButton) {
	        view.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                hideSoftKeyboard(ChatActivity.this);
	                return false;
	            }
	        });
	    }
	    //If a layout container, iterate over children and seed recursion.
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            View innerView = ((ViewGroup) view).getChildAt(i);
	            setupUI(innerView);
	        }
	    }
	}
	
	private void loadMoreData() {
		// Captured per call so both callbacks reschedule only if no pause or resume has replaced
		// the timer since this request began.
		final Timer pollTimer = timer;
		BGTask task = new BGTask(true, null, "user/wechatand", null) {
			@Override
			public void onSuccess(APIFunction api, Object resObj) {
				super.onSuccess(api, resObj);
				boolean flagChanged = false;
				synchronized (updating)
				{
					JSONObject obj = (JSONObject) resObj;
					RecvMsgJSON[] tmsgs;
					try
					{
						// A missing or malformed "list" falls to the catch and is treated as zero
						// questions.
						JSONArray arr = obj.optJSONArray("list");
						tmsgs = new RecvMsgJSON[arr.length()];
						MyJSONParser.insertArrayFromJSON(tmsgs, arr);
					}
					catch (Exception ex)
					{
						tmsgs = new RecvMsgJSON[0];
					}
					
					// With no questions but a "msg" key, that text is shown as a non-transient
					// incoming row.
					if(tmsgs.length <= 0 && obj.has("msg")){
						ChatEntity ce = new ChatEntity();
						ce.setComeMsg(true);
						ce.isTransient=false;
						ce.setContent(obj.optString("msg"));
						ce.setSendTime(new Date());
						chatList.add(ce);
					}
					
					for (RecvMsgJSON tmsg : tmsgs)
					{
						boolean foundRecvAQJSON = false;
						RecvMsgJSON foundmsg = null;
						// Linear search by id; a hit means this question was merged on an earlier
						// poll.
						for (RecvMsgJSON t : recvAQList)
						{
							if (t.id == tmsg.id)
							{
								foundmsg = t;
								foundRecvAQJSON = true;
								break;
							}
						}
						// New question: one outgoing row holding either the image URL or the text,
						// followed by one incoming row per answer.
						if (!foundRecvAQJSON) //全新的对象
						{
							recvAQList.add(tmsg);
							
							ChatEntity ce = new ChatEntity();
							ce.setComeMsg(false);
							if(tmsg.img != null)
								ce.setImgPath(APIManager.getChatURL(tmsg.img));
							else
								ce.setContent(tmsg.q);
							try {
								// An unparsable time leaves the send time null, so the adapter
								// hides its timestamp and lastTime skips this row.
								ce.setSendTime(formatter.parse(tmsg.createtime));
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							flagChanged=true;
							
							chatList.add(ce);
							for (RecvAMsgJSON st : tmsg.alist)
							{
								ce = new ChatEntity();
								ce.setComeMsg(true);
								ce.setContent(st.a);
								try {
									ce.setSendTime(formatter.parse(st.createtime));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								chatList.add(ce);
							}
						}
						else { //只需要更新部分
							// Only the newest stored question is refreshed. For example, with 2
							// stored answers and 4 received, the answers at indexes 2 and 3 are
							// appended.
							if (foundmsg.id == recvAQList.get(recvAQList.size()-1).id) //只用最新的这个
							{
								if (tmsg.alist.length > foundmsg.alist.length)
								{
									for (int i = foundmsg.alist.length; i < tmsg.alist.length; i++)
									{
										ChatEntity ce = new ChatEntity();
										ce.setComeMsg(true);
										ce.setContent(tmsg.alist[i].a);
										try {
											ce.setSendTime(formatter.parse(tmsg.alist[i].createtime));
											
										} catch (ParseException e) {
											e.printStackTrace();
										}
										chatList.add(ce);
									
									}
									flagChanged=true;
								}
								// Replaced so the next poll compares against the new answer count,
								// 4 in that example.
								recvAQList.set(recvAQList.size()-1, tmsg);
							}
						}
					}
				}

				// 遍历并删除所有临时（transient）的消息
				List<ChatEntity> arr= new ArrayList<ChatEntity>();
				// Every successful poll drops all locally added pending rows, whether or not
				// anything new arrived, and forces a redraw.
				for(int i = 0; i < chatList.size(); i++){
					if(chatList.get(i).isTransient){
						arr.add(chatList.get(i));
						flagChanged = true;
					}
				}
				chatList.removeAll(arr);

				// Taken from the last row only; when that row has no send time, the previous
				// lastTime is kept.
				if(chatList.size()>0 && chatList.get(chatList.size()-1).getSendTime()!=null) {
					lastTime=formatter.format(chatList.get(chatList.size()-1).getSendTime());
				}
				System.out.println("lasttime="+lastTime);
				
				if (flagChanged)
					chatAdapter.notifyDataSetChanged();
				TimerTask timerTask = new TimerTask() {
					
					@Override
					public void run() {
						loadMoreData();
					}
				};
				
				// After a pause, timer is null; after a pause and resume, it is a new Timer. In
				// both cases this old chain stops, and the resume's own loadMoreData starts the
				// new one.
				if(pollTimer != null && timer == pollTimer) pollTimer.schedule(timerTask, DELAY);
			}

			@Override
			public void onFail(APIFunction api, String errMsg) {
				super.onFail(api, errMsg);
				TimerTask timerTask = new TimerTask() {					
					@Override
					public void run() {
						loadMoreData();
					}
				};
				
				// Failures retry on the same schedule and with the same guard as successes.
				if(pollTimer != null && timer == pollTimer) pollTimer.schedule(timerTask, DELAY);
			}
		};
		// First poll: one millisecond after the epoch, formatted in the local time zone, asks for
		// all history.
		if(lastTime==null){
			Date d=new Date(1);
			lastTime=formatter.format(d);
		}
		task.setParam("time", lastTime);
		task.execute();
	}


	/**
	 * Two view types make the list recycle only rows of the same direction. That keeps
	 * convertView's layout matching the entry being bound.
	 */
	private class ChatAdapter extends BaseAdapter {
		
		private Context context = null;
		private List<ChatEntity> chatList = null;
		private LayoutInflater inflater = null;
		
		private int COME_MSG = 0;
		private int TO_MSG = 1;

		public ChatAdapter(Context context, List<ChatEntity> chatList) {
			this.context = context;
			this.chatList = chatList;
			this.inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return chatList.size();
		}

		@Override
		public Object getItem(int position) {
			return chatList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			ChatEntity entity = chatList.get(position);
			
			// A null entry counts as outgoing.
			if (entity != null && entity.isComeMsg())
				return COME_MSG;
			else
				return TO_MSG;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;

			ChatEntity ce = chatList.get(position);
			ChatHolder holder;
			// A null entry yields a null view.
			if (ce != null) {
				if (convertView == null) {
					holder = new ChatHolder();
					if (ce.isComeMsg())
						convertView = inflater.inflate(R.layout.chat_from_item, null);
					else
						convertView = inflater.inflate(R.layout.chat_to_item, null);
		
					holder.timeTextView = (TextView) convertView.findViewById(R.id.tv_time);
					holder.contentTextView = (TextView) convertView.findViewById(R.id.tv_content);
					holder.ltrView = (SmartImageView) convertView.findViewById(R.id.chat_ltr_image);
					convertView.setTag(holder);
				}else
					holder = (ChatHolder) convertView.getTag();
				
				
				if(ce.getSendTime()!=null){
					holder.timeTextView.setVisibility(View.VISIBLE);
					// Time is shown relative to now, for example "5 minutes ago".
					holder.timeTextView.setText(DateUtils.getRelativeTimeSpanString(ce.getSendTime().getTime(), new Date().getTime(), 0));
				} else{
					holder.timeTextView.setVisibility(View.GONE);
				}
				
				if(ce.getImgPath()!=null){
					holder.ltrView.setVisibility(View.VISIBLE);
					holder.contentTextView.setVisibility(View.GONE);
					// URLs built from poll results are fetched remotely; paths from a local upload
					// are read from disk.
					if (ce.getImgPath().startsWith("http")){
						holder.ltrView.setImageUrl(ce.getImgPath(),120, 90);
					}
					else {
						holder.ltrView.setImageURI(Uri.fromFile(new File(ce.getImgPath())));
					}
				}else{
					holder.ltrView.setVisibility(View.GONE);
					holder.contentTextView.setVisibility(View.VISIBLE);
					holder.contentTextView.setText(ce.getContent());
				}
				view = convertView;
			}

			return view;
		}

		private class ChatHolder {
			private TextView timeTextView;
			private TextView contentTextView;
			private SmartImageView ltrView;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.chat, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Take appropriate action for each action item click
		switch (item.getItemId()) {
		case R.id.action_about_ask:
			// Opens AboutDoctorActivity with an empty JSON object, so neither key is present and
			// its views keep their layout text.
			Intent it = new Intent(this, AboutDoctorActivity.class);
			JSONObject test = new JSONObject();
			it.putExtra("content", test.toString());
			startActivity(it);
			break;
		default:
			break;
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Ignores cancelled picks and any other request code.
	    if (requestCode == 194 && data != null && resultCode == RESULT_OK) {
	          Uri selectedImage = data.getData();
	          System.out.println("image uri="+selectedImage);
	          String[] filePathColumn = { MediaStore.Images.Media.DATA };
	          
	          System.out.println("filepathcolumn="+filePathColumn);

	          Cursor  cursor = getContentResolver().query(selectedImage,
	                            filePathColumn, null, null, null);
	          if (cursor == null) return;
	          boolean hasRow = cursor.moveToFirst();

	          int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	          // The path is null when the query returns no row or lacks the data column, and then
	          // no upload follows.
	          picturePath = (hasRow && columnIndex >= 0) ? cursor.getString(columnIndex) : null;
	          System.out.println("picturepath="+picturePath);
	          cursor.close();
	          
	          mReturningWithResult = picturePath != null;
	    }
	}

	@Override
	protected void onPostResume() {
        super.onPostResume();
        // The upload is deferred to here, after the activity has resumed following the picker.
        if (mReturningWithResult) {
            doUpload();
        }
        // Reset the boolean flag back to false for next time.
        mReturningWithResult = false;
	}

	private void doUpload() {
		Map<String, Object> ps = new HashMap<String, Object>();
		ps.put("image", new File(picturePath));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picturePath, options);
		// Only after the server accepts the file is a transient outgoing row with the local path
		// added and scrolled into view.
		new BGPostTask(ps,  "upload/chat", this, R.drawable.upload_loading) {
			@Override
			public void onSuccess(APIFunctionPostFile api, Object resObj) {
				super.onSuccess(api, resObj);
				
				ChatEntity tchatEntity = new ChatEntity();
				tchatEntity.isTransient=true;
				tchatEntity.setComeMsg(false);
				tchatEntity.setSendTime(new Date());
				tchatEntity.setImgPath(picturePath);
				chatList.add(tchatEntity);
				chatAdapter.notifyDataSetChanged();
				listview.setSelection(chatList.size()-1);
				listview.smoothScrollToPosition(listview.getCount()-1);
			}
		}. execute(); 
	}

	private void send() {
		// Stays disabled until the request finishes, so a second tap cannot send the same text
		// twice.
		disableSendButton();

		chatEntity = new ChatEntity();
		chatEntity.isTransient=true;
		chatEntity.setContent(messageBox.getText().toString());
		chatEntity.setSendTime(new Date());
		chatEntity.setComeMsg(false);
		// The callback uses this fixed reference because the chatEntity field is replaced on each
		// send and cleared on success.
		final ChatEntity sending = chatEntity;
	
		BGTask task = new BGTask(true, null, "upload/chat", null) {
			@Override
			public void onSuccess(APIFunction api, Object resObj) {
				super.onSuccess(api, resObj);
				// The row appears only after the server accepts it. On failure the text stays in
				// the box for a retry.
				chatList.add(sending);
				chatAdapter.notifyDataSetChanged();
				listview.setSelection(chatList.size()-1);
				listview.smoothScrollToPosition(listview.getCount()-1); 
				messageBox.setText("");
				chatEntity = null;
				enableSendButton();
			}
			
			@Override
			public void onFail(APIFunction api, String errMsg) {
				super.onFail(api, errMsg);
				Toast.makeText(ChatActivity.this, "发送失败，请稍后再试。", Toast.LENGTH_LONG).show();
				enableSendButton();
			}
		};
		// The message text travels as parameter "q".
		task.setParam("q", chatEntity.getContent());
		task.execute();
	}

}
