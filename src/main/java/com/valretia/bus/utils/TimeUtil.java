/*
 * Formats epoch milliseconds as a date.
 */
package com.valretia.bus.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	/**
	 * The date of a time in milliseconds, e.g. 2025-12-15.
	 */
	public static String toDate(long time) {
		// A new formatter on each call, because SimpleDateFormat isn't thread-safe. Uses the
		// default time zone, so the same instant can print as different days on devices in
		// different zones.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}
}
