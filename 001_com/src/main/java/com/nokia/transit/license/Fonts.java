/*
 * Creates the application's shared fonts once, at class load, as static fields. Small, medium and
 * large sizes come in plain and bold, small also in underlined, all in the system face. titleFont
 * is the only one that depends on device configuration, and it is public and not final, so other
 * code can replace it after initialization.
 */
package com.nokia.transit.license;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;

public final class Fonts {
	public static final Font smallFont;
	public static final Font smallBoldFont;
	public static final Font smallUnderlinedFont;
	private static Font heightFont;
	public static final Font mediumFont;
	public static final Font mediumBoldFont;
	public static final Font largeFont;
	public static final Font largeBoldFont;
	public static Font titleFont;

	static {
		int[] codes = new int[]{621480, 4551818, 4551818, 1542334, 763091, 8311804, 1207962, 1810914, 4833788, 6397103,
				751791, 1344431, 2405085, 3787242};
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		smallBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		smallUnderlinedFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
		heightFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		mediumBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		largeBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		// When the custom font size system property is the string true, the title uses
		// DirectUtils.getFont with numeric size 11 instead of a SIZE_ constant; any other value,
		// or a missing property, gives the small bold system font.
		if ("true".equals(System.getProperty("com.nokia.transit.mid.ui.customfontsize"))) {
			titleFont = DirectUtils.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, 11);
		} else {
			titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		}
		heightFont.getHeight();
	}
}
