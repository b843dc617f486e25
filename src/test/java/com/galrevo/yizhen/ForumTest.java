/*
 * Drives the forum tab of MainActivity and the topic screens under Robolectric. It seeds accounts,
 * topics and replies into the YiServer the test holds, then checks both what the screens show and
 * what the server stored. Later screens are built from the Intent the app last started, taken by
 * started(), so steps must follow the order in which the app launches screens. While a child
 * screen is in front, the parent controller is paused and stopped; it is then restarted and
 * resumed so it reloads. Helpers scroll, lay out and draw the pull-to-refresh list by hand so rows
 * and animations take effect at once.
 */
package com.galrevo.yizhen;

import static com.galrevo.yizhen.Backend.waitFinished;
import static com.galrevo.yizhen.Backend.waitForToast;
import static com.galrevo.yizhen.Screens.waitForRows;
import static com.galrevo.yizhen.Screens.waitForTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevo.yizhen.act.MainActivity;
import com.galrevo.yizhen.act.Topic.AlbumActivity;
import com.galrevo.yizhen.act.Topic.FormActivity;
import com.galrevo.yizhen.act.Topic.MedicationActivity;
import com.galrevo.yizhen.act.Topic.Pic9Activity;
import com.galrevo.yizhen.act.Topic.TopicCommentActivity;
import com.galrevo.yizhen.act.Topic.TopicDetailActivity;
import com.galrevo.yizhen.act.Topic.TopicEditorActivity;
import com.galrevo.yizhen.act.Topic.TopicHelpActivity;
import com.galrevo.yizhen.act.Topic.TopicReplyActivity;
import com.galrevo.yizhen.stub.Account;
import com.galrevo.yizhen.stub.Topic;
import com.galrevo.yizhen.stub.TopicReply;
import com.galrevo.yizhen.stub.YiServer;
import com.galrevo.yizhen.util.CropImageActivity;
import com.xfb.user.custom.view.pulltofresh.library.PullToRefreshSwipeListView;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The forum tab (TopicFragment) and the act.Topic screens, against the REST stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {

	/**
	 * JUnit builds a new instance for every test method, so each test starts its own server here
	 * and seeds topics into it.
	 */
	private final YiServer server = YiServer.start();

	@Test
	public void topicListShowsTopicsRefreshesAndLoadsNextPage() {
		Account me = Backend.loggedIn();
		// With the topic added before the refresh there are twelve topics. The first page shows
		// ten, newest first; loading the next page adds the last two, so row 11 is the oldest,
		// 话题1.
		for (int i = 1; i <= 11; i++) {
			server.putTopic(me, "话题" + i);
		}
		ActivityController<MainActivity> main = openForum();
		PullToRefreshSwipeListView lv = (PullToRefreshSwipeListView) main.get().findViewById(R.id.lv_fragtopic);
		waitForRows(lv, 10);
		// Newest first, so the last two topics put are the ones expected on screen.
		assertTrue(Screens.visibleTexts(main.get()).containsAll(java.util.Arrays.asList("话题11", "话题10")));

		server.putTopic(me, "刚发的话题");
		// A pull down reloads the first page, which now starts with the topic added after the list
		// first loaded.
		pull(lv, true);
		waitForRows(lv, 10);
		assertEquals("刚发的话题", rowText(lv, 0, R.id.tv_content));

		// A pull up at the end of the list asks for the next page.
		pull(lv, false);
		waitForRows(lv, 12);
		assertEquals("话题1", rowText(lv, 11, R.id.tv_content));
	}

	@Test
	public void topicOpensWithTextPicturesAndRepliesAndPictureFullScreen() throws Exception {
		Account me = Backend.loggedIn();
		Account other = withProfile(server.createAccount("13800000002", "123456"), "小王");
		Topic topic = server.putTopic(me, "肝功能复查结果", "http://img.clinic.example/images/a.jpg");
		topic.replies.add(new TopicReply(900, topic.id, 0, other.uid, "多喝水，按时吃药", System.currentTimeMillis()));
		ActivityController<MainActivity> main = openForum();
		PullToRefreshSwipeListView lv = (PullToRefreshSwipeListView) main.get().findViewById(R.id.lv_fragtopic);
		waitForRows(lv, 1);
		ListView list = lv.getRefreshableView();
		// Child and position 1 are used for the topic, one past the list's header view, as row()
		// also allows for through getHeaderViewsCount().
		list.performItemClick(list.getChildAt(1), 1, 0);

		// Building the detail screen from the Intent the list started carries over whatever extras
		// the list put in for the chosen topic.
		TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class,
				started(TopicDetailActivity.class)).setup().get();
		// Replies arrive after the screen is set up, so the reply text is awaited before the other
		// texts are checked.
		waitForTexts(detail, "多喝水，按时吃药");
		assertTrue(Screens.visibleTexts(detail).containsAll(java.util.Arrays.asList("话题详情", "肝功能复查结果", "小王")));
		AdapterView<?> pictures = (AdapterView<?>) detail.findViewById(R.id.gv);
		assertEquals(1, pictures.getCount());
		Screens.show(detail);

		// The one attachment gives one grid cell; tapping it should open Pic9Activity with a
		// single page at index 0.
		pictures.performItemClick(pictures.getChildAt(0), 0, 0);
		Pic9Activity pic = Robolectric.buildActivity(Pic9Activity.class, started(Pic9Activity.class)).setup().get();
		ViewPager pager = (ViewPager) pic.findViewById(R.id.viewpager_pic);
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void collectTopicAndCopyItsShareLink() {
		Account me = Backend.loggedIn();
		Topic topic = server.putTopic(me, "乙肝复查经验");
		// openTopic skips the list and opens the detail screen straight from the topic id.
		TopicDetailActivity detail = openTopic(topic.id).get();

		// On the detail screen this control opens a popup; the collect and copy-link items are
		// taken from it.
		detail.findViewById(R.id.iv_fragtopic_editor).performClick();
		Screens.popupView(R.id.collect).performClick();
		waitForToast("收藏成功");
		// The collect is checked on the server's account too, not only by the toast.
		assertTrue(server.accountByUid(me.uid).collectedTopics.contains(topic.id));

		detail.findViewById(R.id.iv_fragtopic_editor).performClick();
		Screens.popupView(R.id.copy_link).performClick();
		waitForToast("复制链接成功");
		ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		// The link is a fixed prefix plus the topic's shareKey; topics().get(0) is the only topic
		// in this test.
		assertEquals("https://api.topicapp.example/yiserver/v3/webview/topic/" + server.topics().get(0).shareKey,
				clipboard.getText().toString());
	}

	@Test
	public void commentAndReplyToReplyShowInDetailAndEmptyCommentIsNotSent() {
		// Both accounts get a nickname and avatar. The reply hint and the shown reply text quote
		// the other user's nickname, 小王.
		Account me = withProfile(Backend.loggedIn(), "老张");
		Account other = withProfile(server.createAccount("13800000002", "123456"), "小王");
		Topic topic = server.putTopic(other, "大家怎么复查？");
		// This reply's 900 is what the reply-to-reply must later carry as replyToId.
		topic.replies.add(new TopicReply(900, topic.id, 0, other.uid, "三个月一次", System.currentTimeMillis()));
		ActivityController<TopicDetailActivity> detail = openTopic(topic.id);
		waitForTexts(detail.get(), "三个月一次");

		detail.get().findViewById(R.id.btn_comment).performClick();
		Intent commentIntent = started(TopicCommentActivity.class);
		// The detail screen is stopped while the comment screen is in front, so restart().resume()
		// below makes it load the replies again.
		detail.pause().stop();
		TopicCommentActivity comment = Robolectric.buildActivity(TopicCommentActivity.class, commentIntent).setup().get();
		// An empty comment is refused with a toast and the screen stays open.
		comment.findViewById(R.id.tv_commit).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(comment.isFinishing());
		((EditText) comment.findViewById(R.id.et_reply)).setText("谢谢分享");
		comment.findViewById(R.id.tv_commit).performClick();
		// The comment screen closes only after a successful send.
		waitFinished(comment);
		detail.restart().resume();
		waitForTexts(detail.get(), "谢谢分享");

		// rowOf finds the shown row written by 小王 that carries a reply control.
		rowOf(detail.get(), "小王").findViewById(R.id.tv_reply).performClick();
		Intent replyIntent = started(TopicReplyActivity.class);
		detail.pause().stop();
		TopicReplyActivity reply = Robolectric.buildActivity(TopicReplyActivity.class, replyIntent).setup().get();
		EditText field = (EditText) reply.findViewById(R.id.et_reply);
		// The hint names the user whose reply is answered.
		assertEquals("回复小王...", field.getHint().toString());
		field.setText("不客气");
		reply.findViewById(R.id.tv_commit).performClick();
		waitFinished(reply);
		detail.restart().resume();
		// The new row shows the new text, a separator and the quoted reply it answers, with its
		// author.
		waitForTexts(detail.get(), "不客气  ||小王:三个月一次");
		List<TopicReply> stored = server.topics().get(0).replies;
		// Three stored replies in order: the seeded one, the comment, and the reply to the seeded
		// one, which is last.
		assertEquals(3, stored.size());
		assertEquals(me.uid, stored.get(2).creatorUid);
		assertEquals(900, stored.get(2).replyToId);
	}

	@Test
	public void helpTagListShowsHelpTopics() {
		Account me = Backend.loggedIn();
		// Its tags are cleared, so only the second topic is a help topic.
		server.putTopic(me, "今天的心情").tags.clear();
		// Put last, so newest and shown at row 0, whose tv_help tag is tapped below.
		Topic help = server.putTopic(me, "转氨酶高怎么办");
		help.tags.add(new Topic.Tag(1, "求助"));
		ActivityController<MainActivity> main = openForum();
		PullToRefreshSwipeListView lv = (PullToRefreshSwipeListView) main.get().findViewById(R.id.lv_fragtopic);
		waitForRows(lv, 2);
		// The help tag on row 0 is tapped to open the help list.
		row(lv, 0).findViewById(R.id.tv_help).performClick();

		TopicHelpActivity helpList = Robolectric.buildActivity(TopicHelpActivity.class,
				started(TopicHelpActivity.class)).setup().get();
		PullToRefreshSwipeListView helpLv = (PullToRefreshSwipeListView) helpList.findViewById(R.id.lv_fragtopic);
		waitForRows(helpLv, 1);
		List<String> seen = Screens.visibleTexts(helpList);
		// The help list shows its title and the tagged topic, but not the untagged one.
		assertTrue(seen.contains("求助话题"));
		assertTrue(seen.contains("转氨酶高怎么办"));
		assertFalse(seen.contains("今天的心情"));
	}

	@Test
	public void writeTopicWithPhotoFromAlbumHeadsTheList() throws Exception {
		withProfile(Backend.loggedIn(), "老张");
		ActivityController<MainActivity> main = openForum();
		// With nickname and avatar set, the editor control starts TopicEditorActivity directly
		// rather than the profile dialog.
		main.get().findViewById(R.id.iv_fragtopic_editor).performClick();
		Intent editorIntent = started(TopicEditorActivity.class);
		main.pause().stop();
		ActivityController<TopicEditorActivity> editor = Robolectric.buildActivity(TopicEditorActivity.class,
				editorIntent).setup();

		// no indicator data and no medicine records: the links open the notices
		editor.get().findViewById(R.id.iv_form).performClick();
		// started() also consumes each intent, so the album intent taken later is the next one.
		started(FormActivity.class);
		editor.get().findViewById(R.id.iv_medication).performClick();
		started(MedicationActivity.class);

		editor.get().findViewById(R.id.iv_Album).performClick();
		// The photo item of the popup starts AlbumActivity.
		Screens.popupView(R.id.item_popupwindows_Photo).performClick();
		editor.pause().stop();
		// The album runs while the editor is stopped, then the editor is restarted to pick up the
		// chosen photo.
		pickFromAlbum(started(AlbumActivity.class));
		editor.restart().resume();
		final AdapterView<?> grid = (AdapterView<?>) editor.get().findViewById(R.id.gv);
		// Once resumed, the editor's grid holds the single photo chosen in the album.
		Backend.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.getCount() == 1;
			}
		});
		((EditText) editor.get().findViewById(R.id.et_topic)).setText("分享一张化验单");
		Screens.show(editor.get());
		editor.get().findViewById(R.id.tv_commit).performClick();
		// The editor closes once the topic is sent.
		waitFinished(editor.get());

		Topic stored = server.topics().get(0);
		assertEquals("分享一张化验单", stored.content);
		assertEquals(1, stored.attachments.size());
		String url = stored.attachments.get(0).url;
		assertTrue(url, url.startsWith("http://img.clinic.example/images/"));
		// The image's file name, the last path segment of the attachment URL, must be held by the
		// server, proving the photo was uploaded.
		assertNotNull(server.image(url.substring(url.lastIndexOf('/') + 1)));

		// Restarting the main screen reloads the list, which now has the new topic at its head.
		main.restart().resume();
		PullToRefreshSwipeListView lv = (PullToRefreshSwipeListView) main.get().findViewById(R.id.lv_fragtopic);
		waitForRows(lv, 1);
		assertEquals("分享一张化验单", rowText(lv, 0, R.id.tv_content));
	}

	@Test
	public void incompleteProfileGetsDialogAndNicknameAndAvatarOpenEditorNextTime() throws Exception {
		Account me = Backend.loggedIn();
		ActivityController<MainActivity> main = openForum();
		main.get().findViewById(R.id.iv_fragtopic_editor).performClick();
		// With no nickname or avatar, the editor control shows the profile dialog instead of
		// starting the editor.
		final Dialog dialog = waitForDialog();
		assertTrue(Screens.visibleTexts(dialog.getWindow().getDecorView()).contains("完善个人信息"));

		// The photo button opens a popup; its photo item starts the album.
		dialog.findViewById(R.id.iv_photo).performClick();
		dialog.findViewById(R.id.item_popupwindows_Photo_reg).performClick();
		main.pause().stop();
		pickFromAlbum(started(AlbumActivity.class));
		main.restart().resume();
		// After the album, the main screen starts the crop screen for the chosen photo.
		Intent cropIntent = started(CropImageActivity.class);
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
		crop.findViewById(R.id.tv_crop_confirm).performClick();
		// Robolectric does not carry a finished activity's result back by itself, so the crop
		// screen's result Intent is handed to the main screen here.
		shadowOf(main.get()).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

		((EditText) dialog.findViewById(R.id.et_name)).setText("老张");
		dialog.findViewById(R.id.tv_save).performClick();
		// The dialog closes only after the save succeeds.
		Backend.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !dialog.isShowing();
			}
		});
		Account stored = server.accountByUid(me.uid);
		assertEquals("老张", stored.nickname);
		// The stored avatar URL's last segment must name an image the server holds.
		assertNotNull(server.image(stored.avatar.substring(stored.avatar.lastIndexOf('/') + 1)));

		// The profile is now complete, so the same control opens the editor.
		main.get().findViewById(R.id.iv_fragtopic_editor).performClick();
		started(TopicEditorActivity.class);
	}

	@Test
	public void overlongCommentAndProfileWithoutAvatarAreNotSent() {
		Account me = Backend.loggedIn();
		Topic topic = server.putTopic(me, "怎么看化验单");
		// The comment screen is built directly, with the topic under the "topicId" extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicCommentActivity.class);
		intent.putExtra("topicId", topic.id);
		TopicCommentActivity comment = Robolectric.buildActivity(TopicCommentActivity.class, intent).setup().get();
		// 1001 characters, one over the 1000-character limit the dialog names.
		char[] text = new char[1001];
		java.util.Arrays.fill(text, '长');
		((EditText) comment.findViewById(R.id.et_reply)).setText(new String(text));
		comment.findViewById(R.id.tv_commit).performClick();
		// Idling lets the dialog be shown before it is read.
		Backend.idle();
		Dialog tooLong = ShadowDialog.getLatestDialog();
		assertTrue(Screens.visibleTexts(tooLong.getWindow().getDecorView()).contains("内容不能超过1000字"));
		tooLong.findViewById(R.id.tv_ok).performClick();
		assertFalse(tooLong.isShowing());
		assertFalse(comment.isFinishing());
		// The overlong comment must not reach the server.
		assertTrue(server.topics().get(0).replies.isEmpty());

		ActivityController<MainActivity> main = openForum();
		main.get().findViewById(R.id.iv_fragtopic_editor).performClick();
		Dialog dialog = waitForDialog();
		((EditText) dialog.findViewById(R.id.et_name)).setText("老张");
		dialog.findViewById(R.id.tv_save).performClick();
		// A name without an avatar is refused with a toast; the dialog stays and the nickname is
		// not saved.
		assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertEquals(null, server.accountByUid(me.uid).nickname);
	}

	// ---------------------------------------------------------------------------------------

	private static Account withProfile(Account account, String nickname) {
		// Sets the profile on the account object directly and returns it, so the call can wrap
		// createAccount or loggedIn.
		account.nickname = nickname;
		account.avatar = "http://img.server.example/images/avatar.jpg";
		return account;
	}

	private static ActivityController<MainActivity> openForum() {
		// setup() takes the activity through create, start and resume; iv1 then switches to the
		// forum tab.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.iv1).performClick();
		// The pager scrolls to the tab only as time passes and the screen is drawn, which settle()
		// provides.
		settle(main.get());
		return main;
	}

	/** The detail screen as the list opens it. */
	private static ActivityController<TopicDetailActivity> openTopic(int id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class);
		intent.putExtra("id", id);
		return Robolectric.buildActivity(TopicDetailActivity.class, intent).setup();
	}

	/** Lets animations (the pager's scroll to the tab) run to their end, drawing the screen. */
	private static void settle(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so each side is at least 1 even before
		// layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		// Twenty rounds of 50 ms idle, each followed by a draw, give animations about a second of
		// clock to finish.
		for (int i = 0; i < 20; i++) {
			Backend.idle(50);
			root.draw(new Canvas(bitmap));
		}
	}

	/** The next activity started by the app, which must be of this class (waits for it). */
	private static Intent started(final Class<? extends Activity> type) {
		// A one-element array lets the anonymous Callable hand its result back out.
		final Intent[] next = new Intent[1];
		Backend.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so each call to started()
				// takes the next screen in launch order.
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null;
			}
		});
		// Fails the test when the app started a different screen.
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	private static Dialog waitForDialog() {
		Backend.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The latest dialog may be an earlier one already closed, so it must also be
				// showing.
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	/** The shown reply row of the detail list written by this user. */
	private static View rowOf(Activity detail, String name) {
		ListView list = ((PullToRefreshSwipeListView) detail.findViewById(R.id.lv_fragtopic)).getRefreshableView();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView user = (TextView) list.getChildAt(i).findViewById(R.id.tv_username);
			// Rows that show the name but have no tv_reply are passed over. Only rows currently
			// laid out as children are searched.
			if (user != null && name.contentEquals(user.getText()) && list.getChildAt(i).findViewById(R.id.tv_reply) != null) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row of " + name);
	}

	/** Row number i of the list (0 is the first topic), scrolled into view. */
	private static View row(PullToRefreshSwipeListView lv, int i) {
		ListView list = lv.getRefreshableView();
		// The header views come before the topics; for example, with one header, topic row 0 sits
		// at list position 1.
		int position = i + list.getHeaderViewsCount();
		list.setSelection(position);
		// Measuring and laying out by hand makes the new selection take effect now, so the wanted
		// row exists as a child.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		// Children are numbered from the first visible position: position 11 with position 8 first
		// visible is child 3.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String rowText(PullToRefreshSwipeListView lv, int i, int id) {
		return ((TextView) row(lv, i).findViewById(id)).getText().toString();
	}

	/** Drags the list down (refresh) or up at its end (load more) with a finger, and lets go. */
	private static void pull(PullToRefreshSwipeListView lv, boolean down) {
		if (!down) {
			// For load-more the list is first scrolled to its end, since only a pull up at the end
			// asks for more.
			row(lv, lv.getRefreshableView().getAdapter().getCount() - 2);
		}
		// The drag starts at the list's centre; the sign of 60 chooses a downward pull (refresh)
		// or an upward one (load more).
		Screens.drag(lv, lv.getWidth() / 2f, lv.getHeight() / 2f, 0, down ? 60 : -60, 10, 10, 120);
	}

	/**
	 * The phone's gallery holds one photo (saved through MediaStore, as the camera app would); the
	 * user ticks it in the album and taps done.
	 */
	private static void pickFromAlbum(Intent albumIntent) throws Exception {
		// The photo is inserted through MediaStore so that the album, which lists the gallery,
		// finds it.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_0001.png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Photos.write(resolver.openOutputStream(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)),
				60, 40);

		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, albumIntent).setup().get();
		AdapterView<?> grid = (AdapterView<?>) album.findViewById(R.id.gv_album);
		// The gallery holds this one photo, so the first cell is the one ticked.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		album.findViewById(R.id.tv_done).performClick();
		// Tapping done with a photo ticked closes the album; the caller then restarts the screen
		// that opened it.
		assertTrue(album.isFinishing());
	}
}
