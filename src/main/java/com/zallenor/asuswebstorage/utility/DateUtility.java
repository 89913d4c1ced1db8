/*
 * Parses and formats the service's date texts with shared SimpleDateFormat constants, and answers
 * relative-day questions against the device clock in the default time zone. Each relative check
 * builds a fresh Calendar for now. startOfDay clears the time fields of the very Calendar it is
 * given, so every caller hands it a calendar of its own.
 */
package com.zallenor.asuswebstorage.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The date formats of the service's replies and of the screens, and the day arithmetic behind the
 * "a few minutes ago / yesterday / N days ago" texts. The formats are shared SimpleDateFormat
 * instances, which are not safe for use by two threads at the same moment.
 */
public class DateUtility {

	/** Entry times of browse and share replies, e.g. "2024-03-05 09:07:30". */
	public static final SimpleDateFormat DATA_AND_TIME_DASH = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat DATA_AND_TIME_DASH_NOT_SECOND = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static final SimpleDateFormat DATA_DASH = new SimpleDateFormat("yyyy-MM-dd");
	/** Compact entry times ("20240305090730"), also used to name captured files. */
	public static final SimpleDateFormat DATA_AND_TIME_NOT_SYMBOL = new SimpleDateFormat("yyyyMMddHHmmss");
	/** Times inside an entry's attribute block, e.g. "2024/03/05 09:07:30". */
	public static final SimpleDateFormat DATA_AND_TIME_SLASH = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	/**
	 * Long arithmetic from the 1000L on: a minute is 60,000 ms, an hour 3,600,000 ms and a day
	 * 86,400,000 ms.
	 */
	private static final long ONE_MINUTE = 60 * 1000L;
	private static final long ONE_HOUR = 60 * ONE_MINUTE;
	private static final long ONE_DAY = 24 * ONE_HOUR;

	/**
	 * The time in milliseconds of a date text in the given format; 0 when the text does not parse.
	 */
	public static long dateStringConvertToLongTime(SimpleDateFormat format, String date) {
		try {
			return format.parse(date).getTime();
		} catch (ParseException e) {
			// A failed parse gives 0, the epoch, instead of an exception, so callers cannot tell
			// it apart from a real time of 0.
			return 0;
		}
	}

	public static String LongTimeConvertToDateString(SimpleDateFormat format, long time) {
		// Formats in the shared format's time zone, which is the default zone for these constants.
		return format.format(new Date(time));
	}

	/**
	 * 00:00 of the day after source: setting HOUR_OF_DAY to 24 rolls the calendar to the next day.
	 * Null for a null source.
	 */
	public static Date getDayEndTime(Date source) {
		Date des = null;
		if (source != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(source);
			c.set(Calendar.HOUR_OF_DAY, 24);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			// MILLISECOND is not reset, so a source of Tuesday 14:22:10.450 gives Wednesday
			// 00:00:00.450.
			des = c.getTime();
		}
		return des;
	}

	/** A difference (in milliseconds, not negative) below one minute. */
	public static boolean isAFewSecondsAgo(long different) {
		return different < ONE_MINUTE;
	}

	/** A difference (in milliseconds) below one hour. */
	public static boolean isAFewMinutesAgo(long different) {
		return different < ONE_HOUR;
	}

	/** Whether date falls on today's calendar day. */
	public static boolean isSameDay(Calendar date) {
		return isDaysFromToday(date, 0);
	}

	/** Whether date falls on the calendar day before today. */
	public static boolean isYesterday(Calendar date) {
		return isDaysFromToday(date, -1);
	}

	/**
	 * Whether date is on or after the start of the day that lies daysOfAgo days (a negative
	 * number) from today, e.g. -6: within the last seven calendar days, today included.
	 */
	public static boolean isAfewDaysAgo(Calendar date, int daysOfAgo) {
		Calendar start = startOfDay(Calendar.getInstance());
		// A negative daysOfAgo moves the start back; on a Friday, -6 starts at 00:00 of the
		// Saturday before.
		start.add(Calendar.DAY_OF_MONTH, daysOfAgo);
		// Not before the start, so times later than now, future ones included, also count.
		return !date.before(start);
	}

	/**
	 * The number of calendar days from the day of from to the day of to, e.g. 23:00 on Monday to
	 * 01:00 on Wednesday is 2.
	 */
	public static long getNumberOfDays(Date from, Date to) {
		// Both Calendars are fresh because startOfDay changes them; a from later than to gives a
		// negative count.
		Calendar start = Calendar.getInstance();
		start.setTime(from);
		Calendar end = Calendar.getInstance();
		end.setTime(to);
		// Rounded, so a day of 23 or 25 hours (daylight saving) still counts as one.
		return Math.round((startOfDay(end).getTimeInMillis() - startOfDay(start).getTimeInMillis()) / (double) ONE_DAY);
	}

	private static boolean isDaysFromToday(Calendar date, int days) {
		Calendar day = Calendar.getInstance();
		// Shifts now rather than the given date, so date is left untouched. Both year and day of
		// year must match: on the first day of a year, -1 targets the last day of the previous
		// year.
		day.add(Calendar.DAY_OF_MONTH, days);
		return day.get(Calendar.YEAR) == date.get(Calendar.YEAR)
				&& day.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Changes c itself and returns the same object, so the caller's calendar loses its time of
	 * day.
	 */
	private static Calendar startOfDay(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}
}
