/*
 * Turns dates and millisecond counts into fixed text forms: ISO-like date-times, slash dates,
 * hour:minute times, duration strings and single calendar fields. Each formatting method reads
 * fields through a fresh Calendar and reassigns the shared static buffer, which appendTwoDigits
 * appends into, so a method must assign buffer before calling that helper. isSameAtPrecision and
 * toMinutes return their values directly without using the buffer.
 */
package com.nokia.transit.license;

import java.util.Calendar;
import java.util.Date;

/**
 * All fields use the default time zone; MONTH is zero-based.
 */
public final class DateTimeFormat {
	private static StringBuffer buffer;

	public static String formatIsoDateTimeMillis(long ticks) {
		return formatIsoDateTime(new Date(ticks));
	}

	/**
	 * Pads every field except the year to two digits and adds no zone suffix. For example, month
	 * index 2 and day 5 at 9:07:03 give -03-05T09:07:03 after the year.
	 */
	public static String formatIsoDateTime(Date dateTime) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateTime);
		buffer = new StringBuffer();
		buffer.append(calendar.get(Calendar.YEAR));
		buffer.append("-");
		appendTwoDigits(calendar.get(Calendar.MONTH) + 1);
		buffer.append("-");
		appendTwoDigits(calendar.get(Calendar.DAY_OF_MONTH));
		buffer.append("T");
		appendTwoDigits(calendar.get(Calendar.HOUR_OF_DAY));
		buffer.append(":");
		appendTwoDigits(calendar.get(Calendar.MINUTE));
		buffer.append(":");
		appendTwoDigits(calendar.get(Calendar.SECOND));
		return buffer.toString();
	}

	/**
	 * Same padding as formatIsoDateTime, but with slashes and no time part.
	 */
	public static String formatDate(Date dateTime) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateTime);
		buffer = new StringBuffer();
		buffer.append(calendar.get(Calendar.YEAR));
		buffer.append("/");
		appendTwoDigits(calendar.get(Calendar.MONTH) + 1);
		buffer.append("/");
		appendTwoDigits(calendar.get(Calendar.DAY_OF_MONTH));
		return buffer.toString();
	}

	public static String formatTime(Date dateTime) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateTime);
		buffer = new StringBuffer();
		appendTwoDigits(calendar.get(Calendar.HOUR_OF_DAY));
		buffer.append(":");
		appendTwoDigits(calendar.get(Calendar.MINUTE));
		return buffer.toString();
	}

	/**
	 * Returns date1 minus date2 in minutes, using only hour and minute, so the day is ignored. For
	 * example, date1 at 10:05 and date2 at 09:50 give 5 - 50 + 60 * 1 = 15, and swapping them
	 * gives -15.
	 */
	public static String formatMinutesBetween(Date date1, Date date2) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date2);
		int mins = calendar.get(Calendar.MINUTE);
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		calendar = Calendar.getInstance();
		calendar.setTime(date1);
		mins = calendar.get(Calendar.MINUTE) - mins + 60 * (calendar.get(Calendar.HOUR_OF_DAY) - hours);
		buffer = new StringBuffer();
		buffer.append(mins);
		return buffer.toString();
	}

	public static String formatDayOfMonth(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		buffer = new StringBuffer();
		buffer.append(calendar.get(Calendar.DAY_OF_MONTH));
		return buffer.toString();
	}

	/**
	 * Appends the raw zero-based month, so March gives 2, unlike the padded 1-based month of the
	 * ISO formats.
	 */
	public static String formatMonth(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		buffer = new StringBuffer();
		buffer.append(calendar.get(Calendar.MONTH));
		return buffer.toString();
	}

	public static String formatYear(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		buffer = new StringBuffer();
		buffer.append(calendar.get(Calendar.YEAR));
		return buffer.toString();
	}

	public static int toMinutes(long milliseconds) {
		// Negative input returns 0; otherwise the fraction is truncated, so 90000 ms is 1.5
		// minutes and returns 1.
		if (milliseconds < 0) {
			return 0;
		}
		return (int) (((double) milliseconds) / 60000.0d);
	}

	/**
	 * Pads only values below 10 with one leading zero, so 7 becomes 07 and 45 stays 45.
	 */
	private static void appendTwoDigits(int number) {
		if (number < 10) {
			buffer.append("0");
			buffer.append(number);
			return;
		}
		buffer.append(number);
	}

	public static String formatDuration(long milliseconds) {
		if (milliseconds < 0) {
			throw new IllegalArgumentException("Invalid argument. Can't be negative.");
		}
		buffer = new StringBuffer();
		// Hours are not capped at 24. For example, 3723000 ms gives 1 hour, the 123000 ms left
		// gives 2 minutes, and the 3000 ms left gives 3 seconds, so the result is PT1H2M3S;
		// milliseconds below a second are dropped.
		long hours = milliseconds / 3600000;
		milliseconds %= 3600000;
		long minutes = milliseconds / 60000;
		milliseconds %= 60000;
		long seconds = milliseconds / 1000;
		buffer.append("PT");
		buffer.append(hours);
		buffer.append("H");
		buffer.append(minutes);
		buffer.append("M");
		buffer.append(seconds);
		buffer.append("S");
		return buffer.toString();
	}

	/**
	 * Unlike formatIsoDateTime, no field is zero-padded, so month 3 stays 3 rather than 03; a null
	 * date returns null.
	 */
	public static String formatIsoDateTimeNullable(Date dateTime) {
		buffer = new StringBuffer();
		if (dateTime != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dateTime);
			buffer.append(calendar.get(Calendar.YEAR));
			buffer.append("-");
			buffer.append(calendar.get(Calendar.MONTH) + 1);
			buffer.append("-");
			buffer.append(calendar.get(Calendar.DAY_OF_MONTH));
			buffer.append("T");
			buffer.append(calendar.get(Calendar.HOUR_OF_DAY));
			buffer.append(":");
			buffer.append(calendar.get(Calendar.MINUTE));
			buffer.append(":");
			buffer.append(calendar.get(Calendar.SECOND));
			return buffer.toString();
		}
		return null;
	}

	/**
	 * precision must be one of the listed fields. Every field from year down to and including it
	 * is compared, e.g. DAY_OF_MONTH checks year, month and day.
	 */
	public static boolean isSameAtPrecision(Date start, Date end, int precision) {
		int[] fields = new int[]{Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY,
				Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND};
		boolean found = false;
		// This first pass only checks that precision is one of the seven fields; any other value
		// falls through to the exception.
		for (int f : fields) {
			found |= f == precision;
		}
		if (found) {
			Calendar calendar1 = Calendar.getInstance();
			Calendar calendar2 = Calendar.getInstance();
			calendar1.setTime(start);
			calendar2.setTime(end);
			boolean equal = true;
			// Compares fields from YEAR downward and stops after the precision field; a mismatch
			// does not end the loop early, but equal stays false.
			for (int field : fields) {
				equal &= calendar1.get(field) == calendar2.get(field);
				if (precision == field) {
					break;
				}
			}
			return equal;
		}
		throw new IllegalArgumentException("invalid precision parameter");
	}
}
