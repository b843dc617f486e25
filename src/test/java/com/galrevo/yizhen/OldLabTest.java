/*
 * Robolectric tests that drive the older lab-report screens against a YiServer stub and check both
 * what the screens show and what the stub has stored. Each test logs in through Backend, seeds the
 * stub with reports, medication courses, pinned indicators, articles or doctors, and builds the
 * first activity, often from the intent of a notification tap. A screen reached from another is
 * built from the intent the first one started, so each chain follows the app's own navigation.
 * Results go back to a caller by pausing it, handing it the result and resuming it. Two private
 * helpers tap a list item at its centre and press a button of the newest dialog.
 */
package com.galrevo.yizhen;

import static com.galrevo.yizhen.Backend.nextStarted;
import static com.galrevo.yizhen.Backend.waitFinished;
import static com.galrevo.yizhen.OldForumTest.tapNotification;
import static com.galrevo.yizhen.Screens.findEditText;
import static com.galrevo.yizhen.Screens.pickDate;
import static com.galrevo.yizhen.Screens.popupView;
import static com.galrevo.yizhen.Screens.shown;
import static com.galrevo.yizhen.Screens.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevo.yizhen.capture.CaptureSelectMainActivity;
import com.galrevo.yizhen.capture.MedHisEditSelectActivity;
import com.galrevo.yizhen.mydoctor.DocotorSynActivity;
import com.galrevo.yizhen.mydoctor.DoctorActivity;
import com.galrevo.yizhen.myltr.BasicInfoMainActivity;
import com.galrevo.yizhen.myltr.DoctorInviteActivity;
import com.galrevo.yizhen.myltr.DoctorVerifyActivity;
import com.galrevo.yizhen.myltr.IndicatorDetailActivity;
import com.galrevo.yizhen.myltr.LTRChartActivity;
import com.galrevo.yizhen.myltr.LTRListActivity;
import com.galrevo.yizhen.myltr.LTRNoRecongDetailActivity;
import com.galrevo.yizhen.myltr.LTRPicDetailActivity;
import com.galrevo.yizhen.myltr.LTRRecongingPicDetailActivity;
import com.galrevo.yizhen.myltr.LTRTimelineActivity;
import com.galrevo.yizhen.myltr.MedHisEditActivity;
import com.galrevo.yizhen.myltr.MedHisMainActivity;
import com.galrevo.yizhen.myltr.MedListEditActivity;
import com.galrevo.yizhen.myltr.TopIndActivity;
import com.galrevo.yizhen.myltr.XiaoYiActivity;
import com.galrevo.yizhen.stub.Account;
import com.galrevo.yizhen.stub.OldLabData;
import com.galrevo.yizhen.stub.Report;
import com.galrevo.yizhen.stub.YiServer;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.view.pullrefreshview.InviLoadPTRL;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The older lab-report screens, reached through the Umeng notification types of MyApplication
 * (0 report list, 1 timeline, 21 capture, 22 medication history, 23 diagnosis) and their callers:
 * capture and upload, the report list, the timeline with its cards and chart, the report photos,
 * the pinned indicators, the diagnosis, the medication history, the articles and the doctors.
 */
@RunWith(RobolectricTestRunner.class)
public class OldLabTest {

	/**
	 * Shared by the tests for the cache directory, the stored nickname and hand-built intents.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void capturedPhotoIsUploadedThenMedicinesCanBeStopped() throws Exception {
		final Account me = Backend.loggedIn();
		final YiServer server = YiServer.start();
		// An open course (no stop date) of one medicine, so the question screen later names it as
		// in use.
		server.oldLab().putMedHis(me.uid, "博路定", "2015-01-05", "");

		Intent start = tapNotification(21);
		ActivityController<CaptureSelectMainActivity> controller = Robolectric.buildActivity(
				CaptureSelectMainActivity.class, start).setup();
		final CaptureSelectMainActivity capture = controller.get();
		capture.findViewById(R.id.capture_select_gallery).performClick();
		// This consumes the pick request; its intent is reused below to deliver the album's
		// answer.
		IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

		// The album answers with a picture; back on this screen it is uploaded.
		Photos.inGallery(Photos.write(new File(app.getCacheDir(), "IMG_0101.png"), 60, 40), "media");
		// Pause, result, resume is the order in which Android hands a result to an activity coming
		// back to the front.
		controller.pause();
		shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/101")));
		controller.resume();
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Peek rather than get, so the started request stays queued and is read again
				// after the upload checks.
				return shadowOf(capture).peekNextStartedActivityForResult() != null;
			}
		});
		List<Report> mine = server.reports().reportsOf(me.uid);
		assertEquals(1, mine.size());
		assertEquals(Report.IN_PROGRESS, mine.get(0).status);
		// The picture written into the gallery is 60 by 40 pixels, so the stored picture info is
		// expected as width*height, "60*40".
		assertEquals("60*40", mine.get(0).pics.get(0).info);

		Intent question = shadowOf(capture).getNextStartedActivityForResult().intent;
		assertEquals(MedHisEditSelectActivity.class.getName(), question.getComponent().getClassName());
		// The screen that opens after the upload asks whether the medicines in use should change.
		final MedHisEditSelectActivity select = Robolectric.buildActivity(MedHisEditSelectActivity.class, question)
				.setup().get();
		final TextView title = (TextView) select.findViewById(R.id.medhisselect_title);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return title.getText().toString().equals("正在使用药物：博路定，是否修改？");
			}
		});
		Screens.show(select);
		// The edit button only starts the medication history screen; its request is taken here, so
		// stop-all below is checked on its own.
		select.findViewById(R.id.medhisselect_goedit).performClick();
		assertEquals(MedHisMainActivity.class.getName(),
				shadowOf(select).getNextStartedActivityForResult().intent.getComponent().getClassName());

		select.findViewById(R.id.medhisselect_stopall).performClick();
		// Confirming stop-all closes this screen and marks the seeded course as no longer taken.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitFinished(select);
		OldLabData.MedHis course = server.oldLab().medHis(me.uid).get(0);
		assertEquals(0, course.isuse);
		// The stop date is today's date in the same yyyy-MM-dd form the stub keeps.
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), course.stopdate);
	}

	@Test
	public void reportListShowsStatesDeletesFailedAndGivesUpOngoing() throws Exception {
		final Account me = Backend.loggedIn();
		final YiServer server = YiServer.start();
		// One recognised, one failed and one ongoing report, so each of the three tabs counts (1).
		server.reports().addRecognised(me, "2016-03-01", "北京地坛医院", "ALT", 85.0);
		final Report failed = server.reports().addFailed(me, "照片模糊", "在光线充足处重新拍摄");
		final Report ongoing = server.oldLab().addInProgress(me);

		final LTRListActivity list = Robolectric.buildActivity(LTRListActivity.class, tapNotification(0))
				.setup().get();
		final TextView failTab = (TextView) list.findViewById(R.id.ltr_tab_fail);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return failTab.getText().toString().equals("未能识别(1)");
			}
		});
		assertEquals("识别成功(1)", ((TextView) list.findViewById(R.id.ltr_tab_success)).getText().toString());
		assertEquals("识别中(1)", ((TextView) list.findViewById(R.id.ltr_tab_ongoing)).getText().toString());
		Screens.show(list);

		// A failed report: its reason, then delete.
		failTab.performClick();
		Backend.idle();
		ViewGroup failList = (ViewGroup) list.findViewById(R.id.ltr_fail_list);
		AdapterView<?> thumbs = (AdapterView<?>) failList.getChildAt(1).findViewById(R.id.gview);
		thumbs.getChildAt(0).findViewById(R.id.ltr_listview_item_thumb).performClick();
		// The thumbnail opens the failure detail for a result; its request code is checked so the
		// list can tell that result apart.
		IntentForResult detail = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(178, detail.requestCode);
		final LTRNoRecongDetailActivity reason = Robolectric.buildActivity(LTRNoRecongDetailActivity.class,
				detail.intent).setup().get();
		assertTrue(Screens.visibleTexts(reason).contains("无法识别原因：照片模糊"));
		Screens.show(reason);
		reason.findViewById(R.id.ltr_norecong_delete).performClick();
		waitFinished(reason);
		// RESULT_OK is what the list gets back after a delete, and the failed report is gone from
		// the stub.
		assertEquals(Activity.RESULT_OK, shadowOf(reason).getResultCode());
		assertNull(server.reports().report(failed.id));

		// A report in progress: give up its recognition.
		list.findViewById(R.id.ltr_tab_ongoing).performClick();
		list.findViewById(R.id.ltr_ongoing_title).performClick();
		// The ongoing title opens the page of pictures still being recognised.
		Intent pending = shadowOf(list).getNextStartedActivityForResult().intent;
		ActivityController<LTRRecongingPicDetailActivity> turning = Robolectric.buildActivity(
				LTRRecongingPicDetailActivity.class, pending).setup();
		Backend.idle();
		// turned, it still shows the picture's page
		final LTRRecongingPicDetailActivity pics = turning.recreate().get();
		Backend.idle();
		assertTrue(Screens.visibleTexts(pics).contains("1张化验单正在识别中 (1)"));
		Screens.show(pics);
		// Give-up comes from the options menu; afterwards the report is removed and a toast
		// confirms it.
		shadowOf(pics).clickMenuItem(R.id.ltr_giveup);
		waitFinished(pics);
		assertNull(server.reports().report(ongoing.id));
		assertEquals("您已成功放弃该化验单的识别！", ShadowToast.getTextOfLatestToast());
	}


	@Test
	public void timelineShowsCardsEditsValueAndOpensChartAndDescription() throws Exception {
		final Account me = Backend.loggedIn();
		final YiServer server = YiServer.start();
		// Two recognised reports give the pager two cards; the newer one, 2016-03-01, is the card
		// shown and its date is the title.
		server.reports().addRecognised(me, "2016-01-10", "北京地坛医院", "ALT", 120.0, "HBVDNA", 20000.0);
		final Report last = server.reports().addRecognised(me, "2016-03-01", "北京地坛医院", "ALT", 85.0, "AST", 30.0,
				"HBVDNA", 800.0);
		// HBVDNA is pinned, so it is listed under the pinned header ahead of the liver-function
		// group, as the two order checks below require.
		server.oldLab().pin(me.uid, "HBVDNA");
		// From 2015-12-01 to 2016-03-01 is 91 days, 13 full weeks, so the card is expected to show
		// week 14 of the course; 800 is expected as "8E+2IU/mL".
		server.oldLab().putMedHis(me.uid, "博路定", "2015-12-01", "");

		final LTRTimelineActivity timeline = openTimeline();
		ViewPager pager = (ViewPager) timeline.findViewById(R.id.ltrcards);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("2016-03-01", timeline.getActionBar().getTitle());
		List<String> texts = Screens.visibleTexts(timeline);
		assertTrue(texts.indexOf("置顶指标") < texts.indexOf("乙肝病毒DNA"));
		assertTrue(texts.indexOf("乙肝病毒DNA") < texts.indexOf("肝功能"));
		assertTrue(texts.containsAll(Arrays.asList("8E+2IU/mL", "85U/L", "博路定", "第 14 周")));
		Screens.show(timeline);

		// Correct a value.
		final View row = (View) shown(timeline, "谷丙转氨酶").getParent();
		// The row is the parent of the indicator's name, so its edit, value and chart views are
		// found inside this one row.
		row.findViewById(R.id.iid_edit).performClick();
		Backend.idle();
		AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText value = findEditText(edit.getWindow().getDecorView());
		// The dialog starts with the stored value 85, which is replaced by 45 and confirmed.
		assertEquals("85", value.getText().toString());
		value.setText("45");
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) row.findViewById(R.id.iid_value)).getText().toString().equals("45U/L");
			}
		});
		// The stub's Report object itself holds the corrected value once the row shows "45U/L".
		assertEquals(45.0, last.values.get("ALT").doubleValue(), 0);

		// The chart of the indicator, with the medicine taken.
		row.findViewById(R.id.iid_chart).performClick();
		// The chart button starts the chart activity without waiting for a result.
		Intent chartIntent = nextStarted(timeline);
		LTRChartActivity chart = Robolectric.buildActivity(LTRChartActivity.class, chartIntent).setup().get();
		Backend.idle();
		assertTrue(Screens.visibleTexts(chart).containsAll(
				Arrays.asList("谷丙转氨酶", "U/L", "没有用药", "博路定", "2015-12-01 ～ 至今")));
		assertNotNull(((ImageView) chart.findViewById(R.id.canvas)).getDrawable());
		Screens.show(chart);

		// The indicator's description.
		shown(timeline, "谷丙转氨酶").performClick();
		IndicatorDetailActivity detail = Robolectric.buildActivity(IndicatorDetailActivity.class,
				nextStarted(timeline)).setup().get();
		assertTrue(Screens.visibleTexts(detail).containsAll(
				Arrays.asList("谷丙转氨酶(ALT):", "我的参考范围：0 - 40U/L", "反映肝细胞损伤的指标。")));
	}


	@Test
	public void reportPhotosChangeDateAndHospitalReportErrorAndDeleteWithPassword() throws Exception {
		final Account me = Backend.loggedIn();
		final YiServer server = YiServer.start();
		me.nickname = "小易";
		// The nickname is set both on the stub account and in the app's stored settings.
		AppSetting.saveNickname(app, "小易");
		// The report has an empty hospital name, so its page is expected to say that no hospital
		// was recognised.
		final Report rep = server.reports().addRecognised(me, "2016-03-01", "", "ALT", 85.0);
		final LTRTimelineActivity timeline = openTimeline();

		// This menu item opens the photo page of the report on the current card, for a result.
		shadowOf(timeline).clickMenuItem(R.id.laboratory_test_report);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(timeline).peekNextStartedActivityForResult() != null;
			}
		});
		ActivityController<LTRPicDetailActivity> turning = Robolectric.buildActivity(LTRPicDetailActivity.class,
				shadowOf(timeline).getNextStartedActivityForResult().intent).setup();
		Backend.idle();
		// turned, it still shows the report's page
		final LTRPicDetailActivity photos = turning.recreate().get();
		Backend.idle();
		assertTrue(Screens.visibleTexts(photos).containsAll(
				Arrays.asList("没有识别出检测医院", "2016-03-01", "帮助")));

		// The test date, from the date picker.
		photos.findViewById(R.id.editcreatetime).performClick();
		// The month passed in starts at 0, so (2016, 1, 28) is 28 February and the report's test
		// time becomes "2016-02-28".
		pickDate(2016, 1, 28);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rep.testtime.equals("2016-02-28");
			}
		});

		// The hospital, found by a keyword.
		photos.findViewById(R.id.edithostname).performClick();
		View popup = popupView();
		((EditText) popup.findViewById(R.id.et_hosp)).setText("地坛");
		final View confirm = popup.findViewById(R.id.item_popupwindows_ltrdetail_confirm);
		// The condition also presses confirm on each check until the report holds the hospital
		// found by the keyword.
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// "尚未选择医院" until the search has answered
				if (!"北京地坛医院".equals(rep.hosname)) {
					confirm.performClick();
				}
				return shown(photos, "北京地坛医院") != null;
			}
		});
		Screens.show(photos);

		// A recognition error is reported.
		photos.findViewById(R.id.button_submit).performClick();
		// One choice of the bottom popup sends the recognition-error report; the stub then counts
		// one for this report id.
		popupView(R.id.item_popupwindows_camera).performClick();
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.oldLab().wrongReports(String.valueOf(rep.id)) == 1;
			}
		});

		// Delete: confirm, the login password, confirm again.
		photos.findViewById(R.id.button_submit).performClick();
		// The other choice starts the delete: a first confirmation, then a dialog that asks for
		// the login password.
		popupView(R.id.item_popupwindows_Photo).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		findEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(Backend.PASSWORD);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Once the server accepts the password, a message starting "密码正确" asks for one
				// more confirmation.
				return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("密码正确");
			}
		});
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitFinished(photos);
		// After that final confirmation the page closes and the report is gone from the stub.
		assertNull(server.reports().report(rep.id));
	}


	@Test
	public void pinnedIndicatorsMoveInAndOutAndAreSaved() throws Exception {
		final Account me = Backend.loggedIn();
		final YiServer server = YiServer.start();
		// Three indicators in two groups, with HBVDNA pinned at the start.
		server.reports().addRecognised(me, "2016-03-01", "北京地坛医院", "ALT", 85.0, "AST", 30.0, "HBVDNA", 800.0);
		server.oldLab().pin(me.uid, "HBVDNA");

		final TopIndActivity top = Robolectric.buildActivity(TopIndActivity.class).setup().get();
		waitShown(top, "谷丙转氨酶");
		assertTrue(Screens.visibleTexts(top).containsAll(
				Arrays.asList("乙肝病毒DNA", "肝功能", "谷丙转氨酶", "谷草转氨酶")));
		AdapterView<?> others = (AdapterView<?>) top.findViewById(R.id.sectionlist_list);
		// Index 1 of the unpinned list is expected to be ALT, which moves into the pinned grid.
		tapItem(others, 1);
		AdapterView<?> pinned = (AdapterView<?>) top.findViewById(R.id.gridview_grid);
		// The first item of the pinned grid, still HBVDNA, moves back to its group; the order
		// checks show ALT now above the groups and HBVDNA under its own group header.
		tapItem(pinned, 0);
		Screens.show(top);
		List<String> texts = Screens.visibleTexts(top);
		assertTrue(texts.indexOf("谷丙转氨酶") < texts.indexOf("肝功能"));
		assertTrue(texts.indexOf("病毒学") < texts.indexOf("乙肝病毒DNA"));

		shadowOf(top).clickMenuItem(R.id.topind_done);
		waitFinished(top);
		// Done saves the pinned codes; only ALT is left.
		assertEquals(Arrays.asList("ALT"), server.oldLab().pinned(me.uid));
	}

	@Test
	public void diagnosisRowOpensEditorAndSavedDiseasesAreShown() throws Exception {
		final Account me = Backend.loggedIn();
		final YiServer server = YiServer.start();
		ActivityController<BasicInfoMainActivity> controller = Robolectric.buildActivity(
				BasicInfoMainActivity.class, tapNotification(23)).setup();
		final BasicInfoMainActivity info = controller.get();
		waitShown(info, "当前疾病");
		// The first row of the basic-info list is the current-diseases row; it opens the editor
		// for a result with request code 209.
		tapItem((AdapterView<?>) info.findViewById(R.id.activity_basic_listview), 0);
		IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(209, edit.requestCode);

		ActivityController<MedListEditActivity> editing = Robolectric.buildActivity(MedListEditActivity.class,
				edit.intent).setup();
		Backend.idle();
		shown(editing.get(), "丙肝").performClick();
		// Turned while choosing: the choices and the rest of the grid stay.
		final MedListEditActivity editor = editing.recreate().get();
		Backend.idle();
		assertEquals("当前疾病", ((TextView) editor.getActionBar().getCustomView()
				.findViewById(R.id.current_activity_text)).getText().toString());
		shown(editor, "肝纤维化").performClick();
		Screens.show(editor);
		editor.getActionBar().getCustomView().findViewById(R.id.btn_submit).performClick();
		waitFinished(editor);
		// Both choices are saved, in the order they were chosen, under type 0.
		assertEquals(Arrays.asList("丙肝", "肝纤维化"), server.oldLab().diagnoses(me.uid, 0));

		controller.pause();
		// No data comes back with the result; the caller reloads the summary itself.
		shadowOf(info).receiveResult(edit.intent, Activity.RESULT_OK, null);
		controller.resume();
		waitShown(info, "肝纤维化...");
		Screens.show(info);
		// Turned, the summary is shown again.
		waitShown(controller.recreate().get(), "肝纤维化...");
	}

	@Test
	public void medicationCourseIsAddedEditedAndDeleted() throws Exception {
		final Account me = Backend.loggedIn();
		final YiServer server = YiServer.start();
		// A finished course, which the list shows as a start-to-stop range.
		server.oldLab().putMedHis(me.uid, "贺普丁", "2014-01-01", "2015-01-01");
		ActivityController<MedHisMainActivity> controller = Robolectric.buildActivity(MedHisMainActivity.class,
				tapNotification(22)).setup();
		final MedHisMainActivity main = controller.get();
		waitShown(main, "2014-01-01 ~ 2015-01-01");

		// Add: a suggested name, the start date, still taken.
		main.getActionBar().getCustomView().findViewById(R.id.button_submit).performClick();
		IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
		// Request code 242 marks an added course when its result comes back.
		assertEquals(242, add.requestCode);
		final MedHisEditActivity editor = Robolectric.buildActivity(MedHisEditActivity.class, add.intent).setup().get();
		((EditText) editor.findViewById(R.id.medhis_editname)).setText("恩替");
		// The typed fragment only brings up suggestions; the course takes the chosen name, 博路定,
		// and the picked date, month 0 being January.
		waitShown(editor, "博路定").performClick();
		pickDate(2016, 0, 5);
		assertEquals("2016-01-05", ((TextView) editor.findViewById(R.id.medhis_starttime)).getText().toString());
		Screens.show(editor);
		shadowOf(editor).clickMenuItem(R.id.medhis_edit_done);
		waitFinished(editor);
		// The new course comes second, after the seeded one, and is still taken (isuse 1) because
		// it has no stop date.
		OldLabData.MedHis added = server.oldLab().medHis(me.uid).get(1);
		assertEquals("博路定", added.medicinename);
		assertEquals("2016-01-05", added.begindate);
		assertEquals(1, added.isuse);

		controller.pause();
		shadowOf(main).receiveResult(add.intent, Activity.RESULT_OK, null);
		controller.resume();
		waitShown(main, "2016-01-05 ~ 至今");
		final AdapterView<?> list = (AdapterView<?>) main.findViewById(R.id.rel_listview);

		// The stored course, opened and done at once, is saved as it was.
		tapItem(list, 0);
		final MedHisEditActivity same = Robolectric.buildActivity(MedHisEditActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		shadowOf(same).clickMenuItem(R.id.medhis_edit_done);
		waitFinished(same);
		OldLabData.MedHis stored = server.oldLab().medHis(me.uid).get(0);
		assertEquals("贺普丁", stored.medicinename);
		assertEquals("2015-01-01", stored.stopdate);

		// Edit the new one: a stop date.
		tapItem(list, 1);
		final MedHisEditActivity change = Robolectric.buildActivity(MedHisEditActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		change.findViewById(R.id.medhis_endtime).performClick();
		// Month 5 is June, so the stop date is "2016-06-30"; the stub's object updates in place
		// and isuse drops to 0.
		pickDate(2016, 5, 30);
		shadowOf(change).clickMenuItem(R.id.medhis_edit_done);
		waitFinished(change);
		assertEquals("2016-06-30", added.stopdate);
		assertEquals(0, added.isuse);

		// Delete the first one with a long press.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.oldLab().medHis(me.uid).size() == 1;
			}
		});
		// Only the course added in this test is left.
		assertEquals("博路定", server.oldLab().medHis(me.uid).get(0).medicinename);
	}


	@Test
	public void articlesPageAndOpenDoctorsOpenSyncPromptAndInviteSearchesHospitals() throws Exception {
		final Account me = Backend.loggedIn();
		final YiServer server = YiServer.start();
		// Sixteen articles: the first page holds 14, so a second page brings the two left.
		for (int i = 1; i <= 16; i++) {
			server.discover().putArticle(0, "乙肝问答" + i, "第" + i + "篇的内容", "小易");
		}
		server.oldLab().addDoctor(me.uid, "王医生", "北京地坛医院", false);

		// Articles: 14 a page, the next page when scrolled to the end.
		final XiaoYiActivity articles = Robolectric.buildActivity(XiaoYiActivity.class).setup().get();
		final ListView list = (ListView) articles.findViewById(R.id.listview);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 14;
			}
		});
		assertEquals("乙肝问答16", ((TextView) shown(articles, "乙肝问答16")).getText().toString());
		// Row 13 is the last of the first page; an idle scroll state with it in view asks for the
		// next page.
		list.setSelection(13);
		Backend.idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 16;
			}
		});
		// The first visible row opens the article in the in-app browser, whose loaded URL holds
		// the article path.
		tapItem(list, list.getFirstVisiblePosition());
		Intent page = shadowOf(articles).getNextStartedActivity();
		SimpleBrowserActivity browser = Robolectric.buildActivity(SimpleBrowserActivity.class, page).setup().get();
		String url = shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url, url.contains("/yiserver/que/article/"));

		// Doctors: one not synced opens the sync prompt.
		final DoctorActivity doctors = Robolectric.buildActivity(DoctorActivity.class).setup().get();
		waitShown(doctors, "王医生");
		Screens.show(doctors);
		// The doctor rows sit in the refreshable view of the pull-to-refresh container.
		ListView rows = (ListView) ((InviLoadPTRL) doctors.findViewById(R.id.listview)).getRefreshableView();
		tapItem(rows, 0);
		// This doctor was added without sync (false), so a tap opens the sync prompt with the
		// doctor's name.
		DocotorSynActivity sync = Robolectric.buildActivity(DocotorSynActivity.class,
				shadowOf(doctors).getNextStartedActivity()).setup().get();
		assertTrue(Screens.visibleTexts(sync).contains(
				"王医生只有同步了您的病历才能更好的回答你的问题，点击下方同步按钮即可完成同步"));

		// The invite form, from the verify form: the hospital found by keyword.
		AppSetting.saveNickname(app, "小易");
		DoctorVerifyActivity verify = Robolectric.buildActivity(DoctorVerifyActivity.class).setup().get();
		((CheckBox) verify.findViewById(R.id.cb_access)).setChecked(true);
		verify.findViewById(R.id.btn_add).performClick();
		final DoctorInviteActivity invite = Robolectric.buildActivity(DoctorInviteActivity.class,
				shadowOf(verify).getNextStartedActivity()).setup().get();
		((EditText) invite.findViewById(R.id.et_doc_name)).setText("李医生");
		invite.findViewById(R.id.rl_doc_hosp).performClick();
		View popup = popupView();
		((EditText) popup.findViewById(R.id.et_hosp)).setText("佑安");
		final View confirm = popup.findViewById(R.id.item_popupwindows_ltrdetail_confirm);
		final TextView hospital = (TextView) invite.findViewById(R.id.tv_doc_hosp);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Confirm is pressed on each check, since the search result may arrive after the
				// first press.
				confirm.performClick();
				return hospital.getText().toString().equals("北京佑安医院");
			}
		});
		Screens.show(invite);
		invite.findViewById(R.id.btn_add).performClick();
		// Adding with a name and a hospital closes the form at once.
		assertTrue(invite.isFinishing());
	}


	// ---- rules and error paths ----

	@Test
	public void wrongPasswordUnlistedMedicineAndEmptyTimelineChangeNothing() throws Exception {
		final Account me = Backend.loggedIn();
		final YiServer server = YiServer.start();
		Report rep = server.reports().addRecognised(me, "2016-03-01", "北京地坛医院", "ALT", 85.0);

		// A wrong password refuses the delete.
		Intent open = new Intent(app, LTRPicDetailActivity.class).putExtra("from", "Success")
				.putExtra("json", "{\"id\":" + rep.id + ",\"testtime\":\"2016-03-01\"}");
		// The photo page is opened by hand with the extras "from" and "json", the JSON holding the
		// report id and test date.
		LTRPicDetailActivity photos = Robolectric.buildActivity(LTRPicDetailActivity.class, open).setup().get();
		photos.findViewById(R.id.button_submit).performClick();
		popupView(R.id.item_popupwindows_Photo).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// A password other than the login one.
		findEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("654321");
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
						.equals("密码错误，你不能删除该化验单。请重试。");
			}
		});
		// The refusal leaves the report in the stub.
		assertNotNull(server.reports().report(rep.id));

		// A medicine name typed but not chosen from the suggestions is not saved.
		final MedHisEditActivity editor = Robolectric.buildActivity(MedHisEditActivity.class).setup().get();
		((EditText) editor.findViewById(R.id.medhis_editname)).setText("某种药");
		// The date picker opens, and its positive button takes the date it shows.
		editor.findViewById(R.id.medhis_starttime).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.idle();
		shadowOf(editor).clickMenuItem(R.id.medhis_edit_done);
		// After a second of idling the editor is still open and nothing is stored, since the name
		// was typed and not picked from the suggestions.
		Backend.idle(1000);
		assertTrue(!editor.isFinishing());
		assertTrue(server.oldLab().medHis(me.uid).isEmpty());

		// A timeline without recognised reports says so and closes.
		server.reports().report(rep.id).status = Report.FAILED;
		// With the only report now marked failed, no recognised report is left, so the timeline
		// shows a toast and closes.
		final LTRTimelineActivity timeline = Robolectric.buildActivity(LTRTimelineActivity.class, tapNotification(1))
				.setup().get();
		waitFinished(timeline);
		assertEquals("还没有化验单", ShadowToast.getTextOfLatestToast());
	}

	// ---- helpers ----

	/** The timeline, opened from its notification, once its cards show. */
	private LTRTimelineActivity openTimeline() {
		// The ALT name showing is taken as the sign that the cards are loaded.
		final LTRTimelineActivity timeline = Robolectric.buildActivity(LTRTimelineActivity.class, tapNotification(1))
				.setup().get();
		waitShown(timeline, "谷丙转氨酶");
		return timeline;
	}

	/** A finger tap on the item at this position of a list or grid. */
	private static void tapItem(AdapterView<?> list, int position) {
		// Idling first lets pending layout and loading settle, so the child views are current.
		Backend.idle();
		// Children are indexed from the first visible row; with position 15 and row 13 at the top,
		// child 2 is tapped.
		View child = list.getChildAt(position - list.getFirstVisiblePosition());
		android.graphics.Rect r = new android.graphics.Rect();
		child.getHitRect(r);
		// A tap at the centre of the child's hit rectangle goes through the list's own touch
		// handling, not straight to a listener.
		Screens.tap(list, r.centerX(), r.centerY());
		Backend.idle(1000);
	}

	/**
	 * Presses one button of the newest dialog and lets the resulting work run.
	 */
	private static void clickDialog(int which) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Fails the test when the dialog is not showing, rather than pressing a button on one
		// already closed.
		assertTrue(dialog.isShowing());
		dialog.getButton(which).performClick();
		Backend.idle();
	}
}
