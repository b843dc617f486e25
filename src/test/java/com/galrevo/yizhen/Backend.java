package com.galrevo.yizhen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galrevo.yizhen.stub.Account;
import com.galrevo.yizhen.stub.YiServer;
import com.galrevo.yizhen.util.AppSetting;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the REST stand-in (started once, emptied per test), a logged-in user, and waiting
 * for answers that arrive on the main looper.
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

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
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
}
