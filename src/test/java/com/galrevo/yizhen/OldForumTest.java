/*
 * Tests the older forum screens against OldForumData on the stub server. The tests open screens
 * directly or from notification intents, follow the intents they start, and poll the stub or the
 * screen with Backend.waitFor until asynchronous loads land. Results from the editor are handed
 * back by hand between pause and resume. The package-level helpers at the end are shared with the
 * other Old* tests: they build Umeng messages, tap notifications, type into fields, scroll lists
 * and take photos.
 */
package com.galrevo.yizhen;

import static com.galrevo.yizhen.Backend.waitFinished;
import static com.galrevo.yizhen.Screens.clickRow;
import static com.galrevo.yizhen.Screens.shown;
import static com.galrevo.yizhen.Screens.start;
import static com.galrevo.yizhen.Screens.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.galrevo.yizhen.discuss.DiscussMainActivity;
import com.galrevo.yizhen.discuss.DiscussTopicActivity;
import com.galrevo.yizhen.discuss.NewOrReplyThreadActivity;
import com.galrevo.yizhen.discuss.ThreadActivity;
import com.galrevo.yizhen.stub.Account;
import com.galrevo.yizhen.stub.OldForumData;
import com.galrevo.yizhen.stub.YiServer;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The older forum (discuss/): modules, a module's threads, writing a thread with a photo, a thread
 * with its replies, the replies-to-me list with the bell. The forum's first screen,
 * DiscussMainActivity, was opened by the older main screen, which is not built; the tests open it
 * directly, and the thread and the replies list from their push notifications (types 14, 13).
 */
@RunWith(RobolectricTestRunner.class)
public class OldForumTest {



	/**
	 * Twelve threads go into module 4. The module row shows their count, and the first page shows
	 * the newest threads but not the second one. The "more" row loads the rest until the first
	 * thread can be scrolled into view.
	 */
	@Test
	public void modulesThenThreadsOfAModulePageByPage() throws Exception {
		Account me = Backend.loggedIn();
		OldForumData forum = YiServer.start().oldForum();
		for (int i = 1; i <= 12; i++) {
			forum.putThread(me, 4, "干扰素第" + i + "针", "打完了");
		}
		DiscussMainActivity main = start(DiscussMainActivity.class, null);
		View module = waitShown(main, "干扰素");
		assertNotNull(shown(main, "帖子：12"));
		Screens.show(main);

		clickRow(module);
		DiscussTopicActivity topic = start(DiscussTopicActivity.class, next(main));
		assertEquals("干扰素", topic.getTitle().toString());
		waitShown(topic, "干扰素第12针");
		assertEquals(null, shown(topic, "干扰素第2针"));
		// Scrolling to the end lays out the footer row so its text can be found.
		scrollDown(topic);
		((View) shown(topic, "更多主题").getParent()).performClick();
		final DiscussTopicActivity list = topic;
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The wait scrolls on each poll, so rows added by the load get laid out before the
				// check.
				scrollDown(list);
				return shown(list, "干扰素第1针") != null;
			}
		});
	}

	@Test
	public void newThreadWithAPhoto() throws Exception {
		Backend.loggedIn();
		// The topic screen gets its module id and title from the extras. The new thread must land
		// in module 9.
		ActivityController<DiscussTopicActivity> topicScreen = Robolectric.buildActivity(DiscussTopicActivity.class,
				new Intent().putExtra("topicid", 9).putExtra("title", "饮食")).setup();
		DiscussTopicActivity topic = topicScreen.get();
		shadowOf(topic).clickMenuItem(R.id.action_new);
		IntentForResult write = shadowOf(topic).getNextStartedActivityForResult();
		// The editor is started for result with request code 225, and its intent is handed back
		// later.
		assertEquals(225, write.requestCode);

		NewOrReplyThreadActivity editor = start(NewOrReplyThreadActivity.class, write.intent);
		type(editor, R.id.title_edit, "能喝咖啡吗");
		type(editor, R.id.content_edit, "每天一杯");
		takePhoto(editor);
		assertEquals(1, ((ViewGroup) editor.findViewById(R.id.pic_list)).getChildCount());
		shadowOf(editor).clickMenuItem(R.id.action_send);
		waitFinished(editor);
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

		OldForumData.ForumThread t = YiServer.start().oldForum().threads().get(0);
		assertEquals("能喝咖啡吗", t.title);
		assertEquals(9, t.moduleid);
		assertEquals(1, t.photos.size());
		assertNotNull(YiServer.start().image(t.photos.get(0)));

		// Back on the list, it is loaded again.
		topicScreen.pause();
		// An OK result from the editor makes the list load again and show the new thread.
		shadowOf(topic).receiveResult(write.intent, Activity.RESULT_OK, null);
		topicScreen.resume();
		waitShown(topic, "能喝咖啡吗");
	}

	@Test
	public void threadFromItsNotificationRepliedToAndToAFloor() {
		Account me = Backend.loggedIn();
		YiServer server = YiServer.start();
		Account other = server.createAccount("13800000002", "123456");
		other.nickname = "小林";
		OldForumData.ForumThread t = server.oldForum().putThread(other, 1, "ALT 偏高", "正常吗？");
		server.oldForum().putFollow(other, t, "补充：上周查的", -1);

		// The thread id is put on the type 14 intent so the screen opens this thread.
		Intent open = tapNotification(14).putExtra("threadid", t.mainid);
		ActivityController<ThreadActivity> threadScreen = Robolectric.buildActivity(ThreadActivity.class, open).setup();
		ThreadActivity thread = threadScreen.get();
		waitShown(thread, "正常吗？");
		waitShown(thread, "补充：上周查的");

		// Reply to the thread.
		shadowOf(thread).clickMenuItem(R.id.action_reply);
		// The menu's reply opens an editor for the thread itself.
		reply(threadScreen, "不太高，多休息");
		// Reply to floor 1.
		shown(thread, "回复").performClick();
		reply(threadScreen, "上周多少？");

		List<OldForumData.Follow> follows = server.oldForum().threads().get(0).follows;
		// The follow put above, the reply to the thread and the reply to the floor make three.
		assertEquals(3, follows.size());
		assertEquals("不太高，多休息", follows.get(1).text);
		assertEquals(me.uid, follows.get(2).uid);
		// The floor reply points at the first follow by its followid and keeps its author's
		// nickname.
		assertEquals(follows.get(0).followid, follows.get(2).replyTo);
		assertEquals("小林", follows.get(2).floorname);
		waitShown(thread, "回复小林：上周多少？");
	}

	@Test
	public void bellShowsRepliesToMeAndClearsThem() throws Exception {
		final Account me = Backend.loggedIn();
		YiServer server = YiServer.start();
		Account other = server.createAccount("13800000002", "123456");
		other.nickname = "小林";
		OldForumData.ForumThread mine = server.oldForum().putThread(me, 1, "复查间隔", "多久查一次？");
		server.oldForum().putFollow(other, mine, "三个月一次", -1);

		final DiscussMainActivity main = start(DiscussMainActivity.class, null);
		// The bell turns to remind2 once the unread reply has loaded.
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return bellIcon(main) == R.drawable.remind2;
			}
		});
		shadowOf(main).clickMenuItem(R.id.action_alert);
		// Tapping the bell sets it back to remind at once.
		assertEquals(R.drawable.remind, bellIcon(main));
		Activity replies = start(com.galrevo.yizhen.discuss.DiscussNotificationActivity.class, next(main));
		View row = waitShown(replies, "三个月一次");
		assertNotNull(shown(replies, "回复我的：复查间隔"));
		assertNotNull(shown(replies, "小林"));
		// Opening the replies list marks the stub's inform as read, which happens in the
		// background.
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return YiServer.start().oldForum().informs(me.uid).get(0).read;
			}
		});

		clickRow(row);
		Intent thread = next(replies);
		// The row opens its thread, identified by the thread's mainid.
		assertEquals(mine.mainid, thread.getIntExtra("threadid", -1));
	}

	/** The four-photo limit of the editor, a photo taken off in its preview, and a thread without a title. */
	@Test
	public void editorKeepsFourPhotosAtMostAndNeedsATitle() throws Exception {
		Backend.loggedIn();
		NewOrReplyThreadActivity editor = start(NewOrReplyThreadActivity.class, new Intent().putExtra("topicid", 2));
		// After four photos, both the camera button and the gallery button turn off.
		for (int i = 0; i < 4; i++) {
			takePhoto(editor);
		}
		assertFalse(editor.findViewById(R.id.capture).isEnabled());
		assertFalse(editor.findViewById(R.id.gallery).isEnabled());

		ViewGroup pics = (ViewGroup) editor.findViewById(R.id.pic_list);
		// Deleting the second photo in its preview hands back the preview's result code. The
		// editor then keeps three photos and turns the camera back on.
		pics.getChildAt(1).performClick();
		IntentForResult preview = shadowOf(editor).getNextStartedActivityForResult();
		Activity pv = start(com.galrevo.yizhen.discuss.PicturePreviewActivity.class, preview.intent);
		shadowOf(pv).clickMenuItem(R.id.action_delete);
		assertTrue(pv.isFinishing());
		shadowOf(editor).receiveResult(preview.intent, shadowOf(pv).getResultCode(), null);
		assertEquals(3, pics.getChildCount());
		assertTrue(editor.findViewById(R.id.capture).isEnabled());

		type(editor, R.id.content_edit, "没有标题");
		// Without a title the send item leaves the editor open and stores no thread.
		shadowOf(editor).clickMenuItem(R.id.action_send);
		Backend.idle();
		assertFalse(editor.isFinishing());
		assertTrue(YiServer.start().oldForum().threads().isEmpty());
	}

	// ===================== helpers (also used by the other Old* tests of this part) =====================

	/** The activity started last from this one. */
	static Intent next(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails with this message when the activity started nothing.
		assertNotNull("no activity started", next);
		return next;
	}

	/** A Umeng message of this type, as MyApplication's handlers receive it. */
	static UMessage message(int type, String text) {
		UMessage m = new UMessage();
		// custom holds JSON with only the type, for example {"type":3} for type 3.
		m.custom = "{\"type\":" + type + "}";
		m.text = text;
		return m;
	}

	/** Taps a Umeng notification of this type, as MyApplication's click handler receives it. */
	static Intent tapNotification(int type) {
		Application app = RuntimeEnvironment.getApplication();
		// The handler starts from the application context, so the intent is read from the
		// application's shadow.
		PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, message(type, null));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	/** Puts the text into the field with this id, focused first. */
	static void type(Activity a, int id, String text) {
		EditText e = (EditText) a.findViewById(id);
		// The field is focused before its text is set.
		e.requestFocus();
		e.setText(text);
	}

	static void scrollDown(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.rel_listview);
		// Selects the last row. On an empty list this passes -1.
		list.setSelection(list.getCount() - 1);
		// Pending work runs so the rows for the new position are laid out.
		Backend.idle();
	}

	/** The camera answers with a picture written where the editor asked. */
	static void takePhoto(NewOrReplyThreadActivity editor) throws Exception {
		editor.findViewById(R.id.capture).performClick();
		// Photos answers the camera request just started with a 60 by 40 picture.
		Photos.takeWithCamera(editor, 60, 40, null);
	}

	/** In the reply editor just opened from the thread: writes, sends, and hands the result back. */
	private static void reply(ActivityController<ThreadActivity> screen, String text) {
		ThreadActivity thread = screen.get();
		// The editor is the activity the thread started for result just before this call.
		IntentForResult open = shadowOf(thread).getNextStartedActivityForResult();
		NewOrReplyThreadActivity editor = start(NewOrReplyThreadActivity.class, open.intent);
		assertEquals("回复", editor.getTitle().toString());
		type(editor, R.id.content_edit, text);
		shadowOf(editor).clickMenuItem(R.id.action_reply);
		waitFinished(editor);
		screen.pause();
		// The editor's own result code goes back between pause and resume, so the thread reloads
		// as it would on Android.
		shadowOf(thread).receiveResult(open.intent, shadowOf(editor).getResultCode(), null);
		screen.resume();
	}

	/** The picture of the bell (the menu item kept by the screen), 0 while there is none. */
	private static int bellIcon(DiscussMainActivity main) throws Exception {
		// The field alertMenuItem is private to the screen, so it is read by reflection.
		// getCreatedFromResId gives the drawable resource the icon was loaded from.
		java.lang.reflect.Field f = DiscussMainActivity.class.getDeclaredField("alertMenuItem");
		f.setAccessible(true);
		android.view.MenuItem bell = (android.view.MenuItem) f.get(main);
		if (bell == null || bell.getIcon() == null) {
			return 0;
		}
		return shadowOf(bell.getIcon()).getCreatedFromResId();
	}
}
