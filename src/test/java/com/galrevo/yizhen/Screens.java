package com.galrevo.yizhen;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xfb.user.custom.view.pulltofresh.library.PullToRefreshSwipeListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper: the texts a user sees on a screen (on screen and shown), and a PNG of it; finding,
 * filling and tapping views (fields, list rows, popups, the date dialog, finger gestures).
 */
public class Screens {

	/** Texts (and hints of empty fields) of the views that are shown, in layout order. */
	public static List<String> visibleTexts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** Texts of the activity's window, as visibleTexts(View). */
	public static List<String> visibleTexts(Activity activity) {
		return visibleTexts(activity.getWindow().getDecorView());
	}

	/** The activity of this class started with the intent, set up, with the main looper run. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		Backend.idle();
		return activity;
	}

	/** The text of the TextView with this id. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Puts the text into the field with this id. */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Waits until the TextView with this id shows exactly this text. */
	public static void waitForText(final Activity activity, final int id, final String expected) {
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(text(activity, id));
			}
		});
	}

	/** Waits until the activity's visible texts hold all of these; the failure lists what it shows. */
	public static void waitForTexts(final Activity activity, final String... texts) {
		try {
			Backend.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return visibleTexts(activity).containsAll(Arrays.asList(texts));
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError("no " + Arrays.asList(texts) + " in " + visibleTexts(activity));
		}
	}

	/** The shown TextView whose (trimmed) text is this, or null. */
	public static View shown(Activity activity, String text) {
		return shown(activity.getWindow().getDecorView(), text);
	}

	public static View shown(View view, String text) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = shown(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits until a TextView with this text is shown, and returns it. */
	public static View waitShown(final Activity activity, final String text) {
		final View[] found = new View[1];
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				found[0] = shown(activity, text);
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** The first EditText in the view (depth first), or null. */
	public static EditText findEditText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = findEditText(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The row of a ListView that holds this view. */
	public static View listRow(View inRow) {
		View row = inRow;
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		return row;
	}

	/** Taps the list row that holds this view. */
	public static void clickRow(View inRow) {
		View row = listRow(inRow);
		ListView list = (ListView) row.getParent();
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
	}

	/** The shown row of the list whose visible texts hold this text. */
	public static View rowWithText(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (visibleTexts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** Taps the shown list row whose visible texts hold this text. */
	public static void clickRow(ListView list, String text) {
		View row = rowWithText(list, text);
		list.performItemClick(row, list.indexOfChild(row), 0);
	}

	/** Waits until the list holds this many rows (not counting its header) and is not refreshing. */
	public static void waitForRows(final PullToRefreshSwipeListView lv, final int rows) {
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = lv.getRefreshableView();
				return list.getAdapter() != null
						&& list.getAdapter().getCount() - list.getHeaderViewsCount() == rows
						&& !lv.isRefreshing();
			}
		});
	}

	/** Waits until the list's adapter holds this many rows after its one header. */
	public static void waitForRows(final ListView list, final int rows) {
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == rows + 1;
			}
		});
	}

	/** The content of the popup window shown last (the main looper run first). */
	public static View popupView() {
		Backend.idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	/** The view with this id in the popup window shown last. */
	public static View popupView(int id) {
		return popupView().findViewById(id);
	}

	/** Sets the date in the date dialog that is showing and confirms it. */
	public static void pickDate(int year, int month, int day) {
		Backend.idle();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getDatePicker().updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.idle();
	}

	/**
	 * A finger put down on the view at (x, y), moved by (dx, dy) every stepMs for this many steps,
	 * and lifted upMs after it was put down.
	 */
	public static void drag(View view, float x, float y, float dx, float dy, int steps, int stepMs, int upMs) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= steps; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * stepMs, MotionEvent.ACTION_MOVE, x + dx * i,
					y + dy * i, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + upMs, MotionEvent.ACTION_UP, x + dx * steps,
				y + dy * steps, 0));
	}

	/** A finger tap on the view at (x, y). */
	public static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Prints the screen's name and texts and saves its picture as target/screens/NAME.png. */
	public static File show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getName());
		for (String text : visibleTexts(root)) {
			System.out.println("   " + text);
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, activity.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   picture: " + file.getPath());
		return file;
	}
}
