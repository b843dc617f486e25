/*
 * Robolectric tests of the counsel chat opened from the health-record tab's counsel entry. The
 * first test sends a text and a camera photo, checks what the stub server stored, then stops the
 * screen's own timer and runs its poll task by hand so that a doctor's answer shows in the list.
 * The second test seeds fifteen timed messages and pulls down to load the older ones. The list,
 * content and pullDown helpers read the chat's inner ListView, whose rows both tests wait on with
 * waitForRows.
 */
package com.galrevo.yizhen;

import static com.galrevo.yizhen.HealthProfileTest.door;
import static com.galrevo.yizhen.HealthProfileTest.open;
import static com.galrevo.yizhen.Screens.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galrevo.yizhen.myltr.YizhenCounselActivity;
import com.galrevo.yizhen.stub.Account;
import com.galrevo.yizhen.stub.HealthData;
import com.galrevo.yizhen.stub.YiServer;
import com.xfb.user.custom.view.pulltofresh.library.PullToRefreshSwipeListView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Asking the doctor team (YizhenCounselActivity, from the health-record tab). */
@RunWith(RobolectricTestRunner.class)
public class CounselTest {

	@Test
	public void sendTextAndPhotoThenDoctorAnswerShowsAfterPoll() throws Exception {
		Account me = Backend.loggedIn();
		YiServer server = YiServer.start();
		ActivityController<? extends Activity> c = open(door(R.id.rl_counsel));
		YizhenCounselActivity counsel = (YizhenCounselActivity) c.get();
		ListView list = list(counsel);

		((EditText) counsel.findViewById(R.id.et)).setText("最近总是乏力，要复查吗？");
		counsel.findViewById(R.id.send).performClick();
		waitForRows(list, 1);
		assertTrue(Screens.visibleTexts(list).contains("最近总是乏力，要复查吗？"));

		// Tapping the picture button and then the take-photo row goes down the camera path before
		// the photo is returned.
		counsel.findViewById(R.id.iv).performClick();
		counsel.findViewById(R.id.rl_take).performClick();
		Photos.takeWithCamera(counsel, 40, 30, null);
		waitForRows(list, 2);

		List<HealthData.ChatMessage> sent = server.health().messages(me.uid);
		// The server keeps messages in send order, so index 0 is the text (type 0) and index 1 is
		// the photo (type 1).
		assertEquals(0, sent.get(0).type);
		assertEquals(1, sent.get(1).type);
		// The photo's content ends in a path, and the part after the last '/' is its file name,
		// e.g. "a/b/c.jpg" gives "c.jpg", which must exist on the server with some bytes.
		String name = sent.get(1).content.substring(sent.get(1).content.lastIndexOf('/') + 1);
		assertTrue(server.image(name).data.length > 0);

		// each answer starts a poll at once; that one is stopped, so that only the poll below finds the answer
		((Timer) ReflectionHelpers.getField(counsel, "timer")).cancel();
		Backend.dropOpenRequests();
		server.health().addDoctorMessage(me.uid, "请按时服药，下月复查肝功能");
		// timerTask is private, so reflection with setAccessible is needed to run the poll on this
		// thread instead of waiting for the timer.
		Field task = YizhenCounselActivity.class.getDeclaredField("timerTask");
		task.setAccessible(true);
		((TimerTask) task.get(counsel)).run(); // the 30-second poll comes round
		waitForRows(list, 3);
		assertTrue(Screens.visibleTexts(list).contains("请按时服药，下月复查肝功能"));
		c.pause().stop().destroy();
	}

	@Test
	public void pullingDownLoadsOlderMessages() {
		Account me = Backend.loggedIn();
		YiServer server = YiServer.start();
		// t is 15 hours ago; message i is stamped t + i hours, so 第1条 is the oldest and 第15条 lands
		// at about now, and every even-numbered one has the flag set.
		long t = System.currentTimeMillis() - 15 * 3600 * 1000L;
		for (int i = 1; i <= 15; i++) {
			server.health().addMessageAt(me.uid, i % 2 == 0, "第" + i + "条", t + i * 3600 * 1000L);
		}
		ActivityController<? extends Activity> c = open(door(R.id.rl_counsel));
		ListView list = list(c.get());
		waitForRows(list, 10);
		// The first load holds the newest ten, 第6条 to 第15条, oldest first, so row 0 is 第6条.
		assertEquals("第6条", content(list, 0));

		PullToRefreshSwipeListView frame = (PullToRefreshSwipeListView) c.get().findViewById(R.id.lv_fragtopic);
		// The list is scrolled to its top row so that the drag in pullDown is taken as a
		// pull-to-refresh.
		list.setSelection(0);
		Backend.idle();
		pullDown(frame);
		waitForRows(list, 15);
		// After the pull all fifteen are shown and the oldest, 第1条, is now row 0.
		assertEquals("第1条", content(list, 0));
		c.pause().stop().destroy();
	}

	static ListView list(Activity counsel) {
		return ((PullToRefreshSwipeListView) counsel.findViewById(R.id.lv_fragtopic)).getRefreshableView();
	}

	static String content(ListView list, int i) {
		// Adapter position 0 is skipped, so message i sits at position i + 1; the item is cast to
		// the counsel bean to read its text.
		return ((com.galrevo.yizhen.model.YizhenCounselBean.CounselBean) list.getAdapter().getItem(i + 1)).content;
	}

	/** A finger drag from the top of the list far down, then release. */
	static void pullDown(View frame) {
		Screens.drag(frame, frame.getWidth() / 2f, 20, 0, 50, 12, 16, 220);
	}
}
