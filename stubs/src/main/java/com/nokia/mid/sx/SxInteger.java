/*
 * Stand-in for the phone's Sx API (com.nokia.mid.sx.SxInteger), which no registry serves.
 */
package com.nokia.mid.sx;

public class SxInteger extends SxValue {

	private final int value;

	public SxInteger(int value) {
		this.value = value;
	}

	int intValue() {
		return value;
	}

	String text() {
		return String.valueOf(value);
	}
}
