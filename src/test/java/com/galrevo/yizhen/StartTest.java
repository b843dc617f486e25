/*
 * Walks the app's start path under Robolectric: the splash screen, the main screen and its three
 * tabs, the redirect to login when logged out, and the exit dialog on back. Most tests call
 * logIn() before building an activity, because that login state decides whether MainActivity stays
 * open or finishes into LoginActivity. Screens.show prints each screen's visible texts and writes
 * its picture. waitForNextActivity polls the splash screen in real time, since it moves on to the
 * next activity on its own.
 */
package com.galrevo.yizhen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.galrevo.yizhen.act.LoginRes.LoginActivity;
import com.galrevo.yizhen.act.MainActivity;
import com.galrevo.yizhen.util.AppSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start path: splash, main screen with its tabs, login when logged out, exit dialog.
 * Run alone, it is the README's start command: it prints each screen and saves its picture.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launchShowsVersionThenMainScreen() throws Exception {
		// Without a login the splash would lead to LoginActivity instead of MainActivity.
		logIn();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Button version = (Button) start.findViewById(R.id.versionCode);
		// The splash shows the version as a fixed string, so this assertion fails whenever the
		// app's version changes.
		assertEquals("3.2.0", version.getText().toString());
		Screens.show(start);

		// The splash starts the next screen by itself after it opens, so the test polls for it
		// instead of clicking anything.
		Intent next = waitForNextActivity(start);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		Backend.waitFinished(start);
		Screens.show(Robolectric.buildActivity(MainActivity.class, next).setup().get());
	}

	@Test
	public void loggedOutGoesToLogin() throws Exception {
		// finishing in onCreate, it goes on to onDestroy alone, as on a device: no page is built
		// to ask the server with the empty token and toast its "102"
		ActivityController<MainActivity> launch = Robolectric.buildActivity(MainActivity.class).create();
		MainActivity main = launch.get();
		assertTrue(main.isFinishing());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		launch.destroy();
		// Destroying the activity must not start a second activity or show a toast.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNull(ShadowToast.getTextOfLatestToast());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertTrue(Screens.visibleTexts(login).containsAll(
				java.util.Arrays.asList("手机号/邮箱", "密码", "登录", "新用户注册", "忘记密码？")));
		Screens.show(login);
	}

	@Test
	public void loggedInShowsTabsOpeningOnHealthRecord() {
		logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(main.isFinishing());
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// The pager opens on page 1, the middle tab, and its icon iv2 is the one selected.
		assertEquals(1, pager.getCurrentItem());
		assertTrue(main.findViewById(R.id.iv2).isSelected());
		assertTrue(main.findViewById(R.id.tv_report_card).isShown());

		main.findViewById(R.id.iv1).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertTrue(main.findViewById(R.id.iv1).isSelected());
		assertTrue(main.findViewById(R.id.lv_fragtopic).isShown());

		main.findViewById(R.id.rl_mine).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(main.findViewById(R.id.iv3).isSelected());
		assertTrue(main.findViewById(R.id.mine_mysetting).isShown());

		// Clicking rl_yizhen brings the pager back to page 1.
		main.findViewById(R.id.rl_yizhen).performClick();
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void backAsksBeforeExitAndCancelKeepsApp() {
		logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// onKeyDown is called directly, so the exit dialog opens without dispatching a key through
		// the window.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		View cancel = dialog.findViewById(R.id.tv_cancel);
		cancel.performClick();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
		// Cancelling leaves the open-app flag set.
		assertTrue(AppSetting.getIsOpenApp(main));
	}

	private static void logIn() {
		Backend.loggedIn();
	}

	private static Intent waitForNextActivity(Activity from) throws InterruptedException {
		// Up to 40 tries 100 ms apart, about 4 s of real time, then the test fails with "no
		// activity started".
		for (int i = 0; i < 40; i++) {
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no activity started");
	}
}
