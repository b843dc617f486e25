package com.galrevo.yizhen.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps of chat messages and dates shown in lists.
 *
 * A message time stamp is the send time in milliseconds since 1970, written as decimal digits
 * (e.g. "1718000000000"). Stamps written as "yyyy-MM-dd HH:mm:ss" (other clients, older rows) are
 * read as well.
 */
public class DateUtil {

	private static final String FULL_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * The current time as a message time stamp.
	 */
	public static String TimeStampforDate() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * Milliseconds since 1970 of a message time stamp; 0 when it is empty or can't be read.
	 */
	public static long getLongtime(String timeStamp) {
		Date date = parse(timeStamp);
		return date == null ? 0 : date.getTime();
	}

	/**
	 * A time stamp as shown beside a message: "HH:mm" for today, "MM-dd HH:mm" for another day of
	 * this year, else "yyyy-MM-dd HH:mm". Null when the stamp can't be read.
	 */
	public static String getDate(String timeStamp) {
		Date date = parse(timeStamp);
		if (date == null) {
			return null;
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		String pattern;
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
			pattern = "yyyy-MM-dd HH:mm";
		} else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
			pattern = "MM-dd HH:mm";
		} else {
			pattern = "HH:mm";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * The current date and time.
	 */
	public static Date getDate() {
		return new Date();
	}

	/**
	 * Milliseconds since 1970 of the start (00:00) of the given day; month is 0-based, as a
	 * DatePicker gives it.
	 */
	public static long getTime(int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
		return calendar.getTimeInMillis();
	}

	private static Date parse(String timeStamp) {
		if (TextUtils.isEmpty(timeStamp)) {
			return null;
		}
		String s = timeStamp.trim();
		if (TextUtils.isDigitsOnly(s)) {
			try {
				return new Date(Long.parseLong(s));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		try {
			return new SimpleDateFormat(FULL_PATTERN, Locale.CHINA).parse(s);
		} catch (ParseException e) {
			return null;
		}
	}
}
