/*
 * Text helpers for drawing. truncateToWidth cuts a string to a pixel width for a Font, and
 * measureHeight estimates the height of wrapped text. formatDistance turns a metre string into a
 * localized metre or kilometre label, truncated to 100 pixels.
 */
package com.nokia.transit.license;

import com.nokia.maps.service.TransitService;
import com.nokia.transit.core.TransitApp;
import com.nokia.transit.resources.StringResources;

import javax.microedition.lcdui.Font;

public final class TextUtil {
	private static final StringResources resources = TransitApp.getStrings();

	public static String truncateToWidth(String string, Font font, int width) {
		if (font.stringWidth(string) > width) {
			int actualWidth = 0;
			int length = string.length();
			for (int i = 0; i < length; i++) {
				actualWidth += font.charWidth(string.charAt(i));
				// Cuts before the character whose running width reaches the limit. For example,
				// 5-pixel characters with width 12 give running totals of 5, 10 and 15, so 2
				// characters are kept.
				if (actualWidth >= width) {
					string = string.substring(0, i);
					break;
				}
			}
		}
		return string;
	}

	public static int measureHeight(String text, Font font, int textWidth) {
		// Each wrapped line counts font height plus 6, so 3 lines of a 14-pixel font give 60.
		return Math.max(
				TransitService.wrapText(text, font, textWidth).length * (font.getHeight() + 6), 0);
	}

	public static String formatDistance(String dist, Font font) {
		float distance;
		String param;
		String result;
		try {
			distance = Float.parseFloat(dist);
		} catch (NumberFormatException e) {
			return "";
		}
		if (distance >= 1000.0f) {
			float kilometer = distance / 1000.0f;
			// Adds 0.0005, then truncates to one decimal; for example, 1234 m gives 1.2345, then
			// 12.345, then 12, and finally 1.2.
			double kilometerRounded = (int) ((kilometer + 0.0005) * 10.0) / 10.0;
			param = String.valueOf(kilometerRounded);
			result = resources.getFormattedString("S40_KILOMETER", new String[]{param});
		} else {
			// Below 1000, the fraction is truncated, so 999.7 gives 999; non-numeric input has
			// already returned an empty string.
			result = "" + ((int) distance);
			result = resources.getFormattedString("S40_METER", new String[]{result});
		}
		return truncateToWidth(result, font, 100);
	}
}
