/*
 * Formats epoch milliseconds as year-month-day hour:minute in the device's default time zone, with
 * a new formatter on each call.
 */
package com.velvinex.eardoctor.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

	/**
	 * 显示时间，如 2026-12-17 20:45
	 */
	public static String getShowTime(long milliseconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(milliseconds));
	}

}
