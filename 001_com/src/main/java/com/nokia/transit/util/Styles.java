package com.nokia.transit.util;

/**
 * Text styles a MessageView can be given with setStyle.
 */
public final class Styles {

	/**
	 * A small bold caption line, such as the heading above the provider rows.
	 */
	public static final int CAPTION = 1;

	private Styles() {
	}
}
