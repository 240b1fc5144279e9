package com.oz.api.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the API's ISO-8601 timestamps, such as 2024-05-01T18:00:00.000Z, with or without
 * milliseconds.
 */
public final class OZDateUtil {
	private static final String TAG = OZDateUtil.class.getSimpleName();

	private static final String[] FORMATS = {"yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX"};

	private OZDateUtil() {
	}

	/**
	 * Returns null for null, empty or unreadable input.
	 */
	public static Date parseDate(String date) {
		if (date == null || date.isEmpty()) {
			return null;
		}
		for (String format : FORMATS) {
			try {
				return new SimpleDateFormat(format, Locale.US).parse(date);
			} catch (ParseException e) {
			}
		}
		return null;
	}
}
