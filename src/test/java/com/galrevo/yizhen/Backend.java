package com.galrevo.yizhen;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.galrevo.yizhen.stub.Account;
import com.galrevo.yizhen.stub.YiServer;
import com.galrevo.yizhen.tools.VolleySingleton;
import com.galrevo.yizhen.util.AppSetting;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: the REST stand-in (started once, emptied per test), a logged-in user, and waiting
 * for answers that arrive on the main looper (a screen finishing or starting the next, a toast, an
 * SMS code, a captcha).
 */
public class Backend {

	public static final String PHONE = "13800000001";
	public static final String PASSWORD = "123456";

	/** The stand-in, running and emptied. */
	public static YiServer fresh() {
		YiServer server = YiServer.start();
		server.reset();
		return server;
	}

	/** A registered user whose uid and token the app has stored, as after logging in. */
	public static Account loggedIn() {
		YiServer server = fresh();
		Account account = server.createAccount(PHONE, PASSWORD);
		Context context = RuntimeEnvironment.getApplication();
		AppSetting.saveUid(context, account.uid);
		AppSetting.saveToken(context, server.issueToken(account));
		return account;
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper's clock run this long. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(20);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Cancels the Volley requests still open, so that no answer is left for a later test. */
	public static void dropOpenRequests() {
		queue().cancelAll(new RequestQueue.RequestFilter() {
			public boolean apply(Request<?> request) {
				return true;
			}
		});
	}

	/** Runs the main looper until the open Volley requests to this path have had their answers. */
	public static void waitForAnswers(final String path) {
		final java.util.Set<?> current = ReflectionHelpers.getField(queue(), "mCurrentRequests");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				synchronized (current) {
					for (Object open : current) {
						if (((Request<?>) open).getUrl().contains(path)) {
							return false;
						}
					}
				}
				return true;
			}
		});
	}

	/** The app's Volley queue. */
	private static RequestQueue queue() {
		return ReflectionHelpers.getField(
				VolleySingleton.getVolleySingleton(RuntimeEnvironment.getApplication()), "requestQueue");
	}

	/** Waits until the activity finishes. */
	public static void waitFinished(final Activity activity) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	/** Waits until the latest toast says this. */
	public static void waitForToast(final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The next activity this one starts (waits for it, as after its request has come back). */
	public static Intent nextStarted(final Activity from) {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertNotNull(next[0]);
		return next[0];
	}

	/** The SMS code the stand-in has sent to this phone (waits for it). */
	public static String waitForSmsCode(final String phone) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return YiServer.start().lastSmsCode(phone) != null;
			}
		});
		return YiServer.start().lastSmsCode(phone);
	}

	/** The captcha seed (kept in this field of the screen) whose image the screen has loaded. */
	public static String captchaSeed(final Activity screen, final String field) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return YiServer.start().captchaText((String) ReflectionHelpers.getField(screen, field)) != null;
			}
		});
		return ReflectionHelpers.getField(screen, field);
	}
}
