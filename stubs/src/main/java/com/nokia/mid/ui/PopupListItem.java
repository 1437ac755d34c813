/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.PopupListItem), which no registry
 * serves: an entry of a PopupList.
 */
package com.nokia.mid.ui;

public class PopupListItem {

	private final String text;

	public PopupListItem(String text) {
		if (text == null) {
			throw new NullPointerException();
		}
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
