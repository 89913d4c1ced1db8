// Stand-in for the Intel CrashTool client library (com.intel.ctgathering), which is not served anywhere: dates as the server expects them (ISO 8601, UTC).
package com.intel.ctgathering.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTools {
	public static String dateToString(Date date) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(date);
	}
}
