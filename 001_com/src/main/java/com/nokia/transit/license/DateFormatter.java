package com.nokia.transit.license;

import com.nokia.transit.core.TransitApp;
import com.nokia.transit.resources.StringResources;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.global.Formatter;

public final class DateFormatter {
	private static final StringResources resources = TransitApp.getStorage();
	private static StringBuffer buffer;

	public static String formatDateTime(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		Formatter formatter = new Formatter();
		buffer = new StringBuffer();
		String value = null;
		// Field 7 is Calendar.DAY_OF_WEEK, running from 1 for Sunday to 7 for Saturday.
		switch (calendar.get(7)) {
			case 1:
				value = resources.getString("S40_WEEKDAY_SUNDAY");
				break;
			case 2:
				value = resources.getString("S40_WEEKDAY_MONDAY");
				break;
			case 3:
				value = resources.getString("S40_WEEKDAY_TUESDAY");
				break;
			case 4:
				value = resources.getString("S40_WEEKDAY_WEDNESDAY");
				break;
			case 5:
				value = resources.getString("S40_WEEKDAY_THURSDAY");
				break;
			case 6:
				value = resources.getString("S40_WEEKDAY_FRIDAY");
				break;
			case 7:
				value = resources.getString("S40_WEEKDAY_SATURDAY");
				break;
			default:
				// Never reached for a valid Calendar; the output would then start with ", ".
				value = "";
				break;
		}
		buffer.append(value);
		buffer.append(", ");
		// Output is the weekday, a comma and space, then the Formatter's locale date-time text.
		buffer.append(formatter.formatDateTime(calendar, 1));
		return buffer.toString();
	}
}
