/*
 * Formats a date as year-month-day with 24-hour time, making a new formatter on each call.
 */
package com.obnovan.wzt.patient.tool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/** e.g. "2015-06-01 14:30" */
	public static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
	}
}
