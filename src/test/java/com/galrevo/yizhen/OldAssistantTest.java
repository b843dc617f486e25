/*
 * Tests the assistant chat, the Umeng push handlers the application registers, and the question a
 * temp user gets in the forum, using OldForumTest's helpers for messages, notification taps and
 * typing. Taps go through PushAgent's click handler, and the started screen is read from the
 * application's shadow. Incoming messages go through the message handler, whose effects are
 * checked as posted notifications and flags in the "data" preferences. The chat test reads
 * OldForumData from the stub server and polls it until the questions arrive.
 */
package com.galrevo.yizhen;

import static com.galrevo.yizhen.OldForumTest.message;
import static com.galrevo.yizhen.OldForumTest.next;
import static com.galrevo.yizhen.OldForumTest.tapNotification;
import static com.galrevo.yizhen.OldForumTest.type;
import static com.galrevo.yizhen.Screens.shown;
import static com.galrevo.yizhen.Screens.start;
import static com.galrevo.yizhen.Screens.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.galrevo.yizhen.capture.CaptureSelectMainActivity;
import com.galrevo.yizhen.chat.AboutDoctorActivity;
import com.galrevo.yizhen.chat.ChatActivity;
import com.galrevo.yizhen.client.APIManager;
import com.galrevo.yizhen.discuss.DiscussMainActivity;
import com.galrevo.yizhen.discuss.DiscussNotificationActivity;
import com.galrevo.yizhen.discuss.ThreadActivity;
import com.galrevo.yizhen.myltr.BasicInfoMainActivity;
import com.galrevo.yizhen.myltr.LTRListActivity;
import com.galrevo.yizhen.myltr.LTRTimelineActivity;
import com.galrevo.yizhen.myltr.MedHisMainActivity;
import com.galrevo.yizhen.related.CaseDiscussActivity;
import com.galrevo.yizhen.related.RelatedMainActivity;
import com.galrevo.yizhen.stub.Account;
import com.galrevo.yizhen.stub.OldForumData;
import com.galrevo.yizhen.stub.YiServer;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The chat with the assistant (chat/, opened by push type 3), MyApplication's Umeng push handlers,
 * and the question a temporary user gets before using the forum.
 */
@RunWith(RobolectricTestRunner.class)
public class OldAssistantTest {

	/**
	 * A typed question and an album picture reach the stub as two questions from this user. An
	 * answer written on the stub shows on the screen's next refresh, and the about item opens
	 * AboutDoctorActivity.
	 */
	@Test
	public void assistantChatTextPictureAnswersAndAbout() throws Exception {
		final Account me = Backend.loggedIn();
		final OldForumData d = YiServer.start().oldForum();
		ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, tapNotification(3))
				.setup();
		final ChatActivity chat = screen.get();
		try {
			// The send button is off while the message field is empty.
			assertFalse(chat.findViewById(R.id.sendMessageButton).isEnabled());
			type(chat, R.id.message, "我的ALT是60，要紧吗？");
			// (Robolectric keeps the activity's focused view apart from the window's)
			shadowOf(chat).setCurrentFocus(chat.findViewById(R.id.message));
			chat.findViewById(R.id.sendMessageButton).performClick();
			waitShown(chat, "我的ALT是60，要紧吗？");
			Backend.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !d.assistantQuestions(me.uid).isEmpty();
				}
			});
			// The first stored question holds the typed text.
			assertEquals("我的ALT是60，要紧吗？", d.assistantQuestions(me.uid).get(0).q);

			// A picture from the album.
			chat.findViewById(R.id.sendPicButton).performClick();
			// The picture button must start an ACTION_PICK for result, which is answered below.
			IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
			File report = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.png");
			// The 60 by 40 picture is registered under the test gallery authority that the
			// returned content URI uses.
			Photos.inGallery(Photos.write(report, 60, 40), "galrevo.test.gallery");
			// The pick result is delivered between pause and resume, the order Android uses.
			screen.pause();
			shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK,
					new Intent().setData(Uri.parse("content://galrevo.test.gallery/images/1")));
			screen.resume();
			Backend.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return d.assistantQuestions(me.uid).size() == 2;
				}
			});
			// The second question carries the image name of the uploaded picture, which the stub
			// must hold.
			String img = d.assistantQuestions(me.uid).get(1).img;
			assertNotNull(YiServer.start().image(img));

			// The assistant's answer shows with the next refresh.
			d.answer(d.assistantQuestions(me.uid).get(0), "60 稍高，三个月后复查。");
			waitShown(chat, "60 稍高，三个月后复查。");
			Screens.show(chat);

			shadowOf(chat).clickMenuItem(R.id.action_about_ask);
			Activity about = start(AboutDoctorActivity.class, next(chat));
			assertNotNull(shown(about, "易诊助手"));
		} finally {
			// The screen is paused even when an assertion above fails.
			screen.pause();
		}
	}

	@Test
	public void notificationTapOpensTheScreenOfItsType() {
		// Pairs of push type and expected screen. Types 11, 20 and 24 all lead to the related
		// cases list.
		Object[][] routes = { { 0, LTRListActivity.class }, { 1, LTRTimelineActivity.class },
				{ 3, ChatActivity.class }, { 11, RelatedMainActivity.class }, { 20, RelatedMainActivity.class },
				{ 24, RelatedMainActivity.class }, { 13, DiscussNotificationActivity.class },
				{ 14, ThreadActivity.class }, { 15, CaseDiscussActivity.class },
				{ 21, CaptureSelectMainActivity.class }, { 22, MedHisMainActivity.class },
				{ 23, BasicInfoMainActivity.class } };
		for (Object[] r : routes) {
			// Taps carry no text, since the route depends only on the type.
			Intent it = tapNotification((Integer) r[0]);
			// The "type n" message names the route that failed.
			assertEquals("type " + r[0], ((Class<?>) r[1]).getName(), it.getComponent().getClassName());
		}
		Application app = RuntimeEnvironment.getApplication();
		// Type 5 is not among the routes, and tapping it must start nothing.
		PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, message(5, null));
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	/** A chat message is not shown while the chat is open; report and case messages mark what to reload. */
	@Test
	public void incomingMessagesOfTheAssistantAndTheRefreshFlags() {
		Application app = RuntimeEnvironment.getApplication();
		UmengMessageHandler handler = PushAgent.getInstance(app).getMessageHandler();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		SharedPreferences data = app.getSharedPreferences("data", Context.MODE_PRIVATE);

		((MyApplication) app).setData("inchat", Boolean.TRUE);
		handler.dealWithNotificationMessage(app, message(3, "助手回复了您"));
		assertEquals(0, shadowOf(nm).size());
		((MyApplication) app).setData("inchat", Boolean.FALSE);
		handler.dealWithNotificationMessage(app, message(3, "助手回复了您"));
		assertEquals(1, shadowOf(nm).size());

		// Type 11 sets only relativeneedrefresh. Type 0 then sets timelineneedrefresh.
		handler.dealWithNotificationMessage(app, message(11, "找到新的相关案例"));
		assertTrue(data.getBoolean("relativeneedrefresh", false));
		assertFalse(data.getBoolean("timelineneedrefresh", false));
		handler.dealWithNotificationMessage(app, message(0, "化验单识别完成"));
		assertTrue(data.getBoolean("timelineneedrefresh", false));
		// One notification from the chat message, one from type 11 and one from type 0 make three.
		assertEquals(3, shadowOf(nm).size());
	}

	/**
	 * For a temp user the bell asks about registering instead of opening anything, and the
	 * positive button starts RegPhoneActivity.
	 */
	@Test
	public void tempUserIsAskedToRegisterFirst() {
		Backend.fresh();
		APIManager.shared().setTempUser();
		try {
			DiscussMainActivity forum = start(DiscussMainActivity.class, null);
			shadowOf(forum).clickMenuItem(R.id.action_alert);
			// Pending work runs before the dialog is read.
			Backend.idle();
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(ask.isShowing());
			assertEquals("这个功能需要注册后才能使用，现在去注册吗？", shadowOf(ask).getMessage().toString());
			assertEquals(null, shadowOf(forum).peekNextStartedActivity());
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Backend.idle();
			assertEquals(RegPhoneActivity.class.getName(), next(forum).getComponent().getClassName());
		} finally {
			// This class has no @After, so the credential is reset here for every outcome.
			APIManager.shared().setCredential(null, null, null);
		}
	}
}
