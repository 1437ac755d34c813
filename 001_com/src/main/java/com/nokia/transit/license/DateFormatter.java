/*
 * Formats a Date as a weekday name from the string resources, then a comma and space, then the
 * short date-time text from javax.microedition.global.Formatter for the default locale. The
 * weekday is chosen by the Calendar DAY_OF_WEEK field of the given date in the default time zone.
 */
package com.nokia.transit.license;

import com.nokia.transit.core.TransitApp;
import com.nokia.transit.resources.StringResources;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.global.Formatter;

public final class DateFormatter {
	private static final StringResources resources = TransitApp.getStrings();
	private static StringBuffer buffer;

	public static String formatDateTime(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		Formatter formatter = new Formatter();
		// The shared static buffer is replaced on every call, so text from earlier calls never
		// carries over into the result.
		buffer = new StringBuffer();
		String value = null;
		switch (calendar.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY:
				value = resources.getString("S40_WEEKDAY_SUNDAY");
				break;
			case Calendar.MONDAY:
				value = resources.getString("S40_WEEKDAY_MONDAY");
				break;
			case Calendar.TUESDAY:
				value = resources.getString("S40_WEEKDAY_TUESDAY");
				break;
			case Calendar.WEDNESDAY:
				value = resources.getString("S40_WEEKDAY_WEDNESDAY");
				break;
			case Calendar.THURSDAY:
				value = resources.getString("S40_WEEKDAY_THURSDAY");
				break;
			case Calendar.FRIDAY:
				value = resources.getString("S40_WEEKDAY_FRIDAY");
				break;
			case Calendar.SATURDAY:
				value = resources.getString("S40_WEEKDAY_SATURDAY");
				break;
			// Any other day value leaves the name empty, but the comma separator is still
			// appended.
			default:
				value = "";
				break;
		}
		buffer.append(value);
		buffer.append(", ");
		buffer.append(formatter.formatDateTime(calendar, Formatter.DATETIME_SHORT));
		return buffer.toString();
	}
}
