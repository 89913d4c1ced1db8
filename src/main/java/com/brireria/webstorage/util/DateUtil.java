/*
 * Cuts a timestamp in yyyy-MM-ddTHH:mm:ss.SSS form down to yyyy-MM-dd, since
 * SimpleDateFormat.parse reads only the leading date and ignores the rest. Empty input returns an
 * empty string, and input that cannot be parsed is returned unchanged.
 */
package com.brireria.webstorage.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/** <pre>
	 * 將日期字串格式化為 yyyy-MM-dd
	 * @param t (yyyy-MM-ddTHH:mm:ss.SSS)
	 * 
	 * </pre>*/
	public static String FormatDate(Context context, String t) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			if (StringUtil.isEmpty(t))
				return "";
			Date date = sdf.parse(t);
			return sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return t;
		}
	}

}
