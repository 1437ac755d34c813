/*
 * Stand-in for the phone's Sx API (com.nokia.mid.sx.SxString), which no registry serves.
 */
package com.nokia.mid.sx;

public class SxString extends SxValue {

	private final String value;

	public SxString(String value) {
		this.value = value;
	}

	String text() {
		return value;
	}
}
