/*
 * Covers the health-record tab of MainActivity and the screens reached from it: the summary,
 * report photos, the report set with its tabs, recognised and failed report details, and the lab
 * table with sorting and sharing. Reports are seeded through server.reports(), a fresh
 * MainActivity is built each time, and each later screen is opened from the Intent the previous
 * one started, read off its shadow. The local waitFor also advances the clock, and the waits also
 * draw the screen, because pagers and wheels move only then. logIn runs before every test and
 * resets two static flags, which building new activities does not clear.
 */
package com.galrevo.yizhen;

import static com.galrevo.yizhen.Screens.findEditText;
import static com.galrevo.yizhen.Screens.popupView;
import static com.galrevo.yizhen.Screens.shown;
import static com.galrevo.yizhen.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevo.yizhen.act.MainActivity;
import com.galrevo.yizhen.myltr.SortListActivity;
import com.galrevo.yizhen.myltr.YizhenImagePagerActivity;
import com.galrevo.yizhen.myltr.YizhenImageRepActivity;
import com.galrevo.yizhen.myltr.YizhenMedBigTableActivity;
import com.galrevo.yizhen.myltr.YizhenRepFailedPicDetailActivity;
import com.galrevo.yizhen.myltr.YizhenRepSucPicDetailActivity;
import com.galrevo.yizhen.myltr.YizhenReportSetActivity;
import com.galrevo.yizhen.stub.Account;
import com.galrevo.yizhen.stub.Report;
import com.galrevo.yizhen.stub.YiServer;
import com.galrevo.yizhen.tools.CommonUtil;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.view.Wheel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The health-record tab (YizhenFragment, tab 1 of act.MainActivity): its summary, report photos,
 * the report sets and the lab table, against the REST stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthRecordTest {

	/**
	 * Both fields are set in logIn before every test.
	 */
	private Account me;
	private YiServer server;

	@Before
	public void logIn() {
		me = Backend.loggedIn();
		server = YiServer.start();
		// as the login screen leaves it
		AppSetting.savePassword(RuntimeEnvironment.getApplication(), Backend.PASSWORD);
		AppSetting.saveIsAgainLogin(RuntimeEnvironment.getApplication(), false);
		// Static flags are set back so one test's path does not change the next one's.
		MainActivity.isFromRepFailed = false;
		YizhenImageRepActivity.isShowImage = false;
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void summaryShowsReportsMedicinesAndSymptoms() {
		me.currentMedicines.add("恩替卡韦");
		me.currentSymptoms.add("乏力");
		// One recognised and one failed report make up the summary awaited below.
		server.reports().addRecognised(me, "2016-03-02", "北京地坛医院", "ALT", 85.0);
		server.reports().addFailed(me, "照片模糊", "请在光线充足处重拍");
		final MainActivity main = main().get();
		waitForText(main, R.id.tv_result, "已识别1份化验单，1份未能识别");
		assertEquals("恩替卡韦", text(main, R.id.tv_myrecord).trim());
		assertEquals("乏力", text(main, R.id.tv_zhusu).trim());
	}

	@Test
	public void cameraPhotoIsStoredInProgressAndShownInReview() throws Exception {
		ActivityController<MainActivity> controller = main();
		controller.get().findViewById(R.id.tv_take_p).performClick();
		popupView(R.id.item_popupwindows_camera).performClick();
		// The app is rebuilt while the camera is in front.
		MainActivity main = controller.recreate().get();
		// The camera result is delivered to the rebuilt activity, not the one that asked for it.
		Photos.takeWithCamera(main, 60, 80, new Intent());

		// The upload is signalled by a showing dialog with this message.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing()
						&& Screens.visibleTexts(d.getWindow().getDecorView()).contains("报告单已上传，正在识别中");
			}
		});
		List<Report> mine = server.reports().reportsOf(me.uid);
		assertEquals(1, mine.size());
		assertEquals(Report.IN_PROGRESS, mine.get(0).status);
		assertNotNull(server.image(mine.get(0).pics.get(0).name));
		YizhenReportSetActivity set = reportSet(main);
		// The in-progress tab shows the single new photo.
		set.findViewById(R.id.tv_ongoing).performClick();
		waitForCount(set, R.id.gview, 1);
	}

	@Test
	public void firstPhotoAfterLoginShowsTutorialAndSetShowsEachTab() throws Exception {
		// With this flag set, the first photo request shows the tutorial screen instead of the
		// camera.
		AppSetting.saveIsAgainLogin(RuntimeEnvironment.getApplication(), true);
		server.reports().addRecognised(me, "2016-03-02", "北京地坛医院", "ALT", 85.0);
		server.reports().addFailed(me, "照片模糊", "请在光线充足处重拍");
		server.reports().addInProgress(me);
		ActivityController<MainActivity> controller = main();
		MainActivity main = controller.get();
		main.findViewById(R.id.tv_take_p).performClick();
		popupView(R.id.item_popupwindows_camera).performClick();
		Intent tutorial = shadowOf(main).getNextStartedActivity();
		assertEquals(YizhenImageRepActivity.class.getName(), tutorial.getComponent().getClassName());
		Robolectric.buildActivity(YizhenImageRepActivity.class, tutorial).setup().get().onBackPressed();
		// After backing out of the tutorial and resuming, the main screen asks for the camera
		// capture.
		controller.pause().stop().restart().start().resume();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivityForResult().intent.getAction());

		YizhenReportSetActivity set = reportSet(main);
		waitForTexts(set, "2016-03-02");
		set.findViewById(R.id.tv_failed).performClick();
		// The failed report is expected under today's date.
		waitForTexts(set, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		set.findViewById(R.id.tv_ongoing).performClick();
		// The single in-progress photo opens the image pager.
		AdapterView<?> grid = waitForCount(set, R.id.gview, 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent pager = shadowOf(set).getNextStartedActivity();
		assertEquals(YizhenImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		Robolectric.buildActivity(YizhenImagePagerActivity.class, pager).setup();
	}

	@Test
	public void recognisedReportDateHospitalAndDelete() throws Exception {
		// The server updates this same Report object, so the waits below read its fields directly.
		final Report report = server.reports().addRecognised(me, "2016-03-02", "北京佑安医院", "ALT", 85.0);
		YizhenRepSucPicDetailActivity detail = recognisedDetail(main().get());
		assertTrue(Screens.visibleTexts(detail).containsAll(
				Arrays.asList("2016-03-02", "北京佑安医院")));

		detail.findViewById(R.id.iv_time).performClick();
		// the year wheel runs to this year: one up and back down is this year again
		HealthProfileTest.turn(HealthProfileTest.popup(R.id.wheel1), -1);
		HealthProfileTest.turn(HealthProfileTest.popup(R.id.wheel1), 1);
		popupView(R.id.item_popupwindows_reg_confirm3).performClick();
		// Today's date with a zero-padded month and day, for example 2016-3-2 becomes 2016-03-02.
		final String today = CommonUtil.getStringYear() + "-" + pad(CommonUtil.getStringMonth()) + "-"
				+ pad(CommonUtil.getStringDay());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return today.equals(report.testtime);
			}
		});

		// Typing 地坛 narrows the hospital wheel until it offers the full name.
		chooseHospital(detail, "地坛", "北京地坛医院");
		waitForText(detail, R.id.tv_hosptail, "北京地坛医院");
		assertEquals("北京地坛医院", report.hosname);

		// After the right password, the detail screen closes and the report is gone from the
		// server.
		deleteWithPassword(detail, Backend.PASSWORD);
		final Activity shown = detail;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown.isFinishing();
			}
		});
		assertTrue(server.reports().reportsOf(me.uid).isEmpty());
	}

	@Test
	public void failedReportOffersRetakeBackOnMainScreen() throws Exception {
		Report report = server.reports().addFailed(me, "照片模糊", "请在光线充足处重拍");
		// a second page of the same report
		report.pics.add(report.pics.get(0));
		MainActivity main = main().get();
		YizhenReportSetActivity set = reportSet(main);
		set.findViewById(R.id.tv_failed).performClick();
		// The two pages of the failed report give two cells.
		AdapterView<?> grid = waitForCount(set, R.id.gview, 2);
		// The second page also opens the detail with this report's id.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals(report.id, shadowOf(set).getNextStartedActivity().getIntExtra("id", -1));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent next = shadowOf(set).getNextStartedActivity();
		YizhenRepFailedPicDetailActivity failed = Robolectric.buildActivity(
				YizhenRepFailedPicDetailActivity.class, next).setup().get();
		assertTrue(Screens.visibleTexts(failed).containsAll(
				Arrays.asList("识别失败", "无法识别原因 ：照片模糊", "请在光线充足处重拍", "重新拍摄")));

		// Retake goes back to MainActivity, which opens the photo choice again.
		failed.findViewById(R.id.btn_rephoto).performClick();
		Intent back = shadowOf(failed).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		Robolectric.buildActivity(MainActivity.class, back).setup();
		// the photo choice opens again
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertEquals("拍照", ((TextView) popupView(R.id.item_popupwindows_camera)).getText());
	}

	@Test
	public void labTableShowsValuesSortsAndShares() throws Exception {
		// The newer report has ALT and AST values; the older one has only ALT and is already
		// viewed.
		server.reports().addRecognised(me, "2016-03-02", "北京地坛医院", "ALT", 85.0, "AST", 30.0);
		server.reports().addRecognised(me, "2016-01-10", "北京地坛医院", "ALT", 38.0).viewed = true;
		MainActivity main = main().get();
		main.findViewById(R.id.tv_form).performClick();
		final ActivityController<YizhenMedBigTableActivity> controller = Robolectric.buildActivity(
				YizhenMedBigTableActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		YizhenMedBigTableActivity table = controller.get();
		// Dates show as yy-MM-dd, and "-" fills the AST cell of the older date, which has no
		// value.
		waitForTexts(table, "谷丙转氨酶", "谷草转氨酶", "16-03-02", "16-01-10", "85.0U/L", "30.0U/L", "38.0U/L", "-");
		// Colour is the only check here of how each value is flagged.
		assertEquals(Color.RED, ((TextView) shown(table, "85.0U/L")).getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) shown(table, "30.0U/L")).getCurrentTextColor());
		// the red dot by the date of the report not seen yet only
		assertEquals(View.VISIBLE, ((ViewGroup) shown(table, "16-03-02").getParent()).getChildAt(1).getVisibility());
		assertEquals(View.GONE, ((ViewGroup) shown(table, "16-01-10").getParent()).getChildAt(1).getVisibility());
		// Opening the table marks every report as viewed on the server.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Report r : server.reports().reportsOf(me.uid)) {
					if (!r.viewed) {
						return false;
					}
				}
				return true;
			}
		});

		table.findViewById(R.id.rl_sort).performClick();
		// The sort screen is started for a result; it is built from that intent.
		SortListActivity sort = Robolectric.buildActivity(SortListActivity.class,
				shadowOf(table).getNextStartedActivityForResult().intent).setup().get();
		ListView list = sort.getListView();
		assertEquals("谷丙转氨酶", ((TextView) list.getChildAt(0).findViewById(R.id.headtext)).getText());
		// Dragging the first row below the second swaps them, so AST comes before ALT.
		dragFirstRowDown(list);
		sort.getActionBar().getCustomView().findViewById(R.id.button_submit).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Arrays.asList("AST", "ALT").equals(server.reports().order(me.uid));
			}
		});
		Backend.waitFinished(sort);
		// Pause and resume makes the table reload with the saved column order.
		controller.pause().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// the table is opened anew with the columns in the saved order
				return Screens.visibleTexts(controller.get().findViewById(R.id.right_title_container))
						.equals(Arrays.asList("B超", "谷草转氨酶", "谷丙转氨酶"));
			}
		});
		table = controller.get();

		table.findViewById(R.id.rl_share).performClick();
		// The share popup's collect item copies a link to the clipboard.
		popupView(R.id.collect).performClick();
		final ClipboardManager clip = (ClipboardManager) table.getSystemService(Context.CLIPBOARD_SERVICE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return clip.getText() != null && clip.getText().toString().contains("/webview/indicator/");
			}
		});
		// The share records the dates newest first and the keys in the saved order.
		assertEquals(Arrays.asList("2016-03-02", "2016-01-10"), server.reports().shares().get(0).dates);
		assertEquals(Arrays.asList("AST", "ALT"), server.reports().shares().get(0).keys);
	}

	// ---------------------------------------------------------------- faults

	@Test
	public void deleteWithWrongPasswordKeepsReportAndUnknownHospitalIsNotSent() throws Exception {
		Report report = server.reports().addRecognised(me, "2016-03-02", "北京佑安医院", "ALT", 85.0);
		YizhenRepSucPicDetailActivity detail = recognisedDetail(main().get());

		// A keyword with no match offers 暂无匹配医院; confirming it gives a toast and leaves the
		// hospital unchanged, as checked below.
		chooseHospital(detail, "协和", "暂无匹配医院");
		assertEquals("尚未选择医院", ShadowToast.getTextOfLatestToast());

		// A wrong password brings an error dialog, and the report stays on the server.
		deleteWithPassword(detail, "wrong-password");
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Screens.visibleTexts(error.getWindow().getDecorView()).contains("密码错误，你不能删除该化验单。请重试。"));
		Backend.idle();
		assertEquals("北京佑安医院", report.hosname);
		assertEquals(1, server.reports().reportsOf(me.uid).size());
		assertFalse(detail.isFinishing());
	}

	@Test
	public void emptyLabTableShowsNoticeThatCloses() {
		MainActivity main = main().get();
		main.findViewById(R.id.tv_form).performClick();
		final YizhenMedBigTableActivity table = Robolectric.buildActivity(YizhenMedBigTableActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// With no reports, the table shows a notice; its button closes the screen.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return table.findViewById(R.id.tv_know).isShown();
			}
		});
		assertTrue(table.findViewById(R.id.ll_nodata).isShown());
		assertEquals("尚无任何数据", text(table, R.id.tv_nodata));
		table.findViewById(R.id.tv_know).performClick();
		assertTrue(table.isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	private static ActivityController<MainActivity> main() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
		return c;
	}

	private YizhenReportSetActivity reportSet(MainActivity main) {
		// The report-card control of the tab starts the report set.
		main.findViewById(R.id.tv_report_card).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(YizhenReportSetActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(YizhenReportSetActivity.class, next).setup().get();
	}

	private YizhenRepSucPicDetailActivity recognisedDetail(MainActivity main) {
		YizhenReportSetActivity set = reportSet(main);
		final ListView list = (ListView) set.findViewById(R.id.lv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter and the laid-out children must both reach two, so the second row and
				// its grid exist.
				return list.getAdapter() != null && list.getAdapter().getCount() == 2 && list.getChildCount() == 2;
			}
		});
		// The second row's grid holds the recognised report's photo.
		AdapterView<?> grid = (AdapterView<?>) list.getChildAt(1).findViewById(R.id.gview);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent next = shadowOf(set).getNextStartedActivity();
		assertEquals(YizhenRepSucPicDetailActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(YizhenRepSucPicDetailActivity.class, next).setup().get();
	}

	/** The hospital popup: the keyword typed, the wheel waited for until it offers this, then 确定. */
	private static void chooseHospital(Activity detail, String keyword, final String offered) {
		detail.findViewById(R.id.iv_hosptail).performClick();
		View hospitals = popupView();
		((EditText) hospitals.findViewById(R.id.et_hosptail)).setText(keyword);
		final Wheel wheel = (Wheel) hospitals.findViewById(R.id.wheel_hosptial);
		// The wheel fills after the keyword is typed, so it is awaited.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return offered.equals(wheel.getSelectLabel());
			}
		});
		hospitals.findViewById(R.id.item_popupwindows_reg_confirm_hosptail).performClick();
	}

	/** 更多 → 删除 → 确定 → password → 确定 (→ 确定 when it was right). */
	private static void deleteWithPassword(Activity detail, String password) {
		detail.findViewById(R.id.tv_selector).performClick();
		popupView(R.id.item_popupwindows_Photo).performClick();
		// Confirms the first delete question, then idles so the password dialog is shown.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		findEditText(ask.getWindow().getDecorView()).setText(password);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.idle();
		AlertDialog warn = ShadowAlertDialog.getLatestAlertDialog();
		// The extra warning follows only a right password, so it must be a new dialog and not the
		// password dialog.
		if (warn != ask && Screens.visibleTexts(warn.getWindow().getDecorView()).contains("警告")) {
			warn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Backend.idle();
		}
	}

	/** Drags the first row by its handle below the second. */
	private static void dragFirstRowDown(ListView list) {
		View handle = list.getChildAt(0).findViewById(R.id.imageView1);
		int[] at = new int[2];
		// Screen coordinates are taken and then offset by the list's own position, so the events
		// are in list coordinates.
		handle.getLocationOnScreen(at);
		int[] listAt = new int[2];
		list.getLocationOnScreen(listAt);
		float x = at[0] + handle.getWidth() / 2f;
		float y = at[1] + handle.getHeight() / 2f;
		// The end point is 1.6 row heights below the start, past the middle of the second row.
		float to = y + list.getChildAt(0).getHeight() * 1.6f;
		long t = SystemClock.uptimeMillis();
		// Seven events 20 ms apart: down at i = 0, moves that go a fifth of the way each for i = 1
		// to 5, and up at i = 6 at the end point, since min(i, 5) stops at 5.
		for (int i = 0; i <= 6; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent ev = MotionEvent.obtain(t, t + i * 20, action, x, y + (to - y) * Math.min(i, 5) / 5, 0);
			ev.offsetLocation(-listAt[0], -listAt[1]);
			list.dispatchTouchEvent(ev);
		}
	}

	private static String pad(String n) {
		// Only one-digit values get a leading zero: "3" becomes "03", "12" stays.
		return n.length() == 1 ? "0" + n : n;
	}

	/** As Backend.waitFor, letting the clock run too (pager and wheel animations). */
	private static void waitFor(final Callable<Boolean> c) {
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Each check is preceded by 100 ms of clock.
				Backend.idle(100);
				return c.call();
			}
		});
	}

	private static void waitForText(final Activity a, final int id, final String expected) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Compares the text as shown, without trimming.
				return expected.equals(text(a, id));
			}
		});
	}

	/** The pager scrolls only as it is drawn, so the screen is drawn while waiting. */
	private static void draw(Activity a) {
		View root = a.getWindow().getDecorView();
		// Drawing is skipped before layout, because createBitmap rejects a zero size.
		if (root.getWidth() > 0) {
			root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(),
					Bitmap.Config.ARGB_8888)));
		}
	}

	private static void waitForTexts(final Activity a, final String... expected) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				draw(a);
				return Screens.visibleTexts(a).containsAll(Arrays.asList(expected));
			}
		});
	}

	/** The shown AdapterView with this id once it has count items. */
	private static AdapterView<?> waitForCount(final Activity a, final int id, final int count) {
		final List<AdapterView<?>> found = new ArrayList<AdapterView<?>>();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				draw(a);
				// The list is cleared on each check, so only views found in this pass count.
				found.clear();
				collect(a.getWindow().getDecorView(), id, found);
				// Both counts must match, so the items are laid out and can be clicked.
				return !found.isEmpty() && found.get(0).getCount() == count && found.get(0).getChildCount() == count;
			}
		});
		// The first match in tree order is returned.
		return found.get(0);
	}

	private static void collect(View v, int id, List<AdapterView<?>> out) {
		// Hidden or off-screen views and everything under them are skipped, so only a grid
		// actually on screen is found.
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v.getId() == id && v instanceof AdapterView) {
			out.add((AdapterView<?>) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, out);
			}
		}
	}
}
