/*
 * Callback interface with one method for the keyboard hiding and one for it showing.
 */
package com.nokia.transit.tripdetails.alerts;

public interface KeyboardListener {
	void onKeyboardHidden();

	void onKeyboardShown();
}
