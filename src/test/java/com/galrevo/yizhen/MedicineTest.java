/*
 * Robolectric tests that drive the medicine screens against a stub YiServer and a logged-in
 * Account from Backend, then check what the server stored. Each test enters through the tab's
 * R.id.rl_myrecord door. With no records the door leads to the add screen, and with records it
 * leads to the chart page, whose edit button opens the records list. The list helpers share one
 * rule: the list always holds one more adapter entry and child view than there are records, so
 * index 1 is the first record row.
 */
package com.galrevo.yizhen;

import static com.galrevo.yizhen.Backend.waitFinished;
import static com.galrevo.yizhen.HealthProfileTest.door;
import static com.galrevo.yizhen.HealthProfileTest.next;
import static com.galrevo.yizhen.HealthProfileTest.open;
import static com.galrevo.yizhen.HealthProfileTest.popup;
import static com.galrevo.yizhen.HealthProfileTest.turn;
import static com.galrevo.yizhen.Screens.popupView;
import static com.galrevo.yizhen.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.galrevo.yizhen.act.MainActivity;
import com.galrevo.yizhen.myltr.YizhenMedAddActivity;
import com.galrevo.yizhen.myltr.YizhenMedicalRecordsWebActivity;
import com.galrevo.yizhen.stub.Account;
import com.galrevo.yizhen.stub.HealthData;
import com.galrevo.yizhen.stub.YiServer;
import com.galrevo.yizhen.tools.CommonUtil;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.util.FlowLayout;
import com.xfb.user.custom.view.pulltofresh.library.PullToRefreshSwipeListView;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The medicine records: add by name search, the chart page and its share link, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class MedicineTest {

	@Test
	public void addFoundMedicineThenChartOpensAndShareLinkIsFetched() {
		// The account and the stub server must exist before any screen opens, so that the screens'
		// requests reach this stub and are stored under me.uid.
		final Account me = Backend.loggedIn();
		final YiServer server = YiServer.start();
		// Only this name contains the typed "恩替", so choose taps it rather than the other good.
		server.health().addGood("恩替卡韦片");
		server.health().addGood("阿德福韦酯片");
		// No records yet: the tab's medicine door opens the add screen.
		final Activity add = open(door(R.id.rl_myrecord)).get();
		assertTrue(add instanceof YizhenMedAddActivity);
		choose(add, "恩替");
		add.findViewById(R.id.rl_start_time).performClick();
		// The start date is moved one wheel step off its default, and the assertion below compares
		// against whatever tv_start_time then shows, so the exact date need not be known.
		turn(popup(R.id.wheel2), -1);
		popupView(R.id.item_popupwindows_reg_confirm3).performClick();
		add.findViewById(R.id.rl_end_time).performClick();
		// The "today" button sets the end to "至今", which the server stores as a null endTime.
		popupView(R.id.tv_today).performClick();
		assertEquals("至今", text(add, R.id.tv_end_time));
		add.findViewById(R.id.tv_selector).performClick();
		// The add screen finishes only after the save request succeeds, so the stored records can
		// be read after this wait.
		waitFinished(add);

		List<HealthData.Medicine> stored = server.health().medicines(me.uid);
		assertEquals(1, stored.size());
		assertNull(stored.get(0).endTime);
		// The displayed start text is parsed back with CommonUtil.getLongFormatData, which proves
		// the shown date and the stored millisecond value agree.
		assertEquals(CommonUtil.getLongFormatData(text(add, R.id.tv_start_time)),
				Long.valueOf(stored.get(0).startTime));

		Activity chart = next(add, YizhenMedicalRecordsWebActivity.class);
		String token = AppSetting.getToken(chart);
		// The chart URL carries the session token read from AppSetting and the user's uid.
		assertEquals("https://api.medrecord.example/yiserver/v3/webview/v3_2MyMedicineHistoryGantt?token="
				+ token + "&uid=" + me.uid, shadowOf((WebView) chart.findViewById(R.id.webview)).getLastLoadedUrl());
		chart.findViewById(R.id.btn_share).performClick();
		popupView(R.id.collect).performClick();
		final ClipboardManager clip = (ClipboardManager) chart.getSystemService(Context.CLIPBOARD_SERVICE);
		// The share link is fetched from the server before it is copied, so the clipboard is
		// polled until it holds text.
		Backend.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return clip.getText() != null;
			}
		});
		String shared = clip.getText().toString();
		assertTrue(shared, shared.startsWith(
				"https://api.medrecord.example/yiserver/v3/webview/v3_2MyMedicineHistoryGantt?share="));
	}

	@Test
	public void recordsListEditDatesAndSwipeToDelete() {
		Account me = Backend.loggedIn();
		YiServer server = YiServer.start();
		// The L suffix keeps the product in long: 40 × 24 × 3600 × 1000 = 3,456,000,000 ms, which
		// would overflow an int whose maximum is 2,147,483,647.
		long start = System.currentTimeMillis() - 40L * 24 * 3600 * 1000;
		// A null end makes the record ongoing, so its row should end with "～ 至今".
		server.health().putMedicine(me.uid, server.health().addGood("恩替卡韦片"), start, null);
		// Left before the answer comes, the door opens nothing and the app goes on.
		ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
		left.get().findViewById(R.id.rl_myrecord).performClick();
		// The activity is destroyed before the list reply arrives, and waitForAnswers lets that
		// late reply land, which shows the door click has no lasting effect.
		left.pause().stop().destroy();
		Backend.waitForAnswers("v3.2/medicine/list");
		// With records, the tab's door opens the chart; its "编辑" opens the records list.
		Activity chart = open(door(R.id.rl_myrecord)).get();
		chart.findViewById(R.id.tv_edit).performClick();
		// The edit button only starts an intent, and open launches it under a controller so the
		// list can later be cycled through its lifecycle.
		Intent recordsIntent = shadowOf(chart).getNextStartedActivity();
		ActivityController<? extends Activity> records = open(recordsIntent);
		final ListView list = ((PullToRefreshSwipeListView) records.get().findViewById(R.id.lv)).getRefreshableView();
		waitRows(list, 1);
		assertTrue(Screens.visibleTexts(list).contains("恩替卡韦片"));
		assertTrue(rowTexts(list).endsWith("～ 至今"));

		// Position and child 1 are the first record, because index 0 is the extra entry that
		// waitRows counts.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity edit = next(records.get(), YizhenMedAddActivity.class);
		assertEquals("修改", text(edit, R.id.tv_selector));
		edit.findViewById(R.id.rl_end_time).performClick();
		// Confirming the end popup without turning a wheel gives a real end date, so endTime
		// becomes non-null.
		popupView(R.id.item_popupwindows_reg_confirm3).performClick();
		edit.findViewById(R.id.tv_selector).performClick();
		waitFinished(edit);
		assertNotNull(server.health().medicines(me.uid).get(0).endTime);

		// Restarting and resuming the list makes it show the edited record, and the wait ends once
		// the row no longer ends with "至今".
		records.pause().stop().restart().start().resume();
		Backend.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !rowTexts(list).endsWith("至今");
			}
		});
		swipeAndTapDelete(list);
		waitRows(list, 0);
		assertEquals(0, server.health().medicines(me.uid).size());
	}

	@Test
	public void addRefusesUnlistedNameAndEndBeforeStart() {
		Account me = Backend.loggedIn();
		YiServer server = YiServer.start();
		server.health().addGood("恩替卡韦片");
		Activity add = open(door(R.id.rl_myrecord)).get();
		add.findViewById(R.id.rl_start_time).performClick();
		// The start date is confirmed as the popup shows it, so the end date chosen next falls a
		// year earlier than the start.
		popupView(R.id.item_popupwindows_reg_confirm3).performClick();
		add.findViewById(R.id.rl_end_time).performClick();
		turn(popup(R.id.wheel1), -1); // the year wheel runs to this year: one up is last year
		popupView(R.id.item_popupwindows_reg_confirm3).performClick();
		int year = Integer.parseInt(CommonUtil.getStringYear());
		assertTrue(text(add, R.id.tv_end_time).startsWith((year - 1) + "-"));
		((EditText) add.findViewById(R.id.et_med_name)).setText("不在药库里的药");
		add.findViewById(R.id.tv_selector).performClick();
		// An unlisted name is rejected before the date check runs.
		assertEquals("请选择一个已有的肝病药物", ShadowToast.getTextOfLatestToast());

		choose(add, "恩替");
		add.findViewById(R.id.tv_selector).performClick();
		// With a valid name, the end-before-start rule is what blocks saving.
		assertEquals("停止时间不能早于开始时间", ShadowToast.getTextOfLatestToast());
		// Idling 300 ms shows the refusal does not later close the screen or store a record.
		Backend.idle(300);
		assertTrue(!add.isFinishing());
		assertEquals(0, server.health().medicines(me.uid).size());
	}

	/** Types part of a name and taps the first medicine the search offers. */
	static void choose(Activity add, String typed) {
		((EditText) add.findViewById(R.id.et_med_name)).setText(typed);
		// Search results arrive asynchronously as children of this FlowLayout, so clicking before
		// they appear would fail.
		final FlowLayout words = (FlowLayout) add.findViewById(R.id.words_list);
		Backend.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return words.getChildCount() > 0;
			}
		});
		words.getChildAt(0).performClick();
	}

	static void waitRows(final ListView list, final int rows) {
		Backend.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The test checks both the adapter count and the child count so that the rows are
				// laid out, not only loaded. For example, rows = 0 waits for exactly one entry,
				// the extra one.
				return list.getAdapter() != null && list.getAdapter().getCount() == rows + 1
						&& list.getChildCount() == rows + 1;
			}
		});
	}

	static String rowTexts(ListView list) {
		// Dropping "]" from the joined texts lets endsWith test the last visible text. For
		// example, "[恩替卡韦片, …～ 至今]" ends with "～ 至今".
		return Screens.visibleTexts(list).toString().replace("]", "").trim();
	}

	/** Drags the first row to the left and taps the delete button that shows. */
	static void swipeAndTapDelete(ListView list) {
		View row = list.getChildAt(1);
		// The gesture runs at the row's vertical middle, starting 10 px inside the list's right
		// edge and moving 60 px left.
		float y = row.getTop() + row.getHeight() / 2f;
		float right = list.getWidth() - 10;
		Screens.drag(list, right, y, -60, 0, 10, 10, 120);
		// Idling lets the swipe settle so the delete button is under the tap point before the tap.
		Backend.idle();
		Screens.tap(list, right, y);
		Backend.idle();
	}
}
