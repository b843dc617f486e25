/*
 * Drives the app's system-facing entry points under Robolectric: Getui push broadcasts, the
 * medicine reminder broadcast to TImeReciever, and a WeChat response bundle delivered to
 * WXEntryActivity. Every push goes through push(). It stamps the broadcast action and package,
 * sends the intent and runs Backend.idle(), so the receivers' work has settled before any
 * assertion. The results are read from the shadow NotificationManager, from the activities a
 * notification's PendingIntent would start, and from the Account that Backend.loggedIn() returns.
 * setAppImportance fakes the app's place in the running-process list, which picks the reminder's
 * foreground or background branch.
 */
package com.galrevo.yizhen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galrevo.yizhen.act.MainActivity;
import com.galrevo.yizhen.reciever.NotificationReciever;
import com.galrevo.yizhen.reciever.TImeReciever;
import com.galrevo.yizhen.stub.Account;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.wxapi.WXEntryActivity;
import com.igexin.sdk.PushConsts;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.SendMessageToWX;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The handlers the system calls: the Getui push receiver (tests send the broadcast the push
 * service would send), the medicine reminder with its alarm screen, and the WeChat callback.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void clientIdIsStoredAndRegisteredWithServer() {
		// The account is kept so the wait below can read the cid that the app reported to the
		// server for it.
		final Account account = Backend.loggedIn();
		push(new Intent().putExtra(PushConsts.CMD_ACTION, PushConsts.GET_CLIENTID)
				.putExtra(PushConsts.KEY_CLIENTID, "cid-42"));
		assertEquals("cid-42", AppSetting.getGeTuiCid(app));
		// The cid is saved locally during idle(), but the server call can finish later, so the
		// test waits for the check to hold instead of asserting at once.
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "cid-42".equals(account.pushCid);
			}
		});
		assertEquals("1", account.pushDeviceType);
	}

	@Test
	public void pushedRepliesRaiseTheTabBadges() {
		Backend.loggedIn();
		// App closed: a topic reply is a notification that opens the main screen with the count.
		pushMessage(1, "有人回复了你的话题", 3);
		// Only one push was sent, so index 0 is its notification.
		Notification n = shadowOf(notifications()).getNotification(0);
		assertEquals("有人回复了你的话题", shadowOf(n).getContentText());
		// getSavedIntent unwraps the PendingIntent, so the test can build exactly the activity a
		// tap would start.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		// The tap intent carries the pushed amount, which is why the freshly built main screen
		// shows "3" on its tab badge.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
		TextView tabBadge = (TextView) main.findViewById(R.id.tv_point);
		assertTrue(tabBadge.isShown());
		assertEquals("3", tabBadge.getText().toString());

		// App open: the next pushes update the badges at once.
		pushMessage(1, "又有人回复了你", 5);
		// With the screen alive, the new amount replaces the old one rather than adding to it: 5,
		// not 3 + 5 = 8.
		assertEquals("5", tabBadge.getText().toString());
		TextView replyBadge = (TextView) main.findViewById(R.id.tv_reply_account_point);
		assertTrue(replyBadge.isShown());
		assertEquals("5", replyBadge.getText().toString());
		// iv_point exists both in the tab bar and inside the pager, so the lookup is scoped to
		// rl_yizhen; pages.findViewById(R.id.iv_point) below finds the pager's dot instead.
		View recordTabDot = main.findViewById(R.id.rl_yizhen).findViewById(R.id.iv_point);
		View pages = main.findViewById(R.id.pager);
		assertFalse(recordTabDot.isShown());
		// A type 2 push lights the record tab dot and the pager's iv_point but leaves
		// iv_point_message hidden; only the type 0 push that follows lights that one.
		pushMessage(2, "医生回复了你的咨询", 1);
		assertTrue(recordTabDot.isShown());
		assertTrue(pages.findViewById(R.id.iv_point).isShown());
		assertFalse(pages.findViewById(R.id.iv_point_message).isShown());
		pushMessage(0, "新的健康资讯", 1);
		assertTrue(pages.findViewById(R.id.iv_point_message).isShown());
	}

	@Test
	public void medicineReminderNotifiesAndOpensTheAlarm() throws Exception {
		// The app was opened and is now in the background.
		AppSetting.saveIsOpenApp(app, true);
		// Together with the saved open flag, a cached process selects the background branch, where
		// the notification goes through NotificationReciever.
		setAppImportance(RunningAppProcessInfo.IMPORTANCE_CACHED);
		// The explicit component delivers the broadcast to TImeReciever alone.
		app.sendBroadcast(new Intent(app, TImeReciever.class).putExtra("medicinename", "阿司匹林"));
		Backend.idle();

		List<Notification> all = shadowOf(notifications()).getAllNotifications();
		assertEquals(1, all.size());
		assertEquals("吃药时间到啦", shadowOf(all.get(0)).getContentTitle());
		assertEquals("阿司匹林", shadowOf(all.get(0)).getContentText());
		Intent tap = shadowOf(all.get(0).contentIntent).getSavedIntent();
		assertEquals(NotificationReciever.class.getName(), tap.getComponent().getClassName());
		// The tap is a broadcast, not an activity start; send() below delivers it, and
		// NotificationReciever then starts the alarm screen.
		assertTrue(shadowOf(all.get(0).contentIntent).isBroadcastIntent());
		all.get(0).contentIntent.send();
		Backend.idle();

		// This is the activity that NotificationReciever started while idle() ran.
		Intent alarm = shadowOf(app).getNextStartedActivity();
		assertEquals(ClockActivity.class.getName(), alarm.getComponent().getClassName());
		ClockActivity clock = Robolectric.buildActivity(ClockActivity.class, alarm).setup().get();
		assertTrue(Screens.visibleTexts(clock).containsAll(
				Arrays.asList("阿司匹林", "取消", "服药")));
		// Clicking negtiveButton has to finish the alarm screen.
		clock.findViewById(R.id.negtiveButton).performClick();
		assertTrue(clock.isFinishing());
	}

	@Test
	public void weChatCallbackHandlesTheAnswerAndCloses() {
		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		resp.transaction = "webpage1";
		Bundle extras = new Bundle();
		resp.toBundle(extras);
		Intent fromWeChat = new Intent().setClassName(app.getPackageName(), WXEntryActivity.class.getName())
				.putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
		assertTrue(entry.isFinishing());
		assertTrue(ShadowLog.getLogsForTag("WXCallbackActivity").get(0).msg.contains("webpage1"));
	}

	// ---- rules and branches ----

	@Test
	public void reminderTapFollowsTheProcessState() {
		// App never opened (or closed): the tap starts the app from its launcher screen.
		app.sendBroadcast(new Intent(app, TImeReciever.class).putExtra("medicinename", "维生素"));
		// No open flag was saved and no process was faked, so this exercises the never-opened
		// branch: the tap goes to StartActivity, with the medicine name in "msg".
		Backend.idle();
		Notification n = shadowOf(notifications()).getAllNotifications().get(0);
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(StartActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("维生素", tap.getStringExtra("msg"));

		// App in front: the alarm screen opens, the notification has nothing more to open.
		notifications().cancelAll();
		AppSetting.saveIsOpenApp(app, true);
		setAppImportance(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		app.sendBroadcast(new Intent(app, TImeReciever.class).putExtra("medicinename", "维生素"));
		Backend.idle();
		// In the foreground branch the notification is still posted, but it has no contentIntent.
		assertNull(shadowOf(notifications()).getAllNotifications().get(0).contentIntent);
	}

	@Test
	public void payloadThatIsNotJsonChangesNothing() {
		// "hello" is not JSON, so no notification appears and the stored push amount keeps its
		// default of 0.
		pushPayload("hello");
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
		assertEquals(0, AppSetting.getAmountPush(app));
	}

	// ---- helpers ----

	private void pushMessage(int type, String message, int amount) {
		// The JSON is built without escaping, so message must not contain quotes or backslashes;
		// pushMessage(1, "x", 3) gives {"type":1,"message":"x","amount":3}.
		pushPayload("{\"type\":" + type + ",\"message\":\"" + message + "\",\"amount\":" + amount + "}");
	}

	private void pushPayload(String payload) {
		// getBytes() uses the platform default charset, so the Chinese messages arrive as those
		// bytes.
		push(new Intent().putExtra(PushConsts.CMD_ACTION, PushConsts.GET_MSG_DATA)
				.putExtra(PushConsts.KEY_TASKID, "t1").putExtra(PushConsts.KEY_MESSAGEID, "m1")
				.putExtra(PushConsts.KEY_PAYLOAD, payload.getBytes()));
	}

	/** The broadcast the Getui push service sends to the app. */
	private void push(Intent intent) {
		// setPackage keeps the broadcast inside this app.
		intent.setAction(PushConsts.ACTION_BROADCAST).setPackage(app.getPackageName());
		app.sendBroadcast(intent);
		// Running the main looper here lets every assertion after push() see the receiver's
		// effects.
		Backend.idle();
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void setAppImportance(int importance) {
		// Only this single process is listed, so the app reads the given importance as its own.
		RunningAppProcessInfo info = new RunningAppProcessInfo(app.getPackageName(), 1, null);
		info.importance = importance;
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Arrays.asList(info));
	}
}
