/*
 * Static helpers for an Android instant-messaging client, grouped around screen units,
 * soft-keyboard and search-box behaviour, fragment and activity navigation, location lookup, list
 * sorting, and turning server JSON into contact entities. The methods share no state of their own.
 * They reach app-wide objects through ImApp: the application context, the chat service, the
 * message store and the signed-in account id. Server replies enter through objToJidInfos,
 * saveContact and saveValidateContact, which parse the JSON, persist through MessageDao and return
 * the filled entity. getLocation reads a cached position and passes it to requestServer, which
 * posts it and then notifies a PositionListener.
 */
package com.galrevo.yizhen.util;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.entity.DisHistoryItem;
import com.galrevo.yizhen.client.entity.JidInfos;
import com.galrevo.yizhen.client.entity.MedicineInfo;
import com.galrevo.yizhen.client.entity.NearbyJidInfo;
import com.galrevo.yizhen.client.entity.SimilarJidInfo;
import com.galrevo.yizhen.dao.Contact;
import com.galrevo.yizhen.dao.MessageDao;
import com.galrevo.yizhen.dao.RecentContact;
import com.galrevo.yizhen.dao.Sms;
import com.galrevo.yizhen.dao.ValidateContact;
import com.galrevo.yizhen.interf.PositionListener;
import com.galrevo.yizhen.interf.SearchListener;
import com.galrevo.yizhen.message.ChatActivity;
import com.galrevo.yizhen.view.EditTextWithDel;
import com.galrevo.yizhen.xmpp.Constants;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every method here is static, so callers use the class directly and never create an instance.
 */
public class UtilTools {
	public static String tel;

	/**
	 * The 0.5 is added before the cast so that positive results round to the nearest pixel: 3dp at
	 * density 1.5 gives 4.5 + 0.5 = 5.0, so 5. For negative input the cast truncates toward zero,
	 * so -3dp at 1.5 gives -4.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Builds a group-chat room address with no resource part, for example "abc" becomes
	 * "abc@conference." followed by the server domain.
	 */
	public static String getRoomJid(String jid) {
		return jid + "@conference." + Constants.SERVERDOMAIN;
	}

	/**
	 * 0 maps to visible to everyone, 1 to friends only, and any other value, negatives included,
	 * to only yourself. The initial value is always overwritten by one of the branches.
	 */
	public static String getPrivicySetting(int setting) {
		String ret = "所有人可见";
		if (setting == 0) {
			ret = "所有人可见";
		} else if (setting == 1) {
			ret = "仅好友可见";
		} else {
			ret = "仅自己可见";
		}
		return ret;
	}
	
	/**
	 * Replaces any touch listener already on v. It returns false, so the touch still reaches the
	 * view's own handling after the keyboard is hidden on ACTION_DOWN.
	 */
	public static void initHideKeyBoardLayout(final Activity activity,View v,final EditText... inputs){
		v.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					hideKeyboard(activity, inputs);
				}
				return false;
			}
			
		});
	}

	/**
	 * Uses the application context, so it works without an activity. It returns true as soon as
	 * any network reports CONNECTED, and false when none does or the array is empty.
	 */
	public static boolean judgeConnect() {
		ConnectivityManager connectivityManager = (ConnectivityManager) ImApp
				.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connected = false;
		NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
		for (int i = 0; i < networkInfo.length; i++) {
			if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
				connected = true;
				break;
			}
		}
		return connected;
	}

	public static void addRoster(JidInfos person) {
		// The roster request uses the full address, which is the bare id plus "@" and the server
		// domain. The local store is then updated to ISFRIEND, and a Contact carrying that status
		// is saved.
		ImApp.imservice.addRosterItem(new StringBuilder(String.valueOf(person.getJid()))
				.append("@").append(Constants.SERVERDOMAIN).toString(), "",
				null);
		ImApp.messagedao.updateContactStatus(person.getJid(), Constants.ISFRIEND);
		Contact contact = UtilTools.jidToContact(person, Constants.ISFRIEND);
		ImApp.messagedao.saveAndUpdateContact(contact);
	}

	/**
	 * Each field loses focus and then the keyboard is hidden through that field's window token.
	 * With no inputs, nothing happens. HIDE_NOT_ALWAYS leaves a keyboard that was shown with
	 * SHOW_FORCED on screen.
	 */
	public static void hideKeyboard(Activity activity, EditText... inputs) {
		InputMethodManager mInputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		for (EditText e : inputs) {
			e.clearFocus();
			mInputMethodManager.hideSoftInputFromWindow(e.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏输入法
		}
	}

	/**
	 * The left padding of width/2 - 100 pixels pushes the hint toward the centre, for example 440
	 * on a 1080-pixel-wide display. The width is returned so initSearch can restore exactly this
	 * padding later.
	 */
	public static int setEditPadding(Activity activity, EditTextWithDel search) {
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		search.setPadding(width / 2 - 100, 0, 0, 0);
		search.setText("");
		search.clearFocus();
		hideKeyboard(activity, search);
		return width;
	}

	/**
	 * Wires one search box. Enter on key-up hides the keyboard and searches. A tap shifts the text
	 * to the left edge, and touch-down shows the cancel button. Every non-empty edit searches.
	 * Emptying the box restores the centred idle state and calls cancel. The same view is
	 * returned.
	 */
	public static EditTextWithDel initSearch(final EditTextWithDel search,
			String hint, final Activity activity, final Button cancelButn,
			final SearchListener searchListener) {
		search.setHint(hint);
		// This runs before the TextWatcher is attached, so the setText("") inside setEditPadding
		// does not fire afterTextChanged and does not call cancel during setup.
		final int width = setEditPadding(activity, search);
		search.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					InputMethodManager imm = (InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(search.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					searchListener.search();
				}
				// Returning false lets the view's default key handling still run after the search
				// is started.
				return false;
			}
		});
		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The left padding of 10 stays in place until the text becomes empty, which
				// restores the centred padding.
				v.setPadding(10, 0, 0, 0);
			}

		});
		search.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& cancelButn != null) {
					cancelButn.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// search() runs once per edit, so typing "abc" triggers three searches.
				if (search.getText().length() > 0) {
					searchListener.search();
				} else {
					if (cancelButn != null) {
						cancelButn.setVisibility(View.GONE);
					}
					search.clearFocus();
					search.setPadding(width / 2 - 100, 0, 0, 0);
					searchListener.cancel();
					InputMethodManager imm = (InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(search.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		if (cancelButn != null) {
			cancelButn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Clearing the text goes through afterTextChanged's empty branch, so the
					// cancel button shares the same reset path as deleting by hand.
					search.setText("");
				}
			});
		}
		return search;
	}

	/**
	 * This is the inverse of dip2px with the same rounding: 45px at density 3.0 gives 15 + 0.5, so
	 * 15.
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Sets the list's height to the full height of all rows so nothing is left to scroll. For
	 * three rows of 100px with a 2px divider the height is 300 + 2 * 2 = 304.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			// Passing null as the convertView makes the adapter build a fresh row for every
			// position, so the cost grows with the item count.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight()
				* (listAdapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	public static SimilarJidInfo jidinfoToSimilarInfo(JidInfos jidinfo) {
		// The arguments follow SimilarJidInfo's constructor order, with picture feeding the
		// picture/avatar slot.
		SimilarJidInfo similarJidInfo = new SimilarJidInfo(
				jidinfo.getAddress(), jidinfo.getPicture(), jidinfo.getAge(),
				jidinfo.getGender(), jidinfo.getIntroduction(),
				jidinfo.getUsername(), jidinfo.getSimilarity(),
				jidinfo.getJid());
		return similarJidInfo;
	}

	public static SimilarJidInfo nearbyJidinfoToSimilarInfo(
			NearbyJidInfo jidinfo) {
		// NearbyJidInfo uses other accessor names: avatar feeds the picture slot, getGerder the
		// gender slot and name the username slot.
		SimilarJidInfo similarJidInfo = new SimilarJidInfo(
				jidinfo.getAddress(), jidinfo.getAvatar(), jidinfo.getAge(),
				jidinfo.getGerder(), jidinfo.getIntroduction(),
				jidinfo.getName(), jidinfo.getSimilarity(), jidinfo.getJid());
		return similarJidInfo;
	}

	public static RecentContact copyFromContact(Contact contact) {
		// The two trailing constructor arguments are null, so the copy carries only what Contact
		// provides.
		RecentContact recentContact = new RecentContact(contact.getJid(),
				contact.getStatus(), contact.getPicture(), contact.getUid(),
				contact.getSimilarity(), contact.getUsername(),
				contact.getNickname(), contact.getIntroduction(),
				contact.getFriendStatus(), contact.getUserId(), null, null);
		return recentContact;
	}

	public static String getFrom(String fromJid) {
		// Returns the text after the last '/', so "a@b/res" gives "res". Without a '/',
		// lastIndexOf returns -1 and the whole string comes back.
		return fromJid.substring(fromJid.lastIndexOf("/") + 1);
	}

	public static Contact jidToContact(JidInfos person, int friendStatus) {
		// The second constructor argument is fixed at 0. The owning account is ImApp.myAccount as
		// it stands at call time.
		Contact contact = new Contact(person.getJid(), 0,
				person.getPicture(), person.getUid(), person.getSimilarity(),
				person.getUsername(), person.getNickname(),
				person.getIntroduction(), friendStatus, ImApp.myAccount);
		return contact;
	}

	public static void JidListSortByDistance(List<JidInfos> friendsArray) {
		// Sorts in place, nearest first. Collections.sort is stable, so people at equal distance
		// keep their earlier order.
		Collections.sort(friendsArray, new Comparator<JidInfos>() {
			@Override
			public int compare(JidInfos lhs, JidInfos rhs) {
				Integer lhDistance = new Integer(lhs.getDistance());
				Integer rhDistance = new Integer(rhs.getDistance());
				return lhDistance.compareTo(rhDistance);
			}

		});
	}

	public static void JidListSortBySimilarity(List<SimilarJidInfo> friendsArray) {
		Collections.sort(friendsArray, new Comparator<SimilarJidInfo>() {
			@Override
			public int compare(SimilarJidInfo lhs, SimilarJidInfo rhs) {
				Integer lhSimilarity = new Integer(lhs.getSimilarity());
				Integer rhSimilarity = new Integer(rhs.getSimilarity());
				// The arguments are compared in reverse order, so higher similarity comes first:
				// 80 sorts before 60.
				return rhSimilarity.compareTo(lhSimilarity);
			}

		});
	}

	public static void contactListSortBySimilarity(List<Contact> friendsArray) {
		Collections.sort(friendsArray, new Comparator<Contact>() {

			@Override
			public int compare(Contact lhs, Contact rhs) {
				Integer lhSimilarity = new Integer(lhs.getSimilarity());
				Integer rhSimilarity = new Integer(rhs.getSimilarity());
				// Same reversed comparison as for SimilarJidInfo, giving contacts in descending
				// similarity.
				return rhSimilarity.compareTo(lhSimilarity);
			}

		});
	}

	public static void recentContactListSortByTime(
			List<RecentContact> friendsArray) {
		Collections.sort(friendsArray, new Comparator<RecentContact>() {

			@Override
			public int compare(RecentContact lhs, RecentContact rhs) {
				// Comparing rhs to lhs puts the larger message time first, so the newest
				// conversation is at the top.
				return rhs.getMsgTime().compareTo(lhs.getMsgTime());
			}
		});
	}

	/**
	 * Hides the home icon and title, inflates layout id as the custom view and returns that view
	 * so the caller can look up its children.
	 */
	public static View buildActionBarView(Activity activity, int id) {
		ActionBar mActionBar = activity.getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setCustomView(id);
		View mView = mActionBar.getCustomView();
		return mView;
	}

	/**
	 * Only cached fixes are read and no updates are requested. The order is GPS, then network,
	 * then passive, then the best enabled provider for a low-accuracy, low-power, no-cost request.
	 * The location may still be null at the end.
	 */
	public static void getLocation(final PositionListener listener, Activity activity) {
		// Get the location manager
		Context context = ImApp.getContext();
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_LOW);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(false);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		String bestProvider = null;
		Location location = null;
		if (bestProvider == null) {
			bestProvider = LocationManager.GPS_PROVIDER; // Get the GPS setting
															// option
			location = locationManager.getLastKnownLocation(bestProvider);
		}
		if (location == null) { // network instead
			bestProvider = LocationManager.NETWORK_PROVIDER;
			location = locationManager.getLastKnownLocation(bestProvider);
		}
		if (location == null) { // passive instead
			bestProvider = LocationManager.PASSIVE_PROVIDER;
			location = locationManager.getLastKnownLocation(bestProvider);
		}
		if (location == null) { // best instead
			bestProvider = locationManager.getBestProvider(criteria, true);
			location = locationManager.getLastKnownLocation(bestProvider);
		}
		boolean isGpsAvalible = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				|| locationManager
						.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
		// If GPS, network and passive are all disabled, the location settings screen opens with
		// request code 0 and no server call is made. When the activity is null as well, the
		// listener is never called.
		if (!isGpsAvalible) {
			if (activity != null) {
				Intent intent = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				activity.startActivityForResult(intent, 0);
			}
		} else {
			// This branch runs even when location is null, so the server is still contacted
			// without coordinates.
			requestServer(location, listener);
		}
	}

	/**
	 * Latitude and longitude are sent as decimal strings only when a fix exists; otherwise the map
	 * is empty. Only onSuccess is overridden, so the listener hears only of success and receives
	 * no data.
	 */
	private static void requestServer(Location location,
			final PositionListener listener) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (location != null) {
			map.put("latitude", String.valueOf(location.getLatitude()));
			map.put("longitude", String.valueOf(location.getLongitude()));
		}
		new BGTask(true, map, "v2/user/generalInfo/", null, null) {
			@Override
			public void onSuccess(APIFunction api, Object resObj) {
				super.onSuccess(api, resObj);
				if (listener != null) {
					listener.positionResult();
				}
			}
		}.execute();
	}

	/**
	 * Only a ChatActivity keeps this list; for any other activity the call does nothing.
	 */
	public static void addFragListToChatActivity(Fragment frag,
			FragmentActivity activity) {
		if (activity instanceof ChatActivity) {
			((ChatActivity) activity).fragmentlist.add(frag);
		}
	}

	public static void removeFragListFromChatActivity(Fragment frag,
			FragmentActivity activity) {
		if (activity instanceof ChatActivity) {
			((ChatActivity) activity).fragmentlist.remove(frag);
		}
	}

	/**
	 * The caller supplies an uncommitted transaction and this method commits it, so the
	 * transaction cannot be reused. The fragment is added above what is already there, and
	 * hideFrag is hidden when given. stack is unboxed, so it must not be null.
	 */
	public static void changeFragment2(int id, FragmentActivity activity,
			Fragment fragment, Boolean stack, FragmentTransaction transaction,
			Fragment hideFrag) {
		if (stack) {
			transaction.addToBackStack(null);
		}
		if (hideFrag == null) {
			transaction.add(id, fragment).commit();
		} else {
			transaction.add(id, fragment).hide(hideFrag).commit();
		}
	}

	/**
	 * add keeps the existing fragments in the container, so the new one is layered over them.
	 */
	public static void changeFragment(int id, FragmentActivity activity,
			Fragment fragment, Boolean stack) {
		FragmentManager fm = (activity).getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		if (stack) {
			transaction.addToBackStack(null);
		}
		transaction.add(id, fragment).commit();
	}

	/**
	 * replace removes the fragments already in the container. With stack true, Back restores them.
	 */
	public static void jumpNewFragment(int id, FragmentActivity activity,
			Fragment fragment, Boolean stack) {
		FragmentManager fm = (activity).getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		if (stack) {
			transaction.addToBackStack(null);
		}
		transaction.replace(id, fragment).commit();
	}

	public static Boolean startChatActivity(Bundle bundle, Context context) {
		Intent intent = new Intent(context, ChatActivity.class);
		// NEW_TASK is required because the activity is started from the application context rather
		// than an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("chat", bundle);
		// An open chat screen is finished first, so starting a new chat does not stack a second
		// ChatActivity on it.
		if (context instanceof ChatActivity) {
			((ChatActivity) context).finish();
		}
		ImApp.getContext().startActivity(intent);
		return true;
	}

	public static void stopFragment(FragmentActivity activity, Fragment fragment) {
		FragmentManager fm = (activity).getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.remove(fragment);
		// commitAllowingStateLoss does not throw after the activity has saved its state, but the
		// removal may be lost if that state is restored.
		transaction.commitAllowingStateLoss();
	}

	public static void removeFragment(FragmentActivity activity) {
		FragmentManager fm = (activity).getSupportFragmentManager();
		// Pops the top back-stack entry asynchronously; with an empty back stack nothing happens.
		fm.popBackStack();
	}

	public static String getJid(String id) {
		// Keeps the text before the first '@', so "abc@x/y" gives "abc". Without an '@', indexOf
		// returns -1 and substring throws.
		return id.substring(0, id.indexOf("@"));
	}

	public static String getMsgBody(Sms sms) {
		String ret = "";
		// Types 1, 2 and 3 become fixed labels for picture, voice and table. Any other type shows
		// the message body.
		switch (sms.getMsg_type()) {
		case 1:
			ret = "[图片]";
			break;
		case 2:
			ret = "[声音]";
			break;
		case 3:
			ret = "[表格]";
			break;
		default:
			ret = sms.getBody();
			break;
		}
		return ret;
	}

	/**
	 * Fields are parsed in order. A missing key or wrong type jumps to the catch, leaving later
	 * fields at their defaults. When resObj is null, a toast reports the connection failure and a
	 * blank object is returned without being registered.
	 */
	public static JidInfos objToJidInfos(Object resObj, MessageDao dao) {
		JidInfos tmp = new JidInfos();
		if (resObj != null) {
			try {
				JSONObject obj = new JSONObject(resObj.toString());
				tmp.setAddress(obj.getString("address"));
				tmp.setAge(obj.getInt("age"));
				tmp.setSimilarity(obj.getInt("similarity"));
				// An empty string stands for an unset value and becomes 0. Any other value must
				// parse as an int, or parsing stops here.
				tmp.setDiseasePrivacySetting((obj
						.get("diseasePrivacySetting").equals("") ? 0
						: obj.getInt("diseasePrivacySetting")));
				JSONArray array = obj.getJSONArray("disCurrentInfo");
				ArrayList<DisHistoryItem> tmparray = new ArrayList<DisHistoryItem>();
				for (int i = 0; i < array.length(); i++) {
					// Each array element is re-read from its string form into its own JSONObject.
					JSONObject tmpobj = new JSONObject(array.get(i).toString());
					DisHistoryItem item = new DisHistoryItem(tmpobj.getInt("id"),
							tmpobj.getString("name"), tmpobj.getInt("type"));
					tmparray.add(item);
				}
				tmp.setDisCurrentInfo(tmparray);
				tmp.setEmail(obj.getString("email"));
				// gender is read raw first so an empty string can become 0 before getInt is tried.
				Object temp = obj.get("gender");
				tmp.setYizhenId(obj.getString("yizhenId"));
				// true is stored as 0 and false as 1.
				tmp.setHasBindWechat(obj.getBoolean("hasBindWechat") ? 0 : 1);
				tmp.setGender(temp.equals("") ? 0 : obj.getInt("gender"));
				tmp.setIntroduction(obj.getString("introduction"));
				tmp.setJid(obj.getString("jid"));
				// Friend status comes from the local store, not the response, and depends on the
				// jid set on the line above.
				tmp.setFriendStatus(dao.findContactStatus(tmp.getJid()));
				tmp.setLtrPrivacySetting(obj.get("ltrPrivacySetting").equals("") ? 0
						: obj.getInt("ltrPrivacySetting"));
				array = obj.getJSONArray("medicineInfo");
				ArrayList<MedicineInfo> infoArray = new ArrayList<MedicineInfo>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject tmpobj = new JSONObject(array.get(i).toString());
					MedicineInfo item = new MedicineInfo();
					item.setIsuse(tmpobj.getInt("isuse"));
					item.setBegindate(tmpobj.getString("begindate"));
					item.setMedicineBrandname(tmpobj
							.getString("medicineBrandname"));
					item.setStopdate(tmpobj.getString("stopdate"));
					item.setResistant(tmpobj.getInt("resistant"));
					item.setMid(tmpobj.getInt("mid"));
					item.setMhid(tmpobj.getInt("mhid"));
					item.setMedicineGenericname(tmpobj
							.getString("medicineGenericname"));
					infoArray.add(item);
				}
				tmp.setMedicineInfo(infoArray);
				tmp.setMedicinePrivacySetting(obj.get("medicinePrivacySetting")
						.equals("") ? 0 : obj.getInt("medicinePrivacySetting"));
				tmp.setNickname(obj.getString("nickname"));
				tmp.setPicture(obj.getString("picture"));
				tmp.setTel(obj.getString("tel"));
				tmp.setUid(obj.getString("uid"));
				tmp.setUsername(obj.getString("username"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The object is registered even after a partial parse, under whatever jid was reached,
			// which may be the default.
			ImApp.addtoPersonList(tmp.jid, tmp);
		} else {
			Toast.makeText(ImApp.getContext(), "web网络连接失败",
					Toast.LENGTH_SHORT).show();
			tmp = new JidInfos();
		}
		return tmp;
	}

	/**
	 * On a parse failure, including a null resObj, nothing is saved and the partly filled contact
	 * is returned.
	 */
	public static Contact saveContact(Object resObj, MessageDao dao, int status) {
		// saveAndUpdateContact is the last step in the try, so nothing is saved unless every
		// field, similarity included, parsed. With a null dao the contact is only parsed.
		Contact contact = new Contact();
		try {
			JSONObject obj = new JSONObject(resObj.toString());
			contact.setIntroduction(obj.getString("introduction"));
			contact.setJid(obj.getString("jid"));
			contact.setNickname(obj.getString("nickname"));
			contact.setPicture(obj.getString("picture"));
			contact.setUid(obj.getString("uid"));
			contact.setUsername(obj.getString("username"));
			contact.setFriendStatus(status);
			contact.setUserId(ImApp.myAccount);
			contact.setSimilarity(obj.getInt("similarity"));
			if (dao != null) {
				dao.saveAndUpdateContact(contact);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contact;
	}

	/**
	 * Parses like saveContact and marks the entry read. It saves it as a validation entry and, for
	 * SUBSCRIBED, also as a regular Contact with that status. Any parse failure skips both saves
	 * and returns the partly filled object.
	 */
	public static ValidateContact saveValidateContact(Object resObj,
			MessageDao dao, int status) {
		ValidateContact contact = new ValidateContact();
		try {
			JSONObject obj = new JSONObject(resObj.toString());
			contact.setIntroduction(obj.getString("introduction"));
			contact.setJid(obj.getString("jid"));
			contact.setNickname(obj.getString("nickname"));
			contact.setPicture(obj.getString("picture"));
			contact.setUid(obj.getString("uid"));
			contact.setUsername(obj.getString("username"));
			contact.setFriendStatus(status);
			contact.setUserId(ImApp.myAccount);
			contact.setSimilarity(obj.getInt("similarity"));
			contact.setIsread(1);
			if (dao != null) {
				dao.saveAndUpdateValidateContact(contact);
				if (status == Constants.SUBSCRIBED) {
					dao.saveAndUpdateContact(new Contact(
							contact.getJid(),
							0,
							contact.getPicture(),
							contact.getUid(),
							contact.getSimilarity(),
							contact.getUsername(),
							contact.getNickname(),
							contact.getIntroduction(),
							status, ImApp.myAccount));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contact;
	}

	/**
	 * Returns the first non-empty of username, nickname, phone and jid. If all are empty, the last
	 * lookup's value is returned as it is.
	 */
	public static String getPersonName() {
		String name = AppSetting.getUsername(ImApp.getContext());
		if (TextUtils.isEmpty(name)) {
			name = AppSetting.getNickname(ImApp.getContext());
			if (TextUtils.isEmpty(name)) {
				name = AppSetting.getTel(ImApp.getContext());
				if (TextUtils.isEmpty(name)) {
					name = AppSetting.getJid(ImApp.getContext());
				}
			}
		}
		return name;
	}

	public static int getPersonalIndexByStatus(int status) {
		int index = 0;
		// ISFRIEND and SUBSCRIBED share index 0, SELF gives 5, SUBSCRIBE gives 2 and every other
		// status gives 3.
		if (status == Constants.ISFRIEND || status == Constants.SUBSCRIBED) {
			index = 0;
		} else if (status == Constants.SELF) {
			index = 5;
		} else if (status == Constants.SUBSCRIBE) {
			index = 2;
		} else {
			index = 3;
		}
		return index;
	}

	/**
	 * Returns a configured window that is not yet shown; the caller must display it. It is full
	 * width, as tall as its content and focusable, and a non-null background is set so outside
	 * touches reach it and can dismiss it.
	 */
	public static PopupWindow showDialog(View view) {
		PopupWindow popWindow = new PopupWindow(ImApp.getContext());
		popWindow = new PopupWindow(ImApp.getContext());
		popWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setContentView(view);
		return popWindow;
	}
	
	/**
	 * Blocks on network I/O, so it must be called off the main thread. Any exception is printed
	 * and null is returned. null is also returned when the data cannot be decoded.
	 */
	public static Bitmap getBitmapFromUrl(String url){
		 URL logoUrl;
		 Bitmap bitmap = null;
			try {
				logoUrl = new URL(url);
				InputStream inputsStream = logoUrl.openStream();
				try {
					bitmap = BitmapFactory
							.decodeStream(inputsStream);
				} finally {
					// The stream is closed in finally, so it is released even if decoding throws.
					inputsStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		 return bitmap;
	 }
}
