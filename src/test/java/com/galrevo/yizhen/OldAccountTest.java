/*
 * Drives the older account screens in Robolectric against the stub server returned by Backend.
 * Each test builds an activity and types into its fields with the Screens helpers. It then clicks
 * and follows the intent that was started, usually through nextStarted or the activity's shadow.
 * Assertions check both the screen (toasts, texts, the next component) and what the stub stored,
 * so a test keeps the YiServer it got from Backend and reads its accounts afterwards. APIManager
 * is shared by every test, so forgetOldLogin runs after each one to stop a login or temp user from
 * carrying over. The helpers at the end wait for an alert with a given title, click a list row
 * after laying out the rows, and replay an activity result in Android's order.
 */
package com.galrevo.yizhen;

import static com.galrevo.yizhen.Backend.nextStarted;
import static com.galrevo.yizhen.Backend.waitFinished;
import static com.galrevo.yizhen.Backend.waitFor;
import static com.galrevo.yizhen.Backend.waitForToast;
import static com.galrevo.yizhen.Screens.start;
import static com.galrevo.yizhen.Screens.text;
import static com.galrevo.yizhen.Screens.type;
import static com.galrevo.yizhen.Screens.waitForTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrevo.yizhen.act.LoginRes.LoginActivity;
import com.galrevo.yizhen.act.MainActivity;
import com.galrevo.yizhen.capture.CaptureSelectMainActivity;
import com.galrevo.yizhen.client.APIManager;
import com.galrevo.yizhen.stub.Account;
import com.galrevo.yizhen.stub.YiServer;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.util.CropImageActivity;
import com.loopj.android.image.SmartImageView;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The older account screens on the older request layer (client.BGTask, relative paths on
 * tools.MyConstants.BASE_SERVER): phone and e-mail sign-up, going on without an account, the old
 * profile, the password, the tutorials and the first scan.
 */
@RunWith(RobolectricTestRunner.class)
public class OldAccountTest {

	/**
	 * The phone number typed into the phone sign-up. refusedSignUpShowsReasonAndCreatesNothing
	 * also uses it for the account it creates beforehand, whose e-mail is then taken.
	 */
	private static final String PHONE = "13700000002";

	/**
	 * JUnit runs this after each test, whether the test passes or fails.
	 */
	@After
	public void forgetOldLogin() {
		// APIManager is one object for all tests of the sandbox: drop its temp user and login.
		APIManager.shared().clearCredential(RuntimeEnvironment.getApplication());
	}

	/**
	 * A wrong captcha gets a toast and starts nothing. Tapping the captcha image loads a new one,
	 * whose text the stub gives, so the code request goes through. Step two then completes the
	 * account with the SMS code the stub recorded.
	 */
	@Test
	public void signUpByPhoneWithCaptchaAndSmsCode() throws Exception {
		final YiServer server = Backend.fresh();
		final RegPhoneActivity reg = Robolectric.buildActivity(RegPhoneActivity.class).setup().get();
		final SmartImageView captchaView = (SmartImageView) reg.findViewById(R.id.captchaView);
		// The captcha image loads in the background, so typing waits until the image view holds a
		// drawable.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return captchaView.getDrawable() != null;
			}
		});
		type(reg, R.id.phonenum, PHONE);
		type(reg, R.id.captcha, "wrong");
		reg.findViewById(R.id.get_code).performClick();
		waitForToast("验证码不正确");
		assertNull(shadowOf(reg).getNextStartedActivity());

		// The current drawable is kept so the wait below can tell when the image view holds a
		// different Drawable object, which shows the refreshed captcha has arrived.
		final Drawable used = captchaView.getDrawable();
		captchaView.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return captchaView.getDrawable() != used;
			}
		});
		// The tap made a new captcha session, so the text is looked up for the latest session and
		// only after the wait has seen the new image.
		type(reg, R.id.captcha, server.captchaText(server.lastCaptchaSessionId()));
		Screens.show(reg);
		reg.findViewById(R.id.get_code).performClick();

		// Step two is built from the intent the first screen started, so the phone shown in
		// phoneview comes from that intent.
		RegPhoneStep2Activity step2 = start(RegPhoneStep2Activity.class, nextStarted(reg));
		assertEquals(PHONE, text(step2, R.id.phoneview));
		// The SMS code is read from the stub for the same phone that was typed on the first
		// screen.
		type(step2, R.id.verifycode, server.lastSmsCode(PHONE));
		type(step2, R.id.nickname, "小王");
		type(step2, R.id.password, "pass123");
		Screens.show(step2);
		step2.findViewById(R.id.complete).performClick();

		// On success the screen hands over to the login screen rather than logging in, and the
		// stub's account carries the typed nickname and password.
		assertEquals(LoginActivity.class.getName(), nextStarted(step2).getComponent().getClassName());
		Account a = server.account(PHONE);
		assertEquals("小王", a.nickname);
		assertEquals("pass123", a.password);
	}

	/**
	 * The phone screen's link opens the e-mail screen. The code for the address is read back from
	 * the stub with lastSmsCode, the same lookup used for phones. The privacy link opens a browser
	 * on a bundled page. Completing step two creates the account.
	 */
	@Test
	public void signUpByEmailWithCodeFromOutbox() throws Exception {
		YiServer server = Backend.fresh();
		RegPhoneActivity reg = Robolectric.buildActivity(RegPhoneActivity.class).setup().get();
		reg.findViewById(R.id.use_email_reg).performClick();
		RegEmailActivity email = start(RegEmailActivity.class, nextStarted(reg));
		type(email, R.id.email, "wang@mail.example");
		email.findViewById(R.id.get_code).performClick();

		RegEmailStep2Activity step2 = start(RegEmailStep2Activity.class, nextStarted(email));
		assertEquals("wang@mail.example", text(step2, R.id.emailview));
		type(step2, R.id.verifycode, server.lastSmsCode("wang@mail.example"));
		type(step2, R.id.nickname, "小李");
		type(step2, R.id.password, "pass456");
		Screens.show(step2);
		step2.findViewById(R.id.agree_pravicy).performClick();
		SimpleBrowserActivity privacy = start(SimpleBrowserActivity.class, nextStarted(step2));
		// The URL alone does not show the page exists, so the next line opens privacy.html from
		// the assets as well.
		assertEquals("file:///android_asset/privacy.html",
				shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl());
		assertNotNull(privacy.getAssets().open("privacy.html"));
		// The click goes back to step two, which is still the object built above, while the
		// browser screen is a separate activity.
		step2.findViewById(R.id.complete).performClick();

		assertEquals(LoginActivity.class.getName(), nextStarted(step2).getComponent().getClassName());
		// The account is taken by index 0, so this expects the new account to be the first the
		// stub lists.
		Account a = server.accounts().get(0);
		assertEquals("wang@mail.example", a.email);
		assertEquals("小李", a.nickname);
		assertEquals("pass456", a.password);
	}

	/**
	 * The menu item with this title starts MainActivity and makes the shared APIManager a temp
	 * user, which forgetOldLogin clears afterwards.
	 */
	@Test
	public void goingOnWithoutAccountMakesTempUser() {
		Backend.fresh();
		RegPhoneActivity reg = Robolectric.buildActivity(RegPhoneActivity.class).setup().get();
		assertEquals("先逛逛", shadowOf(reg).getOptionsMenu().findItem(R.id.no_reg).getTitle().toString());
		shadowOf(reg).clickMenuItem(R.id.no_reg);
		assertEquals(MainActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		assertTrue(APIManager.shared().isTempUser());
	}

	@Test
	public void oldProfileShowsEditsChangesAvatarAndLogsOut() throws Exception {
		// The stub account is changed before the screen is built, so the first load shows this
		// nickname and logout has a device to remove.
		final Account me = Backend.loggedIn();
		me.nickname = "小明";
		me.umengDevices.add("umeng-device-1");
		// The controller is kept because returnTo must pause and resume this same activity.
		ActivityController<MineActivity> controller = Robolectric.buildActivity(MineActivity.class).setup();
		final MineActivity mine = controller.get();
		final ListView list = (ListView) mine.findViewById(R.id.rel_listview);
		waitForTexts(mine, "小明", Backend.PHONE, "修改密码");
		Screens.show(mine);

		// Row 1 opens the dialog that edits the nickname. The change must reach both the list and
		// the stub's account.
		clickRow(list, 1);
		AlertDialog edit = latestAlert("修改我的信息");
		// The new name goes into the first EditText found in the dialog's decor view.
		Screens.findEditText(edit.getWindow().getDecorView()).setText("大明");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForTexts(mine, "大明");
		assertEquals("大明", me.nickname);

		clickRow(list, 0);
		AlertDialog choose = latestAlert("选择获取头像的方法");
		// Item 0 of the chooser starts an activity for result whose EXTRA_OUTPUT is the file the
		// picture is expected in.
		shadowOf(choose).clickOnItem(0);
		Intent camera = shadowOf(mine).getNextStartedActivityForResult().intent;
		// Photos.write puts a 200 by 160 picture at that path, as a camera would.
		Photos.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 200, 160);
		// The camera's result carries no intent, and the profile answers by starting
		// CropImageActivity, which returnTo hands back.
		Intent cropped = returnTo(controller, camera, null);
		assertEquals(CropImageActivity.class.getName(), cropped.getComponent().getClassName());
		CropImageActivity crop = start(CropImageActivity.class, cropped);
		crop.findViewById(R.id.tv_crop_confirm).performClick();
		// The crop screen's result intent is handed back in the same order. me.avatar is set
		// asynchronously, hence the wait.
		returnTo(controller, cropped, shadowOf(crop).getResultIntent());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return me.avatar != null;
			}
		});
		// The part after the last '/' is the image name the stub stores. For example, "a/b/c.jpg"
		// gives "c.jpg". With no '/', lastIndexOf gives -1 and the whole string is used.
		String name = me.avatar.substring(me.avatar.lastIndexOf('/') + 1);
		assertNotNull(YiServer.start().image(name));

		mine.findViewById(R.id.logout).performClick();
		waitFinished(mine);
		// Logout must take out the device added above and end the login before the screen
		// finishes.
		assertTrue(me.umengDevices.isEmpty());
		assertFalse(APIManager.shared().isLogin(mine));
	}

	/**
	 * Two different new passwords bring up an alert and leave the stub's password unchanged.
	 * Matching ones finish the screen and change it.
	 */
	@Test
	public void changePasswordRefusesMismatchAndStoresNewOne() throws Exception {
		final Account me = Backend.loggedIn();
		// The current password is saved in AppSetting before the screen opens.
		AppSetting.savePassword(RuntimeEnvironment.getApplication(), Backend.PASSWORD);
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		waitForTexts(mine, "修改密码");
		// Row 4 is tapped only after waitForTexts has seen the list filled.
		clickRow((ListView) mine.findViewById(R.id.rel_listview), 4);
		final ChangePasswordActivity change = start(ChangePasswordActivity.class, nextStarted(mine));
		type(change, R.id.oldpw, Backend.PASSWORD);
		type(change, R.id.newpw, "newpass1");
		type(change, R.id.newpwagain, "newpass2");
		change.findViewById(R.id.complete).performClick();
		assertEquals("新密码两次输入不一致，请重新填写.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(Backend.PASSWORD, me.password);

		// The alert is dismissed before the second field is corrected and the change is tried
		// again.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		type(change, R.id.newpwagain, "newpass1");
		Screens.show(change);
		change.findViewById(R.id.complete).performClick();
		waitFinished(change);
		assertEquals("newpass1", me.password);
	}

	/**
	 * Row 1 of the tutorial list opens a detail with its title and two pictures. The first-scan
	 * screen starts capture for result with source 1, and goes on to MainActivity both after an OK
	 * capture and after skip.
	 */
	@Test
	public void tutorialsOpenPicturesAndFirstScanOpensCaptureOrSkips() throws Exception {
		Backend.fresh();
		RegPhoneActivity reg = Robolectric.buildActivity(RegPhoneActivity.class).setup().get();
		reg.findViewById(R.id.back_look_whatyizhendo).performClick();
		BootActivity tutorials = start(BootActivity.class, nextStarted(reg));
		ListView list = (ListView) tutorials.findViewById(R.id.rel_listview);
		assertTrue(Screens.visibleTexts(list).contains("论坛使用教程"));
		Screens.show(tutorials);
		clickRow(list, 1);
		IntroDetailActivity detail = start(IntroDetailActivity.class, nextStarted(tutorials));
		assertEquals("相关病例使用教程", detail.getTitle().toString());
		assertEquals(2, ((LinearLayout) detail.findViewById(R.id.images)).getChildCount());

		FirstScanActivity first = Robolectric.buildActivity(FirstScanActivity.class).setup().get();
		first.findViewById(R.id.first_scan).performClick();
		Intent capture = shadowOf(first).getNextStartedActivityForResult().intent;
		assertEquals(CaptureSelectMainActivity.class.getName(), capture.getComponent().getClassName());
		assertEquals(1, capture.getIntExtra("source", 0));
		// An OK result with no data finishes the capture, after which MainActivity must be
		// started.
		shadowOf(first).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(MainActivity.class.getName(), nextStarted(first).getComponent().getClassName());
		// The intent from the capture result was already taken above, so the one checked next
		// comes from the skip item.
		shadowOf(first).clickMenuItem(R.id.action_skip);
		assertEquals(MainActivity.class.getName(), nextStarted(first).getComponent().getClassName());
	}

	/**
	 * An e-mail that is already on an account gets a toast and starts nothing. Step two with a
	 * code that was never sent creates no account, so the stub keeps only the account made here.
	 */
	@Test
	public void refusedSignUpShowsReasonAndCreatesNothing() throws Exception {
		YiServer server = Backend.fresh();
		// createAccount returns the account, and setting its email makes the address count as
		// taken.
		server.createAccount(PHONE, "x").email = "used@mail.example";
		RegEmailActivity email = Robolectric.buildActivity(RegEmailActivity.class).setup().get();
		type(email, R.id.email, "used@mail.example");
		email.findViewById(R.id.get_code).performClick();
		waitForToast("邮箱已经存在");
		assertNull(shadowOf(email).getNextStartedActivity());

		// Step two is started directly with only a phone extra, so no SMS code was requested for
		// this number and 000000 is refused.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), RegPhoneStep2Activity.class);
		RegPhoneStep2Activity step2 = start(RegPhoneStep2Activity.class, it.putExtra("phone", "13600000003"));
		type(step2, R.id.verifycode, "000000");
		type(step2, R.id.nickname, "小赵");
		type(step2, R.id.password, "pass789");
		step2.findViewById(R.id.complete).performClick();
		waitForToast("验证码不正确");
		assertNull(shadowOf(step2).getNextStartedActivity());
		// Only the account from createAccount remains.
		assertEquals(1, server.accounts().size());
	}

	/**
	 * The old screens take the login from AppSetting. Saving another account's uid and a token the
	 * stub issued makes the next MineActivity show that account, and saving both as empty strings
	 * makes APIManager report no login.
	 */
	@Test
	public void oldScreensFollowTheLoginOfTheMainVersion() throws Exception {
		Backend.loggedIn().nickname = "甲";
		MineActivity first = Robolectric.buildActivity(MineActivity.class).setup().get();
		waitForTexts(first, "甲");

		YiServer server = YiServer.start();
		Account other = server.createAccount("13500000004", "pw");
		other.nickname = "乙";
		AppSetting.saveUid(first, other.uid);
		AppSetting.saveToken(first, server.issueToken(other));
		MineActivity second = Robolectric.buildActivity(MineActivity.class).setup().get();
		waitForTexts(second, "乙");

		AppSetting.saveToken(first, "");
		AppSetting.saveUid(first, "");
		assertFalse(APIManager.shared().isLogin(first));
	}

	// ------------------------------------------------------------

	private static AlertDialog latestAlert(final String title) {
		// Waits until the newest alert is showing with exactly this title, then returns it.
		// String.valueOf turns a null title into "null", which fails the match rather than
		// throwing.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void clickRow(ListView list, int position) {
		// populateItems lays out the rows so getChildAt returns a view. The position serves as
		// both the child index and the adapter position, and the two agree only while the list
		// shows its first row at the top.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	/**
	 * Comes back to the screen from the one started with {@code started}, as Android does: the
	 * result first, then onResume. Returns the screen the result opened, if any.
	 */
	private static Intent returnTo(ActivityController<MineActivity> controller, Intent started, Intent result) {
		controller.pause();
		shadowOf(controller.get()).receiveResult(started, Activity.RESULT_OK, result);
		controller.resume();
		// The intent the result led the screen to start, or null when it started none. The crop
		// step's return value is not used.
		return shadowOf(controller.get()).getNextStartedActivity();
	}
}
