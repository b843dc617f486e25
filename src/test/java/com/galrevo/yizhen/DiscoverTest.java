/*
 * Robolectric tests of the discover fragments and the medication-course fragments, each put by
 * start into a fresh HostActivity and reached afterwards through top, which idles and returns
 * whatever fragment holds R.id.mainContainer. Every test logs in, seeds the stub YiServer, drives
 * the screens with clicks, drags and pickDate, and then waits with Backend.waitFor until the
 * screen or the server shows the expected result. The static hosting field keeps the last activity
 * controller, so a test can recreate the activity with a form open and then pick the new host up
 * again. Rules on paging limits and date checks are tested after the main flows.
 */
package com.galrevo.yizhen;

import static com.galrevo.yizhen.Backend.idle;
import static com.galrevo.yizhen.Screens.pickDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.LineBackgroundSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevo.yizhen.fragment.casehistory.CalendarFragment;
import com.galrevo.yizhen.fragment.casehistory.MedHisEditFragment;
import com.galrevo.yizhen.fragment.casehistory.MedHisFragment;
import com.galrevo.yizhen.fragment.casehistory.TakeHistoryMainFragment;
import com.galrevo.yizhen.fragment.discover.AddSimilarFriendsFragment;
import com.galrevo.yizhen.fragment.discover.DiscoverFragment;
import com.galrevo.yizhen.fragment.discover.ZiXunFragment;
import com.galrevo.yizhen.stub.Account;
import com.galrevo.yizhen.stub.DiscoverData;
import com.galrevo.yizhen.stub.OldLabData;
import com.galrevo.yizhen.stub.YiServer;
import com.galrevo.yizhen.util.ThreadUtils;
import com.galrevo.yizhen.util.UtilTools;
import com.galrevo.yizhen.view.pullrefreshview.ILoadingLayout;
import com.galrevo.yizhen.view.pullrefreshview.PullToRefreshListView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The discover fragments (articles, collecting, similar users) and the medication-taking fragments
 * (a course with its dates, the calendar), started in a test-only host with R.id.mainContainer
 * since nothing in the app creates DiscoverFragment or TakeHistoryMainFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

	/**
	 * Seven articles are seeded; the discover card shows the newest three, the full list pages
	 * five at a time, and a tapped image opens the in-app browser.
	 */
	@Test
	public void articlesListPagesAndOpenInBrowser() throws Exception {
		Backend.loggedIn();
		List<DiscoverData.Article> articles = new ArrayList<DiscoverData.Article>();
		for (int i = 1; i <= 7; i++) {
			articles.add(YiServer.start().discover().putArticle(1, "文章" + i, "内容" + i, "作者" + i));
		}
		HostActivity host = start(new DiscoverFragment());
		final View news = host.findViewById(R.id.news_discover);
		waitUntilShown(news, "文章7");
		assertTrue(Screens.visibleTexts(news).containsAll(java.util.Arrays.asList("文章6", "文章5", "作者5")));
		// Only 文章7 to 文章5 fit the card, so 文章4 must not be shown.
		assertTrue(!Screens.visibleTexts(news).contains("文章4"));

		news.findViewById(R.id.more_button).performClick();
		final ZiXunFragment zixun = (ZiXunFragment) top(host);
		waitUntilShown(zixun.getView(), "文章7");
		// The first page holds 文章7 down to 文章3.
		assertEquals(5, list(zixun).getAdapter().getCount());

		list(zixun).setSelection(4);
		idle();
		waitUntilShown(zixun.getView(), "文章3");
		pullUp((PullToRefreshListView) zixun.getView().findViewById(R.id.listview));
		waitUntilShown(zixun.getView(), "文章2");
		// The next page replaces the rows rather than adding to them: seven articles minus the
		// five already seen leaves two, 文章2 and 文章1.
		assertEquals(2, list(zixun).getAdapter().getCount());
		Screens.show(host);

		row(zixun, "文章2").findViewById(R.id.siv_articalimg).performClick();
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SimpleBrowserActivity.class.getName(), browser.getComponent().getClassName());
		// articles.get(1) is the second one put, 文章2, the row whose image was tapped.
		assertTrue(browser.getStringExtra("url").endsWith("/yiserver/que/article/" + articles.get(1).id));
		assertEquals("资讯", browser.getStringExtra("title"));
	}

	@Test
	public void collectAndUncollectAnArticle() throws Exception {
		final Account me = Backend.loggedIn();
		final DiscoverData.Article article = YiServer.start().discover().putArticle(1, "春季养肝", "多喝水", "易诊编辑");
		HostActivity host = start(new ZiXunFragment());
		ZiXunFragment zixun = (ZiXunFragment) top(host);
		waitUntilShown(zixun.getView(), "春季养肝");

		final ZiXunFragment shown = zixun;
		row(zixun, "春季养肝").findViewById(R.id.ll_collect).performClick();
		// Each check needs both the server's state and the icon to agree before the next tap, so a
		// second tap never lands before the first has taken effect.
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return YiServer.start().oldForum().isCollected(me.uid, article.id)
						&& collectIcon(shown, "春季养肝", R.drawable.collect1);
			}
		});
		row(zixun, "春季养肝").findViewById(R.id.ll_collect).performClick();
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !YiServer.start().oldForum().isCollected(me.uid, article.id)
						&& collectIcon(shown, "春季养肝", R.drawable.collect2);
			}
		});
	}

	/** Whether the article's row shows this collect icon. */
	private static boolean collectIcon(ZiXunFragment zixun, String title, int drawable) {
		// The background and a freshly loaded resource drawable are different objects, so they are
		// compared by ConstantState, which drawables loaded from the same resource share.
		return row(zixun, title).findViewById(R.id.iv_collect).getBackground().getConstantState()
				== zixun.getResources().getDrawable(drawable).getConstantState();
	}

	@Test
	public void similarUsersListedMostSimilarFirst() throws Exception {
		Account me = Backend.loggedIn();
		me.currentMedicines.add("博路定");
		me.currentSymptoms.add("乏力");
		Account near = YiServer.start().createAccount("13800000002", "123456");
		near.nickname = "小王";
		near.currentMedicines.add("博路定");
		near.currentSymptoms.add("乏力");
		Account half = YiServer.start().createAccount("13800000003", "123456");
		half.nickname = "小李";
		half.currentMedicines.add("博路定");
		YiServer.start().createAccount("13800000004", "123456").nickname = "无关";

		// set by the chat login of ImService, which ImApp starts and Robolectric does not run
		ImApp.myAccount = "p" + me.uid;
		try {
			HostActivity host = start(new DiscoverFragment());
			View similar = host.findViewById(R.id.similar_discover);
			waitUntilShown(similar, "小李");
			similar.findViewById(R.id.more_button).performClick();
			AddSimilarFriendsFragment page = (AddSimilarFriendsFragment) top(host);
			waitUntilShown(page.getView(), "小李");
			List<String> texts = Screens.visibleTexts(page.getView());
			assertTrue(texts.indexOf("小王") < texts.indexOf("小李"));
			assertTrue(texts.contains("100%") && texts.contains("50%") && !texts.contains("无关"));
			Screens.show(host);
		} finally {
			// Cleared in finally, so a failed assertion does not leave the chat account set for
			// later tests.
			ImApp.myAccount = null;
		}
	}

	@Test
	public void addACourseWithSuggestedNameAndDatesThenEditItFromTheList() throws Exception {
		Account me = Backend.loggedIn();
		final OldLabData lab = YiServer.start().oldLab();
		lab.putMedHis(me.uid, "贺普丁", "2014-01-01", "2015-01-01");
		HostActivity host = start(new TakeHistoryMainFragment());
		MedHisEditFragment form = (MedHisEditFragment) courseForm(host);
		((EditText) form.getView().findViewById(R.id.medhis_editname)).setText("恩替");
		waitUntilShown(form.getView(), "博路定");
		Screens.show(host);
		clickText(form.getView().findViewById(R.id.words_list), "博路定");
		// pickDate takes a zero-based month, so (2015, 2, 1) gives 2015-03-01 as the start date
		// and (2015, 8, 30) later gives the end date 2015-09-30.
		pickDate(2015, 2, 1);
		form.getView().findViewById(R.id.medhis_endtime).performClick();
		pickDate(2015, 8, 30);
		form.getView().findViewById(R.id.rightBtn).performClick();
		OldLabData.MedHis course = waitForCourse(lab, me, "2015-09-30");
		assertEquals("博路定", course.medicinename);
		assertEquals("2015-03-01", course.begindate);
		// course is the server's record itself, so the edit below can be checked later on this
		// same reference.
		assertEquals(0, course.resistant);

		// back on the course list, which shows both courses; a tapped one opens filled in
		backOnList(host);
		View list = top(host).getView();
		waitUntilShown(list, "贺普丁");
		waitUntilShown(list, "博路定");
		Screens.clickRow(Screens.shown(list, "博路定"));
		// turned with the form open, it still edits that course
		host = hosting.recreate().get();
		View edit = top(host).getView();
		assertEquals("博路定", ((TextView) edit.findViewById(R.id.medhis_editname)).getText().toString());
		assertEquals("2015-03-01", ((TextView) edit.findViewById(R.id.medhis_starttime)).getText().toString());
		edit.findViewById(R.id.tb_naiyao).performClick();
		edit.findViewById(R.id.medhis_endtime).performClick();
		// Month 0 is January, so the new end date is 2016-01-15, which waitForCourse then looks
		// for.
		pickDate(2016, 0, 15);
		edit.findViewById(R.id.rightBtn).performClick();
		waitForCourse(lab, me, "2016-01-15");
		// Still two courses: the edit changed the opened record, and 1 in resistant shows the
		// tb_naiyao toggle was saved on it.
		assertEquals(2, lab.medHis(me.uid).size());
		assertEquals(1, course.resistant);
		backOnList(host); // and reloaded, so no answer is left for a later test
		// The list row shows a course as "start ~ end".
		waitUntilShown(top(host).getView(), "2015-03-01 ~ 2016-01-15");
	}

	@Test
	public void calendarMarksDaysAndMovesBetweenMonths() throws Exception {
		Backend.loggedIn();
		HostActivity host = start(new TakeHistoryMainFragment());
		top(host).getView().findViewById(R.id.rightBtn).performClick();
		idle();
		CalendarFragment fragment = (CalendarFragment) top(host);
		MaterialCalendarView widget = (MaterialCalendarView) fragment.getView().findViewById(R.id.calendarView);
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		Calendar monthAgo = (Calendar) yesterday.clone();
		monthAgo.add(Calendar.MONTH, -1);
		assertEquals(Calendar.getInstance().get(Calendar.MONTH), widget.getCurrentDate().getMonth());
		Screens.show(host);
		// On the first of a month yesterday is in the month before, so its span is only checked
		// when it falls in the shown month.
		if (yesterday.get(Calendar.MONTH) == widget.getCurrentDate().getMonth()) {
			assertTrue(hasSpan(widget, yesterday, LineBackgroundSpan.class));
		}

		ArrayList<View> arrows = new ArrayList<View>();
		// The calendar's arrows have no id, so the back arrow is found by its content description.
		widget.findViewsWithText(arrows, "Go to previous", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		arrows.get(0).performClick();
		Backend.idle(1000);
		Screens.show(host); // drawing it also lays out the month moved to
		assertEquals(CalendarDay.from(monthAgo).getMonth(), widget.getCurrentDate().getMonth());
		assertTrue(hasSpan(widget, monthAgo, StrikethroughSpan.class));
		// Yesterday is only in the month moved to when today is the first, as 1 March gives 28 or
		// 29 February.
		if (yesterday.get(Calendar.MONTH) == monthAgo.get(Calendar.MONTH)) {
			assertTrue(hasSpan(widget, yesterday, LineBackgroundSpan.class));
		}
	}

	// ---- rules the jobs rest on ----

	@Test
	public void pagingPastEitherEndKeepsThePageAndSaysNoMore() throws Exception {
		Backend.loggedIn();
		for (int i = 1; i <= 5; i++) {
			YiServer.start().discover().putArticle(1, "文章" + i, "内容" + i, "作者" + i);
		}
		HostActivity host = start(new ZiXunFragment());
		ZiXunFragment zixun = (ZiXunFragment) top(host);
		final PullToRefreshListView ptr = (PullToRefreshListView) zixun.getView().findViewById(R.id.listview);
		waitUntilShown(zixun.getView(), "文章5");
		list(zixun).setSelection(4);
		waitUntilShown(zixun.getView(), "文章1");
		pullUp(ptr);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The footer's state changes once the empty page has come back, so it is polled
				// rather than read at once.
				return ptr.getFooterLoadingLayout().getState() == ILoadingLayout.State.NO_MORE_DATA;
			}
		});
		assertEquals(5, list(zixun).getAdapter().getCount());

		// the empty page was undone: back on the first page, pulling down has no earlier page
		list(zixun).setSelection(0);
		waitUntilShown(zixun.getView(), "文章5");
		// Direction 1 drags downward from the top, asking for an earlier page than the first.
		pull(ptr, 1);
		assertEquals(ILoadingLayout.State.NO_MORE_DATA, ptr.getHeaderLoadingLayout().getState());
		assertEquals(5, list(zixun).getAdapter().getCount());
	}

	@Test
	public void courseFormRefusesIncompleteOrReversedDates() throws Exception {
		Account me = Backend.loggedIn();
		View form = courseForm(start(new TakeHistoryMainFragment())).getView();
		form.findViewById(R.id.rightBtn).performClick();
		assertEquals("请填写完整数据", ShadowToast.getTextOfLatestToast());

		((EditText) form.findViewById(R.id.medhis_editname)).setText("拉米");
		waitUntilShown(form, "贺普丁");
		clickText(form.findViewById(R.id.words_list), "贺普丁");
		pickDate(2015, 5, 1);
		form.findViewById(R.id.medhis_endtime).performClick();
		// Month 0 gives 2015-01-01, earlier than the start 2015-06-01, so the end field is
		// cleared.
		pickDate(2015, 0, 1);
		assertEquals("结束时间要晚于开始时间", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((TextView) form.findViewById(R.id.medhis_endtime)).getText().toString());
		form.findViewById(R.id.rightBtn).performClick();
		assertEquals("请填写完整数据", ShadowToast.getTextOfLatestToast());
		// Gives a request, had one been sent, time to reach the stub server before asserting that
		// nothing was stored.
		Thread.sleep(300);
		assertTrue(YiServer.start().oldLab().medHis(me.uid).isEmpty());
	}

	@Test
	public void aNewCourseIsCheckedAgainstItsOwnDatesOnly() throws Exception {
		Account me = Backend.loggedIn();
		OldLabData lab = YiServer.start().oldLab();
		HostActivity host = start(new TakeHistoryMainFragment());
		View form = courseForm(host).getView();
		((EditText) form.findViewById(R.id.medhis_editname)).setText("拉米");
		waitUntilShown(form, "贺普丁");
		clickText(form.findViewById(R.id.words_list), "贺普丁");
		pickDate(2014, 6, 10);
		form.findViewById(R.id.medhis_endtime).performClick();
		pickDate(2015, 3, 20);
		form.findViewById(R.id.rightBtn).performClick();
		waitForCourse(lab, me, "2015-04-20");
		backOnList(host);

		// the switch of medicine starts after the first course ended
		top(host).getView().findViewById(R.id.rightBtn).performClick();
		form = top(host).getView();
		((EditText) form.findViewById(R.id.medhis_editname)).setText("恩替");
		waitUntilShown(form, "博路定");
		clickText(form.findViewById(R.id.words_list), "博路定");
		// Month 4 makes the start 2015-05-01, after the first course ended on 2015-04-20, and it
		// is kept.
		pickDate(2015, 4, 1);
		TextView start = (TextView) form.findViewById(R.id.medhis_starttime);
		assertEquals("2015-05-01", start.getText().toString());
		form.findViewById(R.id.medhis_endtime).performClick();
		pickDate(2015, 8, 1);
		start.performClick();
		// 2015-10-01 is after this course's end of 2015-09-01, so the new start is refused and
		// 2015-05-01 stays.
		pickDate(2015, 9, 1);
		assertEquals("开始时间要早于结束时间", ShadowToast.getTextOfLatestToast());
		assertEquals("2015-05-01", start.getText().toString());
		form.findViewById(R.id.rightBtn).performClick();
		waitForCourse(lab, me, "2015-09-01");
		assertEquals(2, lab.medHis(me.uid).size());
		backOnList(host);
		waitUntilShown(top(host).getView(), "贺普丁");
		waitUntilShown(top(host).getView(), "博路定");
	}

	@Test
	public void anEndPastTodayShowsToNowAndStartsBeforeTodayStayOpen() throws Exception {
		Account me = Backend.loggedIn();
		// The returned record is the server's own, so the wait below reads its fields after the
		// save.
		final OldLabData.MedHis course = YiServer.start().oldLab().putMedHis(me.uid, "博路定", "2015-05-01",
				"2016-01-10");
		HostActivity host = start(new TakeHistoryMainFragment());
		top(host).getView().findViewById(R.id.takeView).performClick();
		View list = top(host).getView();
		waitUntilShown(list, "博路定");
		Screens.clickRow(Screens.shown(list, "博路定"));
		// turned with the form open, it still edits that course
		host = hosting.recreate().get();
		View edit = top(host).getView();
		int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
		edit.findViewById(R.id.medhis_endtime).performClick();
		pickDate(nextYear, 2, 1);
		assertEquals("至今", ((TextView) edit.findViewById(R.id.medhis_endtime)).getText().toString());
		TextView start = (TextView) edit.findViewById(R.id.medhis_starttime);
		start.performClick();
		// 1 January next year is before the picked end of 1 March, yet it is refused, since after
		// the end shows 至今 the start is not checked against the picked day.
		pickDate(nextYear, 0, 1);
		assertEquals("开始时间要早于结束时间", ShadowToast.getTextOfLatestToast());
		assertEquals("2015-05-01", start.getText().toString());
		start.performClick();
		pickDate(2015, 5, 1);
		assertEquals("2015-06-01", start.getText().toString());
		edit.findViewById(R.id.rightBtn).performClick();
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the saved record has isuse set to 1 and the start moved to
				// 2015-06-01.
				return course.isuse == 1 && "2015-06-01".equals(course.begindate);
			}
		});
		backOnList(host);
		waitUntilShown(top(host).getView(), "2015-06-01 ~ 至今");
	}

	// ---- helpers ----

	/** The host that start made last. */
	private static ActivityController<HostActivity> hosting;

	private static HostActivity start(Fragment fragment) {
		// ImService, which ImApp starts and Robolectric does not run, first uses ThreadUtils on the
		// main thread
		ThreadUtils.runInSubThread(new Runnable() {
			public void run() {
			}
		});
		// setup runs the activity through create, start and resume, so the fragment can be added
		// at once.
		hosting = Robolectric.buildActivity(HostActivity.class).setup();
		HostActivity host = hosting.get();
		UtilTools.changeFragment(R.id.mainContainer, host, fragment, false);
		idle();
		return host;
	}

	private static Fragment top(HostActivity host) {
		// Idling first lets pending fragment transactions, which commit later, finish before the
		// container is read.
		idle();
		return host.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
	}

	/** Waits until the course list is back on top, as after a course form is saved. */
	private static void backOnList(final HostActivity host) {
		// Polls until the course list is the fragment in the container again.
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return top(host) instanceof MedHisFragment;
			}
		});
	}

	/** The form of a new course, opened from the medication-taking page's course list. */
	private static Fragment courseForm(HostActivity host) {
		// takeView opens the course list, whose right button opens the empty form for a new
		// course.
		top(host).getView().findViewById(R.id.takeView).performClick();
		idle();
		top(host).getView().findViewById(R.id.rightBtn).performClick();
		idle();
		return top(host);
	}

	/** Waits until the text is on screen, letting animations (the list's scrolling back) run. */
	private static void waitUntilShown(final View root, final String text) {
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each check idles 100 ms first, so animations and posted work move on between
				// checks.
				Backend.idle(100);
				return Screens.visibleTexts(root).contains(text);
			}
		});
	}

	private static ListView list(ZiXunFragment zixun) {
		return ((PullToRefreshListView) zixun.getView().findViewById(R.id.listview)).getRefreshableView();
	}

	/** The shown row of the article list that holds this title. */
	private static View row(ZiXunFragment zixun, String title) {
		return Screens.rowWithText(list(zixun), title);
	}

	/** Drags the list up past its footer and lets go, as a user loads the next page. */
	private static void pullUp(View view) {
		pull(view, -1);
	}

	/** Drags the view by 600 px up (direction -1) or down (1) and lets go. */
	private static void pull(View view, int direction) {
		// The drag starts 10 px inside the edge it pulls away from, at the bottom for an upward
		// drag and at the top for a downward one.
		float y = direction < 0 ? view.getHeight() - 10 : 10;
		Screens.drag(view, view.getWidth() / 2f, y, 0, direction * 60, 10, 10, 200);
		idle();
	}

	private static void clickText(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// The first matching view is clicked; with no match, get(0) throws and the test fails.
		found.get(0).performClick();
		idle();
	}

	/** Waits until the user has a course that stops on this day, and gives it. */
	private static OldLabData.MedHis waitForCourse(final OldLabData lab, final Account me, final String stop) {
		// A one-element array lets the anonymous Callable hand its match back out, since it can
		// only capture final locals.
		final OldLabData.MedHis[] found = new OldLabData.MedHis[1];
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (OldLabData.MedHis m : lab.medHis(me.uid)) {
					// If several courses stop on that day, the last one in the list is kept.
					if (stop.equals(m.stopdate)) {
						found[0] = m;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Whether the shown day of this date in the calendar carries a span of this kind. */
	private static boolean hasSpan(View view, Calendar date, Class<?> kind) {
		// Walks the view tree depth first and looks only at shown, on-screen day cells whose text
		// is the day of the month, e.g. "5" for the 5th, whose text holds a span of the kind asked
		// for.
		if (view instanceof CheckedTextView && view.isShown()
				&& view.getGlobalVisibleRect(new android.graphics.Rect())) {
			CharSequence text = ((TextView) view).getText();
			return text.toString().equals(String.valueOf(date.get(Calendar.DAY_OF_MONTH)))
					&& text instanceof Spanned
					&& ((Spanned) text).getSpans(0, text.length(), kind).length > 0;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (hasSpan(((ViewGroup) view).getChildAt(i), date, kind)) {
					return true;
				}
			}
		}
		return false;
	}
}
