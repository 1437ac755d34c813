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
		// Arguments are face, style, size. Style 0 is plain, 1 bold, 4 underlined; size 8 is
		// SMALL, 0 MEDIUM, 16 LARGE.
		smallFont = Font.getFont(0, 0, 8);
		smallBoldFont = Font.getFont(0, 1, 8);
		smallUnderlinedFont = Font.getFont(0, 4, 8);
		heightFont = Font.getFont(0, 1, 8);
		mediumFont = Font.getFont(0, 0, 0);
		mediumBoldFont = Font.getFont(0, 1, 0);
		largeFont = Font.getFont(0, 0, 16);
		largeBoldFont = Font.getFont(0, 1, 16);
		// Only the exact property value "true" selects the DirectUtils font; otherwise the title
		// is small bold.
		if ("true".equals(System.getProperty("com.nokia.transit.mid.ui.customfontsize"))) {
			titleFont = DirectUtils.getFont(0, 1, 11);
		} else {
			titleFont = Font.getFont(0, 1, 8);
		}
		heightFont.getHeight();
	}
}
