/*
 * Converts dp to pixels, formats and parses dates, counts whole days from local midnight, and
 * colours one word in a TextView. All the date methods go through parse, which accepts either a
 * millisecond string or yyyy-MM-dd. For input it can't read, they return "", null or 0 rather than
 * throwing.
 */
package com.galrevo.yizhen.tools;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 常用工具：尺寸换算、日期格式化和文字着色。
 * 服务器的时间是毫秒数的字符串，界面上的日期是 yyyy-MM-dd。
 */
public class CommonUtil {

	/**
	 * One day in milliseconds. It is long so the multiplication can't overflow int.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel for positive values. For
		// example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 当前时间，用作刷新时间 */
	public static String formatDate() {
		// Uses the device's default time zone, as the other formatting calls here do.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	/** 毫秒数 → yyyy-MM-dd HH:mm */
	public static String getFormatDate(String time) {
		Date date = parse(time);
		return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
	}

	/** 毫秒数 → yyyy-MM-dd */
	public static String getFormatData(String time) {
		Date date = parse(time);
		return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	/** yyyy-MM-dd → 毫秒数 */
	public static Long getLongFormatData(String date) {
		// Returns null, not 0, when the text can't be parsed, so it must be checked before
		// unboxing.
		Date d = parse(date);
		return d == null ? null : d.getTime();
	}

	/** 从 date 到今天的天数 */
	public static int TimeBetween(String date) {
		Date d = parse(date);
		// Counts from today's local midnight, and integer division truncates. A date two days
		// before that midnight gives 2, while a millisecond time from noon yesterday gives 0
		// because it is only half a day back.
		return d == null ? 0 : (int) ((today() - d.getTime()) / DAY);
	}

	/** 从今天到 date 的天数 */
	public static int TimeBetween2(String date) {
		Date d = parse(date);
		// Mirrors TimeBetween. Future dates give positive counts and past dates give negative
		// ones.
		return d == null ? 0 : (int) ((d.getTime() - today()) / DAY);
	}

	public static String getStringYear() {
		return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
	}

	public static String getStringMonth() {
		// Calendar.MONTH starts at 0, so 1 is added to get 1–12.
		return String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
	}

	public static String getStringDay() {
		return String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
	}

	/** 把 text 中的 word 设成 color 显示在 tv 上 */
	public static void SetWordColor(TextView tv, String text, String word, int color) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// Only the first occurrence is coloured. If the word isn't there, the text is shown
		// without any colouring.
		int start = text.indexOf(word);
		if (start >= 0) {
			builder.setSpan(new ForegroundColorSpan(color), start, start + word.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(builder);
	}

	/**
	 * Today's local midnight in milliseconds, used as the base for both day counts.
	 */
	private static long today() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** 毫秒数或 yyyy-MM-dd，都不是时为 null */
	private static Date parse(String time) {
		if (time == null || time.trim().length() == 0) {
			return null;
		}
		time = time.trim();
		// Nine or more digits are read as epoch milliseconds. Anything else, including shorter
		// digit strings, is tried as yyyy-MM-dd and gives null if that fails.
		if (time.matches("\\d{9,}")) {
			return new Date(Long.parseLong(time));
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}
}
