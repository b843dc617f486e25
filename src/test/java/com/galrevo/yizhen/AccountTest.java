/*
 * Robolectric tests that drive the login, sign-up, password-reset, privacy and welcome screens by
 * typing into fields and clicking views. Answers come back on the main looper, so each step waits
 * through Backend for the next started activity, a toast or the finished screen. Each test begins
 * from Backend.fresh or Backend.loggedIn, so server accounts, codes and tokens do not carry over
 * from an earlier test. Results are checked both on the YiServer (account, password, token,
 * outbox) and in what AppSetting has stored.
 */
package com.galrevo.yizhen;

import static com.galrevo.yizhen.Backend.nextStarted;
import static com.galrevo.yizhen.Backend.waitFinished;
import static com.galrevo.yizhen.Backend.waitForToast;
import static com.galrevo.yizhen.Screens.start;
import static com.galrevo.yizhen.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.webkit.WebView;
import android.widget.EditText;

import com.galrevo.yizhen.act.LoginRes.ForgetPwdActivity;
import com.galrevo.yizhen.act.LoginRes.LoginActivity;
import com.galrevo.yizhen.act.LoginRes.LoginPrivaceActivity;
import com.galrevo.yizhen.act.LoginRes.PwdResetActivity;
import com.galrevo.yizhen.act.LoginRes.WelcomeActivity;
import com.galrevo.yizhen.act.LoginRes.registerActivity;
import com.galrevo.yizhen.act.LoginRes.registerActivity2;
import com.galrevo.yizhen.act.MainActivity;
import com.galrevo.yizhen.stub.Account;
import com.galrevo.yizhen.stub.YiServer;
import com.galrevo.yizhen.util.AppSetting;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The account jobs: sign-up, login, forgotten password, expired session, privacy and welcome. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * This number differs from Backend.PHONE. The tests create an account for Backend.PHONE, so
	 * signing up with this number is never a duplicate.
	 */
	private static final String NEW_PHONE = "13912345678";

	@Test
	public void signUpWithCaptchaAndSmsCodeLogsIn() throws Exception {
		final YiServer server = Backend.fresh();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_reg_newuser).performClick();
		// nextStarted waits until the login screen has started the sign-up screen. The intent it
		// returns is then used to open that screen.
		registerActivity reg = start(registerActivity.class, nextStarted(login));
		type(reg, R.id.et_username, NEW_PHONE);
		// The captcha text the server drew for this screen is typed into the et_pwd field.
		type(reg, R.id.et_pwd, captchaShown(server, reg));
		reg.findViewById(R.id.btn_login).performClick();

		registerActivity2 reg2 = start(registerActivity2.class, nextStarted(reg));
		// This is the code the server sent to the new phone when the first sign-up step was
		// submitted.
		type(reg2, R.id.et_username, server.lastSmsCode(NEW_PHONE));
		type(reg2, R.id.et_pwd, "secret7");
		reg2.findViewById(R.id.btn_login).performClick();

		assertEquals(MainActivity.class.getName(), nextStarted(reg2).getComponent().getClassName());
		Account account = server.account(NEW_PHONE);
		assertEquals("secret7", account.password);
		assertEquals(account.uid, AppSetting.getUid(reg2));
		// The stored JID is "p" followed by the account uid.
		assertEquals("p" + account.uid, AppSetting.getJid(reg2));
		assertTrue(server.isTokenValid(AppSetting.getToken(reg2)));
	}

	@Test
	public void logInStoresUidAndTokenAndOpensMain() throws Exception {
		Account account = Backend.fresh().createAccount(Backend.PHONE, Backend.PASSWORD);
		// logIn only clicks the button, so the next line waits for MainActivity to be started.
		LoginActivity login = logIn(Backend.PHONE, Backend.PASSWORD);
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertEquals(account.uid, AppSetting.getUid(login));
		assertEquals("p" + account.uid, AppSetting.getJid(login));
		assertTrue(YiServer.start().isTokenValid(AppSetting.getToken(login)));
	}

	@Test
	public void forgottenPasswordIsReset() throws Exception {
		final YiServer server = Backend.fresh();
		server.createAccount(Backend.PHONE, Backend.PASSWORD);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_forget_pwd).performClick();
		ForgetPwdActivity forget = start(ForgetPwdActivity.class, nextStarted(login));
		type(forget, R.id.et_username, Backend.PHONE);
		forget.findViewById(R.id.tv_verify).performClick();
		// The SMS code is sent only after the tv_verify request reaches the server, so the test
		// waits for it.
		type(forget, R.id.et_pwd, Backend.waitForSmsCode(Backend.PHONE));
		forget.findViewById(R.id.btn_login).performClick();

		final PwdResetActivity reset = start(PwdResetActivity.class, nextStarted(forget));
		type(reset, R.id.et_pwd, "newpass1");
		reset.findViewById(R.id.btn_login).performClick();
		// The test waits for the reset screen to finish before it reads the latest toast.
		waitFinished(reset);
		assertEquals("重置成功", ShadowToast.getTextOfLatestToast());

		LoginActivity old = logIn(Backend.PHONE, Backend.PASSWORD);
		// Logging in with the old password must produce this toast and must not open any screen.
		waitForToast("账户或密码错误");
		assertNull(shadowOf(old).getNextStartedActivity());
		LoginActivity again = logIn(Backend.PHONE, "newpass1");
		assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
	}

	@Test
	public void expiredSessionGoesBackToLogin() throws Exception {
		Backend.loggedIn();
		// The saved token is replaced by one the server never issued, so MainActivity's first
		// request is refused.
		AppSetting.saveToken(org.robolectric.RuntimeEnvironment.getApplication(), "expired");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertEquals("登陆过期，请你重新登录", ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
		// Both the uid and the token are cleared to empty strings, not removed.
		assertEquals("", AppSetting.getUid(main));
		assertEquals("", AppSetting.getToken(main));
		// MainActivity's other pages leave Volley requests open. They are cancelled here so that
		// no answer arrives during a later test.
		Backend.dropOpenRequests(); // the other pages' requests
	}

	@Test
	public void privacyAndWelcomeOpenFromTheirLinks() throws Exception {
		Backend.fresh();
		registerActivity2 reg2 = Robolectric.buildActivity(registerActivity2.class).setup().get();
		reg2.findViewById(R.id.tv_privace).performClick();
		LoginPrivaceActivity privacy = start(LoginPrivaceActivity.class, nextStarted(reg2));
		assertTrue(Screens.visibleTexts(privacy).contains("隐私条款"));
		assertEquals("http://h.example/?p=1129", shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.iv_welcome).performClick();
		WelcomeActivity welcome = start(WelcomeActivity.class, nextStarted(login));
		// The login screen finishes when the welcome screen opens. The welcome button then starts
		// the login screen again.
		assertTrue(login.isFinishing());
		assertTrue(Screens.visibleTexts(welcome).containsAll(
				Arrays.asList("记录病历", "1/3", "返回登录")));
		Screens.show(welcome);
		welcome.findViewById(R.id.btn_login).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
	}

	/** Wrong captcha (801, a new image), a phone already registered (805), a short password. */
	@Test
	public void formAndServerErrorsAreShown() throws Exception {
		final YiServer server = Backend.fresh();
		server.createAccount(Backend.PHONE, Backend.PASSWORD);
		final registerActivity reg = Robolectric.buildActivity(registerActivity.class).setup().get();
		// Field s of the sign-up screen is read here so it can be compared after the failed
		// attempt.
		final String seed = ReflectionHelpers.getField(reg, "s");
		type(reg, R.id.et_username, NEW_PHONE);
		// The typed code is one that differs from the shown one: 111111 if the captcha shows
		// 000000, otherwise 000000. This makes the captcha check fail every time.
		type(reg, R.id.et_pwd, "000000".equals(captchaShown(server, reg)) ? "111111" : "000000");
		reg.findViewById(R.id.btn_login).performClick();
		waitForToast("图形验证码不正确");
		assertNull(shadowOf(reg).getNextStartedActivity());
		String newSeed = ReflectionHelpers.getField(reg, "s");
		// After the wrong captcha, field s holds a new value.
		assertFalse(seed.equals(newSeed));

		type(reg, R.id.et_username, Backend.PHONE);
		// This time the captcha is correct, but the phone number is already registered.
		type(reg, R.id.et_pwd, captchaShown(server, reg));
		reg.findViewById(R.id.btn_login).performClick();
		waitForToast("该手机已被注册");
		// No SMS is sent for a number that is already registered.
		assertTrue(server.outbox().isEmpty());

		LoginActivity login = logIn(Backend.PHONE, "12345");
		// The toast is checked with no wait, so the 5-character password is refused on the device
		// before any request is sent.
		assertEquals("请输入正确的密码格式", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());

		// The eye shows the typed password, a second tap hides it again.
		EditText pwd = (EditText) login.findViewById(R.id.et_pwd);
		login.findViewById(R.id.iv_visible).performClick();
		// One tap on the eye makes the field show its text as a visible password.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
		login.findViewById(R.id.iv_visible).performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
	}

	// ---------------------------------------------------------------------------------------

	private static LoginActivity logIn(String phone, String password) {
		// The login is not awaited here. Callers wait through nextStarted or waitForToast.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_username, phone);
		type(login, R.id.et_pwd, password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	/** The code drawn in the captcha image the sign-up screen loaded for its current seed. */
	private static String captchaShown(YiServer server, registerActivity reg) {
		// captchaSeed waits until the server can return text for the value in field s.
		return server.captchaText(Backend.captchaSeed(reg, "s"));
	}
}
