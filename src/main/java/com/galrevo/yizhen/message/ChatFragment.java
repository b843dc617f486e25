/*
 * Runs one chat screen, either a one-to-one chat (type 0, with a person) or a group room (any
 * other type), chosen from the fragment arguments. Messages for the session jid are loaded from
 * the message DAO into a ChatMessageAdapter and reloaded whenever the observer on the SMS content
 * URI fires. Text, face tokens, gallery or camera pictures, voice recordings and shared files all
 * go out through ImApp.imservice with a bundle from createBundle. The bottom area switches among
 * keyboard, face pager, "more" buttons and the voice button. ResizeLayout resize events pass
 * through InputHandler to open or close the last chosen panel once the keyboard settles. initView
 * and initFacePage must run before onActivityCreated, which reads the arguments and only then runs
 * requery.
 */
package com.galrevo.yizhen.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.adapter.ChatMessageAdapter;
import com.galrevo.yizhen.adapter.FaceAdapter;
import com.galrevo.yizhen.adapter.FacePageAdeapter;
import com.galrevo.yizhen.client.APIManager;
import com.galrevo.yizhen.client.entity.JidInfos;
import com.galrevo.yizhen.dao.ChatRoom;
import com.galrevo.yizhen.dao.MessageDao;
import com.galrevo.yizhen.dao.Sms;
import com.galrevo.yizhen.dao.SmsDao;
import com.galrevo.yizhen.friends.MucRoom;
import com.galrevo.yizhen.interf.PresenceListener;
import com.galrevo.yizhen.interf.UnreadMessageListener;
import com.galrevo.yizhen.myltr.LTRShareActivity;
import com.galrevo.yizhen.util.TableUtil;
import com.galrevo.yizhen.util.UtilTools;
import com.galrevo.yizhen.util.XMPPHelper;
import com.galrevo.yizhen.view.CirclePageIndicator;
import com.galrevo.yizhen.view.RecordButton;
import com.galrevo.yizhen.view.ResizeLayout;
import com.galrevo.yizhen.xmpp.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * The fragment is its own click handler for the bar buttons, touch handler for the input and list,
 * and text watcher for the send button, and it registers itself with imservice for presence and
 * unread callbacks.
 */
public class ChatFragment extends Fragment implements View.OnClickListener,
		UnreadMessageListener, View.OnTouchListener, PresenceListener,
		TextWatcher {

	/**
	 * Replaced on every requery by a fresh DAO result for the current session jid.
	 */
	private List<Sms> smsList;// 消息列表
	public EditText input;
	private Button sendImg;
	private ImageView emotionImg;
	private ImageView btn_picture, btn_take, btn_form;

	public LinearLayout ll_btn_container;
	private LinearLayout sendpanel;

	/**
	 * Holds 1 (BIGGER) or 2 (SMALLER) from the last resize, so SMALLER means the layout shrank for
	 * the keyboard; starts at 1, as if the keyboard were hidden.
	 */
	public int curTat = 1;
	private ResizeLayout layout;
	/** 自定义语音录制按钮 */
	private RecordButton mRecordButton;
	/**
	 * Values carried in arg1 of a resize message; MSG_RESIZE is the message's what field, so
	 * sharing the value 1 with BIGGER does not clash.
	 */
	public static final int BIGGER = 1;
	public static final int SMALLER = 2;
	public static final int MSG_RESIZE = 1;
	private ImageView more_button, voice;
	/**
	 * Values of panelIndicator, naming which bottom panel a resize should open or close.
	 */
	private static final int INPUT = 0;
	private static final int FACE = 1;// 表情
	private static final int MORE = 2;// 更多选择
	private FrameLayout bottompanel;
	private FrameLayout.LayoutParams bottomParams;
	private ListView listview;
	/**
	 * Exactly one of person and room is set by initData, depending on chatType.
	 */
	private JidInfos person;
	private ChatRoom room;
	private ChatMessageAdapter adapter;
	/**
	 * Camera output path stored by takePicture and read back when request 20 returns.
	 */
	private String picturePath;
	private String toPicture = "";
	/**
	 * Last resize direction worked out in OnResize, BIGGER or SMALLER.
	 */
	public int change;
	/**
	 * 0 for a one-to-one chat, anything else for a room, read from the "type" argument.
	 */
	private int chatType;
	private InputMethodManager mInputMethodManager;
	private RelativeLayout rl_with_rightbutton;
	private TextView current_activity_text;// 标题
	public LinearLayout backButton;// 返回按钮
	private Button detail;
	private Bundle bundle;
	private ImApp app = null;
	/** 表情的ViewPager */
	private ViewPager mFaceViewPager;
	/** 当前表情页 */
	private int mCurrentPage = 0;
	/** 表情页 **/
	private LinearLayout mFaceRoot;
	private int panelIndicator = INPUT;
	private CirclePageIndicator indicator;
	
	
	/**
	 * Filled by getLocationInWindow on the title bar in initView and handed to ChatMessageAdapter.
	 */
	private int[] headlocation = new int[2];
	int height;
	/**
	 * Face keys in the face map's iteration order; an index into this list is paired with the same
	 * index into the map's values, so both must come from the same map.
	 */
	private List<String> mFaceMapKeys;
	
	

	/**
	 * No-argument constructor the framework uses when it recreates the fragment; the arguments are
	 * restored for it.
	 */
	public ChatFragment() {
	}

	/**
	 * Storing the bundle as arguments as well lets initData read it after recreation.
	 */
	public ChatFragment(Bundle bundle) {
		this.bundle = bundle;
		setArguments(bundle);
	}

	/**
	 * Applies a show or hide request to whichever panel panelIndicator names; the INPUT state has
	 * no panel, so nothing happens.
	 */
	private void setPanelVisible(boolean isvisible) {
		switch (panelIndicator) {
		case FACE:
			setFaceVisible(isvisible);
			break;
		case MORE:
			setMoreVisible(isvisible);
			break;
		case INPUT:
		default:
			break;
		}
	}

	/**
	 * Trims the text first, so input of only spaces counts as empty and only shows a toast.
	 * Otherwise the box is cleared before the message, wrapped with this chat's bundle, is sent.
	 */
	public void send() {

		String inputString = input.getText().toString().trim();
		if ("".equals(inputString)) {
			Toast.makeText(getActivity(), "消息不能为空", Toast.LENGTH_SHORT).show();
		} else {
			input.setText("");
			ImApp.imservice
					.sendMessage(
							null,
							MessageDao.convertToMessage(inputString,
									createBundle(), 0, 0,
									getActivity(), "")); // 对文本信息进行封包
		}
	}

	private int i = 1;
	private InputHandler mHandler = new InputHandler();

	/**
	 * Turns resize messages into panel changes: a bigger layout means the keyboard went away, so
	 * the chosen panel is shown; a smaller one hides it.
	 */
	private class InputHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ChatFragment.MSG_RESIZE:
				if (msg.arg1 == ChatFragment.BIGGER) {
					ChatFragment.this.curTat = 1;
					ChatFragment.this.setPanelVisible(true);
				} else {
					ChatFragment.this.curTat = 2;
					ChatFragment.this.setPanelVisible(false);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	@SuppressLint("NewApi")
	private void requery() {
		smsList = ImApp.messagedao
				.findSmsBySessionId(chatType == 0 ? person.getJid()
						: room.getJid());
		if (adapter == null) {
			adapter = new ChatMessageAdapter(createBundle(), getActivity(),
					smsList,listview,headlocation);
			listview.setAdapter(adapter);
		} else {
			adapter.setList(smsList);
		}
		if (smsList.size() > 0) {
			listview.setSelection(smsList.size() - 1);
		}
	}

	/**
	 * The observer runs on a Handler made on the thread that creates the fragment; both onChange
	 * overloads reload the list.
	 */
	private ContentObserver observer = new ContentObserver(new Handler()) {
		public void onChange(boolean selfChange) {
			requery();
		}

		public void onChange(boolean selfChange, Uri u) {
			requery();
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 19) {
			if (data != null) {
				Uri selectedImage = data.getData();
				if (selectedImage != null) {
					sendPicByUri(selectedImage);
				}
			}
		}
		if (requestCode == 20) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				try {
					sendFile(picturePath, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Undoes the registrations made in onActivityCreated and initData; the presence listener
	 * exists only for one-to-one chats, so it is removed only then.
	 */
	public void onDestroy() {
		getActivity().getContentResolver().unregisterContentObserver(observer);
		UtilTools.removeFragListFromChatActivity(this, getActivity());
		if (chatType == 0)
			ImApp.imservice.removePresenceReceiverListener(this,
					person.getJid());
		super.onDestroy();
	}

	/**
	 * Inflates with the application context and wires views and face pages; the scroll listener
	 * has empty bodies.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = View.inflate(ImApp.getContext(), R.layout.fragment_chat, null);
		initView(v);
		initFacePage(v);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		UtilTools.addFragListToChatActivity(this, getActivity());

		getActivity().getContentResolver().registerContentObserver(
				Uri.parse("content://" + SmsDao.class.getName()), true,
				observer);

		mInputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		mRecordButton.setactivityContext(getActivity());
		initData();
		requery();
	}

	/**
	 * Builds face page i as a 7-column grid. The cell at position ImApp.NUM acts as a delete key,
	 * and every other cell maps to face index i * NUM + position.
	 */
	private GridView getGridView(final int i) {
		GridView gv = new GridView(ImApp.getContext());
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 设置GridView点击时的背景颜色为透明色
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(10);
		gv.setVerticalSpacing(30);
		gv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);

		gv.setAdapter(new FaceAdapter(ImApp.getContext(), i));
		// Consumes ACTION_MOVE so the grid itself does not scroll; down and up events still reach
		// it, so cell clicks work.
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == ImApp.NUM) {// 删除键的作用
					int selection = input.getSelectionStart();
					String text = input.getText().toString();
					// With the cursor at 0 there is nothing to delete, so nothing happens.
					if (selection > 0) {
						// When the cursor sits right after a "]" that has a "[" before it, the
						// whole "[...]" face token is removed back to that "[".
						String text2 = text.substring(selection - 1, selection);
						// Example: text "hi[smile]" with the cursor at 9 ends in "]", lastIndexOf
						// finds "[" at 2, and delete(2, 9) leaves "hi".
						int start = text.lastIndexOf("[", selection - 1);
						if ("]".equals(text2) && start >= 0) {
							int end = selection;
							input.getText().delete(start, end);
						} else {
							input.getText()
									.delete(selection - 1, selection);
						}
					}
				} else {
					// Example: on page 2, position 3 gives count = 2 * NUM + 3, used both for the
					// key and for the drawable id in values().
					int count = i * ImApp.NUM + position;

					String faceString = mFaceMapKeys.get(count);

					boolean shouldloading = true;
					// The drawable for that index is decoded only as a check. If it decodes, the
					// spannable face is appended at the end of the text whatever the cursor
					// position; otherwise the raw key is inserted at the cursor and the cursor
					// moved past it.
					Bitmap bitmap = BitmapFactory.decodeResource(ImApp
							.getContext().getResources(),(Integer) ImApp
									.getInstance().getFaceMap().values()
									.toArray()[count]);
					if (bitmap != null) {
						input.append(XMPPHelper.convertNormalStringToSpannableString(
								getActivity(), faceString, shouldloading));
					} else {
						String ori = input.getText().toString();
						int index = input.getSelectionStart();
						StringBuilder stringBuilder = new StringBuilder(ori);
						stringBuilder.insert(index, faceString);
						input.setText(stringBuilder.toString());
						input.setSelection(index + faceString.length());
					}
				}
			}
		});
		return gv;
	}

	/**
	 * Returns true only for moves, which stops the grid scrolling while leaving taps alone.
	 */
	private View.OnTouchListener forbidenScroll() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * 初始化表情页
	 * 
	 * @param v
	 */
	private void initFacePage(View v) {
		// Copying the key set into a list allows indexed lookup from the grid click handler.
		Set<String> keySet2 = ImApp.getInstance().getFaceMap().keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet2);

		mFaceViewPager = (ViewPager) v.findViewById(R.id.face_pager);
		indicator=(CirclePageIndicator)v.findViewById(R.id.indicator);
		List<View> lv = new ArrayList<View>();
		// Six pages are built, so faces up to index 6 * NUM - 1 can be reached.
		for (int i = 0; i < 6; i++) {
			lv.add(getGridView(i));
		}

		FacePageAdeapter adapter = new FacePageAdeapter(lv);

		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mCurrentPage);
		indicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		// 添加界面切换事件
		indicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// The current page is remembered in mCurrentPage.
						mCurrentPage = position;
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});

	}

	/**
	 * One-shot flag: sendpanel's bottom is recorded on the first pre-draw only.
	 */
	private boolean mGetBottom = true;
	private int msendpanelBottom;

	private void initView(View v) {
		layout = (ResizeLayout) v.findViewById(R.id.chatlayout);
		layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// A shrinking height means SMALLER; an equal or larger height counts as BIGGER.
				// The result is posted to mHandler rather than applied inside the resize callback.
				change = BIGGER;
				if (h < oldh) {
					change = SMALLER;
				}
				Message sizemsg = new Message();
				sizemsg.what = ChatFragment.MSG_RESIZE;
				sizemsg.arg1 = change;
				ChatFragment.this.mHandler.sendMessage(sizemsg);
			}
		});
		bottompanel = (FrameLayout) v.findViewById(R.id.bottompanel);
		sendpanel = (LinearLayout) v.findViewById(R.id.sendpanel);
		rl_with_rightbutton = (RelativeLayout) v
				.findViewById(R.id.rl_with_rightbutton);
		rl_with_rightbutton.getLocationInWindow(headlocation);
		detail = (Button) v.findViewById(R.id.button_submit);
		detail.setText("...");
		voice = (ImageView) v.findViewById(R.id.voice);
		// The voice, emotion and more buttons keep their state in view tags: voice and emotion
		// hold the drawable id now shown, and more holds a Boolean.
		voice.setTag(R.drawable.voice);
		voice.setOnClickListener(this);
		detail.setOnClickListener(this);
		sendImg = (Button) v.findViewById(R.id.send);

		sendImg.setOnClickListener(this);

		listview = (ListView) v.findViewById(R.id.listview);
		input = (EditText) v.findViewById(R.id.input);
		input.setOnTouchListener(this);
		input.addTextChangedListener(this);
		emotionImg = (ImageView) v.findViewById(R.id.emotion);
		emotionImg.setTag(R.drawable.expression);
		ll_btn_container = (LinearLayout) v.findViewById(R.id.ll_btn_container);
		mFaceRoot = (LinearLayout) v.findViewById(R.id.face_ll);
		emotionImg.setOnClickListener(this);
		more_button = (ImageView) v.findViewById(R.id.more);
		// true means the more panel is closed, so the next tap opens it.
		more_button.setTag(true);
		more_button.setOnClickListener(this);

		btn_picture = (ImageView) v.findViewById(R.id.btn_picture);

		btn_picture.setOnClickListener(this);
		btn_take = (ImageView) v.findViewById(R.id.btn_take);
		btn_take.setOnClickListener(this);
		btn_form = (ImageView) v.findViewById(R.id.btn_form);
		btn_form.setOnClickListener(this);

		current_activity_text = (TextView) v
				.findViewById(R.id.current_activity_text);

		backButton = (LinearLayout) v.findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		listview.setOnTouchListener(this);
		mRecordButton = (RecordButton) v.findViewById(R.id.record_button);
		String path = Constants.RECORD_ROOT_PATH;
		// 检查录音目录是否存在，否则创建目录
		File file = new File(path);
		// mkdirs returns false when the directory already exists; the result is ignored, since
		// either way the directory is there.
		file.mkdirs();
		// The first recording's file name is set here; RecordButton picks a new one after each
		// recording it hands on.
		path = path + "/" + System.currentTimeMillis() + ".mp3";
		// Removes any colon from the whole path, root included.
		path = path.replace(":", "");
		layout.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// Returning true lets each draw continue; only the first pass stores the
						// bottom.
						if (mGetBottom == true) {
							msendpanelBottom = sendpanel.getBottom();
						}
						mGetBottom = false;
						return true;
					}
				});
		mRecordButton.setSavePath(path);
		// An exception while setting the listener is taken to mean there is no memory card, and
		// only a toast is shown.
		try {
			// 录音完成后调用此方法
			mRecordButton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
				@Override
				public void onFinishedRecord(String audioPath, int time) {
					// The recorded duration is passed along as the voice length; a null path shows
					// a failure toast.
					if (audioPath != null) {
						sendFile(audioPath, time);
					} else {
						Toast.makeText(ImApp.getContext(), "发送失败", 0).show();
					}
				}
			});
		} catch (Exception e) {
			Toast.makeText(ImApp.getContext(), "没有内存卡,请安装内存卡！", 0).show();
		}
	}

	/**
	 * Opens the gallery for images; the result comes back to onActivityResult as request 19.
	 */
	public void selectPicFromLocal() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, 19);
	}

	/**
	 * Reads the DATA column for the URI. A null cursor shows the permission toast, and a missing
	 * row or column gives a null path and the not-found toast. The extension check is
	 * case-sensitive: "a.jpg" is sent, while "a.JPG" or "a.jpeg" gets the unsupported-type toast.
	 */
	public void sendPicByUri(Uri selectedImage) {
		Cursor cursor = getActivity().getContentResolver().query(selectedImage,
				null, null, null, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			String picturePath = cursor.moveToFirst() && columnIndex >= 0
					? cursor.getString(columnIndex) : null; // 获取照片路径
			cursor.close();

			if (picturePath == null || picturePath.equals("null")) {
				Toast toast = Toast.makeText(getActivity(), "找不到图片",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}

			String imageType = picturePath.substring(picturePath
					.lastIndexOf("."));
			if (imageType.equals(".png") || imageType.equals(".jpg")) {
				sendFile(picturePath, 0);
			} else {
				String error = "请选择正确的图片类型"
						+ picturePath.substring(picturePath.lastIndexOf(".") + 1)
						+ "暂时不支持";

				Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getActivity(), "没有权限读取该图片", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds a fresh bundle with the same keys initData reads ("type" plus "person" or "room"), so
	 * every send and the share screen see the same chat.
	 */
	private Bundle createBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt("type", chatType);
		if (chatType == 0) {
			bundle.putSerializable("person", person);
		} else {
			bundle.putSerializable("room", room);
		}
		return bundle;
	}

	/**
	 * 发送文件
	 * 
	 * @param path
	 *            文件路径
	 * @param videotime
	 *            语音时长
	 */
	public void sendFile(String path, int videotime) {
		// The type is the text after the last dot, for example "/rec/123.mp3" gives "mp3". Images
		// pass 0 as duration, and failures are only printed, with no message to the user.
		try {
			ImApp.imservice.sendFile(path,
					path.substring(path.lastIndexOf(".") + 1), videotime,
					createBundle());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initData() {
		app = (ImApp) getActivity().getApplication();
		// The arguments hold the same bundle, and they are all a recreated fragment has.
		bundle = getArguments();
		// Type 0 registers for presence, shows the username and hides the room-info button; a room
		// shows its nickname and keeps that button, which opens MucRoom.
		chatType = bundle.getInt("type");
		if (chatType == 0) {
			person = (JidInfos) bundle.getSerializable("person");
			ImApp.imservice.addPresenceReceiverListener(this, person.getJid());
			current_activity_text.setText(person.getUsername());
			detail.setVisibility(View.GONE);
		} else {
			room = (ChatRoom) bundle.getSerializable("room");
			current_activity_text.setText(room.getNickname());
			detail.setVisibility(View.VISIBLE);
		}
		ImApp.imservice.setUnreadMessageListener(this);
		// 获取头像的时候，需要用此方法拼接成服务器的路径格式
		toPicture = chatType == 0 ? APIManager.getAvatarURL((person
				.getPicture())) : "";
	}

	/**
	 * The expression tag means the face panel is closed. If the keyboard is up (SMALLER), opening
	 * only hides it, and the resulting BIGGER resize then shows the panel through setPanelVisible.
	 * Closing while the panel is visible with no keyboard shows the keyboard, whose SMALLER resize
	 * hides the panel.
	 */
	private void faceShow() {
		if (input == null) {
			return;
		}
		int tagid = (Integer) emotionImg.getTag();
		if (tagid == R.drawable.expression) {
			changeImageTag((ImageView) emotionImg, R.drawable.keyboard);
			if (curTat == ChatFragment.SMALLER) {
				hideKeyBoard();
			} else {
				setFaceVisible(true);
			}
		} else {
			changeImageTag((ImageView) emotionImg, R.drawable.expression);
			if (curTat == ChatFragment.BIGGER
					&& mFaceRoot.getVisibility() == View.VISIBLE) {
				showKeyBoard();
			} else {
				setFaceVisible(false);
			}
		}
	}

	/**
	 * Same two-step scheme as faceShow, keyed on the more button's Boolean tag instead of the
	 * emotion drawable tag.
	 */
	private void moreShow() {
		if (input == null) {
			return;
		}
		boolean tag = (Boolean) more_button.getTag();
		if (tag) {
			more_button.setTag(false);
			if (curTat == ChatFragment.SMALLER) {
				hideKeyBoard();
			} else {
				setMoreVisible(true);
			}
		} else {
			more_button.setTag(true);
			if (curTat == ChatFragment.BIGGER
					&& ll_btn_container.getVisibility() == View.VISIBLE) {
				showKeyBoard();
			} else {
				setMoreVisible(false);
			}
		}
	}

	/**
	 * Keeps icon and tag in step, since later checks read only the tag.
	 */
	private void changeImageTag(ImageView v, int resId) {
		v.setImageResource(resId);
		v.setTag(resId);
	}

	private void showKeyBoard() {
		input.requestFocus();
		mInputMethodManager.showSoftInput(input, 0);
	}

	/**
	 * Shows the face page only while the emotion tag says face mode, so a late resize cannot
	 * reopen it after the user switched away.
	 */
	private void setFaceVisible(boolean show) {
		if (mFaceRoot == null || mFaceRoot == null || emotionImg == null)
			return;
		int tagid;
		tagid = (Integer) emotionImg.getTag();
		if (show && tagid == R.drawable.keyboard) {
			mFaceRoot.setVisibility(View.VISIBLE);
		} else {
			mFaceRoot.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the more buttons only while the tag says the panel is open (false).
	 */
	private void setMoreVisible(boolean show) {
		if (ll_btn_container == null || more_button == null)
			return;
		boolean tag = (Boolean) more_button.getTag();
		if (show && !tag) {
			ll_btn_container.setVisibility(View.VISIBLE);
		} else {
			ll_btn_container.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_submit: // 群信息
			Intent intent = new Intent(getActivity(), MucRoom.class);
			intent.putExtra("room", room);
			startActivity(intent);
			break;
		case R.id.btn_back: // 返回按钮
			getActivity().finish();
			break;
		case R.id.send: // 发送文本消息
			send();
			setSendButtonVisible(false);
			break;
		case R.id.voice: // 切换语音，文字输入
			panelIndicator = INPUT;
			// Returning to text input shows the send button only if some text is still there.
			setSendButtonVisible(input.getText().length() > 0);
			setMoreGone();
			setEmotionGone();
			hideKeyBoard();
			changeVoice();
			break;
		case R.id.emotion: // 表情
			panelIndicator = FACE;
			setVoiceGone();
			setMoreGone();
			faceShow();
			break;
		case R.id.more: // 更多
			panelIndicator = MORE;
			setVoiceGone();
			setEmotionGone();
			moreShow();
			break;
		case R.id.btn_picture: // 从相册发送图片
			selectPicFromLocal();
			break;
		case R.id.btn_take: // 拍照发送图片
			takePicture();
			break;
		case R.id.btn_form: // 发送文件
			// Opens the share screen in send mode with this chat's bundle, so the chosen file
			// reaches the same chat.
			Intent intent1 = new Intent(getActivity(),
					LTRShareActivity.class);
			intent1.putExtra("load", true);
			intent1.putExtra("type", TableUtil.SEND);
			intent1.putExtras(createBundle());
			startActivity(intent1);
			break;
		}
	}

	public void hideKeyBoard() {
		input.clearFocus();
		mInputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}

	private void setSendButtonVisible(boolean isvisible) {
		// Send and more are never shown together: text present shows send, empty shows more.
		sendImg.setVisibility(isvisible ? View.VISIBLE : View.GONE);
		more_button.setVisibility((!isvisible) ? View.VISIBLE : View.GONE);
	}

	private void setEmotionGone() {
		mFaceRoot.setVisibility(View.GONE);
		changeImageTag(emotionImg, R.drawable.expression);

	}

	/**
	 * Only when the record button is showing is the bar switched back to text, which also brings
	 * up the keyboard.
	 */
	private void setVoiceGone() {
		if (mRecordButton.getVisibility() == View.VISIBLE) {
			changeVoice();
		}

	}

	private void changeVoice() {
		// Toggles by the voice tag: in record mode the input is hidden along with the keyboard;
		// back in text mode the input is shown and focused.
		int tagid = (Integer) voice.getTag();
		if (tagid == R.drawable.voice) {
			changeImageTag((ImageView) voice, R.drawable.keyboard);
			mRecordButton.setVisibility(View.VISIBLE);
			input.setVisibility(View.GONE);
			hideKeyBoard();
		} else {
			changeImageTag((ImageView) voice, R.drawable.voice);
			mRecordButton.setVisibility(View.GONE);
			input.setVisibility(View.VISIBLE);
			showKeyBoard();
		}
	}

	private void setMoreGone() {
		more_button.setTag(true);
		ll_btn_container.setVisibility(View.GONE);
	}

	private void takePicture() {
		// Names the photo from a timestamp in the app's external files dir and gives it as
		// EXTRA_OUTPUT, so the camera writes the file that request 20 later sends.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		picturePath = new File(getActivity().getExternalFilesDir(null),
				"cap-" + new Date().getTime() + ".png").getAbsolutePath();
		picturePath = picturePath.replace(":", "-");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				picturePath)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		startActivityForResult(intent, 20);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.input:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				panelIndicator = INPUT;
				showKeyBoard();
				setEmotionGone();
				setMoreGone();
			}
			break;
		case R.id.listview:
			panelIndicator = INPUT;
			mInputMethodManager.hideSoftInputFromWindow(input.getWindowToken(),
					0);
			mFaceRoot.setVisibility(View.GONE);
			setEmotionGone();
			setMoreGone();
			hideKeyBoard();
			break;
		}
		return false;
	}

	@Override
	public void rosterAdd() {

	}

	@Override
	public void rosterRemove() {

	}

	@Override
	public void rosterSubscribe() {

	}

	@Override
	public void afterTextChanged(Editable s) {
		int size = input.getText().length();
		setSendButtonVisible(size > 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void rosterDelete() {
		getActivity().finish();
	}

	@Override
	public void updateUnreadMessage() {
		if (person != null) {
			ImApp.messagedao.updateUnreadMessage(person.getJid());
		}
		if (room != null) {
			ImApp.messagedao.updateUnreadMessage(room.getJid());
		}
	}
}
