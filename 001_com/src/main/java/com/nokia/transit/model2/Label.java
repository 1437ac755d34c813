/*
 * Wraps one text value, which is null until setText is called.
 */
package com.nokia.transit.model2;

public final class Label {
	private String text;

	public final String getText() {
		return this.text;
	}

	public final void setText(String aText) {
		this.text = aText;
	}
}
