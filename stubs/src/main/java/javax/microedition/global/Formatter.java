/*
 * Stand-in for JSR-238's javax.microedition.global.Formatter (the Mobile Internationalization API
 * is not served by any registry): formats a date and time in the style given, for the locale of
 * "microedition.locale" when that is set as a system property, else for the JVM's default locale
 * (whose language is what the emulator answers for "microedition.locale").
 */
package javax.microedition.global;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Formatter {

	public static final int DATETIME_SHORT = 1;

	public static final int DATETIME_LONG = 2;

	public static final int TIME_SHORT = 3;

	public static final int TIME_LONG = 4;

	public static final int DATE_SHORT = 5;

	public static final int DATE_LONG = 6;

	private final Locale locale;

	public Formatter() {
		String tag = System.getProperty("microedition.locale");
		if (tag == null || tag.length() == 0) {
			locale = Locale.getDefault();
		} else {
			String[] parts = tag.replace('_', '-').split("-");
			locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
		}
	}

	public String formatDateTime(Calendar dateTime, int style) {
		if (dateTime == null) {
			throw new NullPointerException();
		}
		DateFormat format;
		switch (style) {
		case DATETIME_SHORT:
			format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
			break;
		case DATETIME_LONG:
			format = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM, locale);
			break;
		case TIME_SHORT:
			format = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
			break;
		case TIME_LONG:
			format = DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
			break;
		case DATE_SHORT:
			format = DateFormat.getDateInstance(DateFormat.SHORT, locale);
			break;
		case DATE_LONG:
			format = DateFormat.getDateInstance(DateFormat.LONG, locale);
			break;
		default:
			throw new IllegalArgumentException("style " + style);
		}
		format.setTimeZone(dateTime.getTimeZone());
		return format.format(dateTime.getTime());
	}
}
