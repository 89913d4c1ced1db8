// Stand-in for the Intel MPM utility library (com.intel.util), which is not served anywhere: the date stamp in session names.
package com.intel.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {
	public static String format(Date date) {
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(date);
	}
}
