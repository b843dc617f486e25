/*
 * Exercises the health profile screen, opened from a door of MainActivity's health-record tab, and
 * the picker screens it starts. It checks both the text shown and the values saved on the account
 * or in server.health(). Popup wheels are turned by tapping rows above or below the chosen one and
 * letting the scroll settle. Picker screens are built from the Intent the profile started and
 * closed by their save control. The static helpers are package-visible so other test classes can
 * reuse the same steps.
 */
package com.galrevo.yizhen;

import static com.galrevo.yizhen.Backend.waitFinished;
import static com.galrevo.yizhen.Screens.popupView;
import static com.galrevo.yizhen.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TextView;

import com.galrevo.yizhen.act.MainActivity;
import com.galrevo.yizhen.myltr.YizhenCurDisActivity;
import com.galrevo.yizhen.myltr.YizhenCurSymptomActivity;
import com.galrevo.yizhen.myltr.YizhenDisDescriptActivity;
import com.galrevo.yizhen.myltr.YizhenHisDisActivity;
import com.galrevo.yizhen.myltr.YizhenVirGeneActivity;
import com.galrevo.yizhen.myltr.ZhuSuActivity;
import com.galrevo.yizhen.stub.Account;
import com.galrevo.yizhen.stub.YiServer;
import com.galrevo.yizhen.tools.CommonUtil;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.view.Wheel;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The health profile (ZhuSuActivity, from the health-record tab) and its pickers. */
@RunWith(RobolectricTestRunner.class)
public class HealthProfileTest {

	@Test
	public void profileShowsStoredValuesAndWheelsSaveEach() {
		Account me = Backend.loggedIn();
		// The values shown come from the account: BMI is 65 / 1.70² = 22.49, shown as "22.5".
		me.height = 170;
		me.weight = 65;
		me.birthday = "1980-6-15";
		ZhuSuActivity zs = (ZhuSuActivity) open(door(R.id.rl_zhusu)).get();
		waitText(zs, R.id.tv_height, "170");
		assertEquals("22.5", text(zs, R.id.tv_bmi));
		assertEquals("1980-6-15", text(zs, R.id.tv_age));

		zs.findViewById(R.id.rl_gender).performClick();
		// One row above the chosen gender selects 男; the account stores it as "0".
		turn(popup(R.id.info_type), -1);
		popupView(R.id.item_popupwindows_reg_confirm).performClick();
		waitText(zs, R.id.tv_gender, "男");

		zs.findViewById(R.id.rl_age).performClick();
		// One row down on wheel2 moves the month from 6 to 7, and the day stays 15, hence "-07-15"
		// below.
		turn(popup(R.id.wheel2), 1);
		turnToLast(popup(R.id.wheel1)); // the year wheel runs to this year
		popupView(R.id.item_popupwindows_reg_confirm3).performClick();
		String born = CommonUtil.getStringYear() + "-07-15";
		waitText(zs, R.id.tv_age, born);

		zs.findViewById(R.id.rl_height).performClick();
		turn(popup(R.id.wheel2), 1);
		popupView(R.id.item_popupwindows_reg_confirm3).performClick();
		// After the height and weight changes, BMI becomes 80 / 1.80² = 24.69, shown as "24.7".
		waitText(zs, R.id.tv_height, "180");

		zs.findViewById(R.id.rl_weight).performClick();
		turn(popup(R.id.wheel2), 1);
		popupView(R.id.item_popupwindows_reg_confirm3).performClick();
		waitText(zs, R.id.tv_weight, "80");
		waitText(zs, R.id.tv_bmi, "24.7");
		assertEquals("0", me.gender); // the account's code of a man
		assertEquals(born, me.birthday);
		assertEquals(180, me.height);
		assertTrue(Screens.visibleTexts(zs).containsAll(
				Arrays.asList("性别", "男", "BMI", "24.7")));
	}

	@Test
	public void pickersSaveTheirChoicesAndTheProfileShowsThem() {
		Account me = Backend.loggedIn();
		// No server field exists in this class, so the test starts one itself to read what the
		// pickers saved.
		YiServer server = YiServer.start();
		ActivityController<? extends Activity> profile = open(door(R.id.rl_zhusu));
		ZhuSuActivity zs = (ZhuSuActivity) profile.get();
		// A height of "0" for an account with none set shows that the profile has loaded.
		waitText(zs, R.id.tv_height, "0");

		// pick() takes the save control first, then the items tapped in order.
		pick(zs, R.id.rl_current_disease, YizhenCurDisActivity.class, R.id.tv_selector,
				R.id.tv_hp_small_three, R.id.tv_hp_fiber);
		pick(zs, R.id.rl_med_his, YizhenHisDisActivity.class, R.id.tv_selector, R.id.tv_hp_fat);
		pick(zs, R.id.rl_virus_gene, YizhenVirGeneActivity.class, R.id.tv_selector, R.id.tv_hp_fourthc);
		// The symptom picker saves when the user goes back.
		pick(zs, R.id.rl_current_sympton, YizhenCurSymptomActivity.class, R.id.iv_fragtopic_plate,
				R.id.tv_symp_fali, R.id.tv_symp_shimian);
		// A save control of 0 opens the picker without tapping anything, so the test can type
		// first.
		Activity descr = pick(zs, R.id.rl_his_description, YizhenDisDescriptActivity.class, 0);
		((EditText) descr.findViewById(R.id.edit_text)).setText("乙肝十年，服药三年");
		descr.findViewById(R.id.tv_selector).performClick();
		waitFinished(descr);

		// Each picker's taps arrive as a list of codes: two taps on the first picker give two, one
		// tap each on the next two pickers gives one, and two symptom taps give two.
		assertEquals(Arrays.asList(3, 6), server.health().symptoms(me.uid, 0));
		assertEquals(Arrays.asList(22), server.health().symptoms(me.uid, 1));
		assertEquals(Arrays.asList(31), server.health().symptoms(me.uid, 2));
		assertEquals(Arrays.asList(41, 50), server.health().symptoms(me.uid, 7));
		assertEquals("乙肝十年，服药三年", server.health().description(me.uid));

		// A full stop and restart makes the profile load the saved choices again.
		profile.pause().stop().restart().start().resume();
		waitText(zs, R.id.tv_current_disease, "乙肝小三阳  肝纤维化");
		assertEquals("乙肝十年，服药三年", text(zs, R.id.tv_his_description));
		// trim() removes the spaces the screen puts around the joined names.
		assertEquals("脂肪肝", text(zs, R.id.tv_med_his).trim());
		assertEquals("乙肝C型", text(zs, R.id.tv_virus_gene).trim());
		assertEquals("乏力  失眠", text(zs, R.id.tv_current_sympton).trim());
	}

	@Test
	public void pickerStartsFromTheSavedChoicesAndEmptyDescriptionIsNotSent() {
		Account me = Backend.loggedIn();
		YiServer server = YiServer.start();
		ActivityController<? extends Activity> profile = open(door(R.id.rl_zhusu));
		ZhuSuActivity zs = (ZhuSuActivity) profile.get();
		waitText(zs, R.id.tv_height, "0");
		pick(zs, R.id.rl_med_his, YizhenHisDisActivity.class, R.id.tv_selector, R.id.tv_hp_cancer);
		profile.pause().stop().restart().start().resume();
		waitText(zs, R.id.tv_med_his, "肝癌");

		// On reopening, the saved item starts highlighted in white text and an unsaved item does
		// not.
		Activity his = pick(zs, R.id.rl_med_his, YizhenHisDisActivity.class, 0);
		int white = his.getResources().getColor(R.color.white);
		assertEquals(white, ((TextView) his.findViewById(R.id.tv_hp_cancer)).getCurrentTextColor());
		assertTrue(white != ((TextView) his.findViewById(R.id.tv_hp_fat)).getCurrentTextColor());

		Activity descr = pick(zs, R.id.rl_his_description, YizhenDisDescriptActivity.class, 0);
		// An empty description is not sent: the screen stays open and nothing is stored.
		descr.findViewById(R.id.tv_selector).performClick();
		Backend.idle(500);
		assertTrue(!descr.isFinishing());
		assertEquals(null, server.health().description(me.uid));

		// A save that the server refuses (the session has run out) is told as a failure.
		AppSetting.saveToken(his, "expired");
		// The picker opened above is still open, so its save runs again under the replaced token.
		his.findViewById(R.id.tv_selector).performClick();
		Backend.waitForToast("修改失败");
	}

	// ---- helpers (also used by MedicineTest, CounselTest, NewsTest) ----

	/** Clicks a door of the health-record tab and returns the screen it starts. */
	static Intent door(int id) {
		// A fresh MainActivity is built for every door.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(id).performClick();
		return Backend.nextStarted(main);
	}

	/** Starts the activity of an intent that the app started. */
	@SuppressWarnings("unchecked")
	static ActivityController<? extends Activity> open(Intent intent) {
		try {
			// The class is loaded by its name in the intent, so any started screen can be built.
			// The cast is unchecked, and a missing class fails the test.
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(
					intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the next screen the activity started, after checking its class. */
	static Activity next(Activity from, Class<? extends Activity> expected) {
		// getNextStartedActivity removes the intent it returns, so each call takes the next screen
		// the activity started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return open(intent).get();
	}

	/** Opens a picker from the profile, taps the given items and then the save control. */
	static Activity pick(ZhuSuActivity zs, int row, Class<? extends Activity> picker, int save, int... items) {
		zs.findViewById(row).performClick();
		Activity p = next(zs, picker);
		// A save control of 0 returns the picker untouched, for the caller to work.
		if (save == 0) {
			return p;
		}
		for (int i = 0; i < items.length; i++) {
			p.findViewById(items[i]).performClick();
		}
		p.findViewById(save).performClick();
		// Returns only after the picker has closed, so its save has run.
		waitFinished(p);
		return p;
	}

	/** Waits until the TextView with this id shows this text, spaces around it left out. */
	static void waitText(final Activity a, final int id, final String expected) {
		Backend.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Text padded with spaces still matches.
				return expected.equals(text(a, id).trim());
			}
		});
	}

	static Wheel popup(int wheelId) {
		return (Wheel) popupView(wheelId);
	}

	/** Taps the row that is `rows` below (or above, when negative) the wheel's chosen one. */
	static void turn(Wheel wheel, int rows) {
		// Row height is taken as 18sp times 2.2, cut to whole pixels before multiplying. At
		// density 1 and font scale 1 this is 39.6, giving 39, so rows = -1 taps 39 px above the
		// centre.
		float item = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				wheel.getResources().getDisplayMetrics()) * 2.2f;
		float y = wheel.getHeight() / 2f + rows * (int) item;
		Screens.tap(wheel, wheel.getWidth() / 2f, y);
		// 400 ms lets the scroll run; computeScroll then applies the offset the scroller has
		// reached.
		Backend.idle(400);
		wheel.computeScroll();
	}

	/** Drags the wheel far up and lets it settle on its last row. */
	static void turnToLast(Wheel wheel) {
		// A 1000-pixel upward drag is more than enough to pass the last row.
		Screens.drag(wheel, wheel.getWidth() / 2f, wheel.getHeight() / 2f, 0, -1000, 10, 20, 1000);
		// Five rounds of idle and computeScroll let the fling come to rest.
		for (int i = 0; i < 5; i++) {
			Backend.idle(400);
			wheel.computeScroll();
		}
	}
}
