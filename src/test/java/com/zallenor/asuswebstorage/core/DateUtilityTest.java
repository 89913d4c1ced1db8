/*
 * Plain JUnit checks of DateUtility, run without Robolectric: the relative-day rules the file list
 * uses, and the parsing and formatting of service time strings.
 */
package com.zallenor.asuswebstorage.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zallenor.asuswebstorage.utility.DateUtility;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class DateUtilityTest {

	@Test
	public void relativeDayRulesOfTheFileList() {
		Calendar lateYesterday = Calendar.getInstance();
		lateYesterday.add(Calendar.DAY_OF_MONTH, -1);
		// Only the hour is set, so this instant keeps the current minutes and may lie less than 24
		// hours before now.
		lateYesterday.set(Calendar.HOUR_OF_DAY, 23);
		assertTrue(DateUtility.isYesterday(lateYesterday));
		assertFalse(DateUtility.isSameDay(lateYesterday));

		Calendar eightDaysAgo = Calendar.getInstance();
		eightDaysAgo.add(Calendar.DAY_OF_MONTH, -8);
		// With -6 as the bound, five days back counts as a few days ago and eight days back does
		// not.
		assertFalse(DateUtility.isAfewDaysAgo(eightDaysAgo, -6));
		Calendar fiveDaysAgo = Calendar.getInstance();
		fiveDaysAgo.add(Calendar.DAY_OF_MONTH, -5);
		assertTrue(DateUtility.isAfewDaysAgo(fiveDaysAgo, -6));
		// counted in calendar days, not in 24-hour spans
		assertEquals(1, DateUtility.getNumberOfDays(lateYesterday.getTime(), new Date()));

		// The arguments are spans in milliseconds: 59 minutes still counts as a few minutes, while
		// a full minute no longer counts as a few seconds.
		assertTrue(DateUtility.isAFewMinutesAgo(59 * 60 * 1000L));
		assertFalse(DateUtility.isAFewSecondsAgo(60 * 1000L));
	}

	@Test
	public void serviceTimesParseAndBadTextReadsAsZero() {
		// A dash-separated date-time is parsed to epoch milliseconds and formatted back without
		// separators, giving the same digits in the same order.
		long t = DateUtility.dateStringConvertToLongTime(DateUtility.DATA_AND_TIME_DASH, "2024-03-05 09:07:30");
		assertEquals("20240305090730", DateUtility.LongTimeConvertToDateString(DateUtility.DATA_AND_TIME_NOT_SYMBOL, t));
		// A date-only string does not fit the date-and-time pattern, and the method returns 0
		// rather than throwing.
		assertEquals(0, DateUtility.dateStringConvertToLongTime(DateUtility.DATA_AND_TIME_DASH, "20240305"));
	}
}
