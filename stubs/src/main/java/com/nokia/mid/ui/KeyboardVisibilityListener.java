/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.KeyboardVisibilityListener), which no
 * registry serves.
 */
package com.nokia.mid.ui;

public interface KeyboardVisibilityListener {

	void showNotify(int keyboardCategory);

	void hideNotify(int keyboardCategory);
}
