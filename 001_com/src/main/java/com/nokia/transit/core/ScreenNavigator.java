package com.nokia.transit.core;

import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import com.nokia.transit.tripdetails.TripPlannerForm;

/**
 * Handles screen navigation, including back navigation, for a {@link Display}.
 */
public final class ScreenNavigator {

	/**
	 * The display to work with.
	 */
	private Display display;

	/**
	 * History of previously visited screens.
	 */
	private Stack history;

	/**
	 * Creates a navigator for the given display.
	 * @param display the applications display
	 */
	protected ScreenNavigator(final Display display) {
		// The return value is not used; only the call is made here.
		TransitApp.getStrings();
		this.history = new Stack();
		this.display = display;
	}

	/**
	 * Switch to a new screen.
	 * 
	 * @param screen
	 *            the screen to switch to.
	 */
	public final void show(final Displayable screen) {
		// we don't want alerts on the history stack, so ignore the request to show a new alert
		// while one is displayed
		if (!Alert.class.isAssignableFrom(screen.getClass())
				|| !Alert.class.isAssignableFrom(this.display.getCurrent().getClass())) {
			// if the current screen is not an alert we push this screen on to the navigation history so that we can back
			// navigate to it
			pushIfChanged(this.display.getCurrent());
			// Proceeds unless both the new screen and the current one are alerts. When the new
			// screen is an alert, the current screen must be non-null, because its class is read.
			this.display.setCurrent(screen);
		}
	}

	/**
	 * Show an alert then move to the next screen.
	 */
	public final void showAlert(final Alert alert,
			final Displayable nextScreen) {
		// we don't want alerts on the history stack, so ignore the request to show a new alert
		// while one is displayed
		if (!Alert.class.isAssignableFrom(nextScreen.getClass())
				|| !Alert.class.isAssignableFrom(this.display.getCurrent().getClass())) {
			// The screen being left is recorded before the switch is requested.
			pushIfChanged(this.display.getCurrent());
			// The display shows the alert, then nextScreen once the alert is dismissed.
			this.display.setCurrent(alert, nextScreen);
		}
	}

	/**
	 * Switch to a new screen without adding any previous screens to the history.
	 * 
	 * @param screen
	 *            the screen to switch to.
	 */
	public final void replace(final Displayable screen) {
		// we don't want alerts on the history stack, so ignore the request to show a new alert
		// while one is displayed
		if (!Alert.class.isAssignableFrom(screen.getClass())
				|| !Alert.class.isAssignableFrom(this.display.getCurrent().getClass())) {
			// Nothing is pushed, so goBack will not return to the screen being replaced.
			this.display.setCurrent(screen);
		}
	}

	/**
	 * Moves backwards in the screen history, if there is anywhere to move back
	 * to.
	 * 
	 * @return <b>false</b> if the previous screen was displayed.<br>
	 *         <b>true</b> if there were no previous screens to view.
	 */
	public final boolean goBack() {// pop last screen from stack and show it
		// The top entry is shown with setCurrent rather than show, so the screen being left is not
		// pushed again.
		if (this.history.size() > 0) {
			// set current screen to last screen
			this.display.setCurrent((Displayable) this.history.peek());
			this.history.pop();// already on history top, pop it and use next
								// one when go back
			return false;
		}
		return true;
	}

	/**
	 * Moves back by the given number of screens: count - 1 entries are dropped from the history,
	 * then the next one is shown as goBack does.
	 */
	public final boolean goBackBy(final int count) {
		int c = 0;
		while (c < count - 1) {
			// Popping an empty Stack throws EmptyStackException, hence the size check.
			if (this.history.size() > 0) {
				this.history.pop();
			}
			c++;
		}
		return goBack();
	}

	/**
	 * Clears the navigation history.
	 */
	public final void clear() {
		this.history.removeAllElements();
	}

	/**
	 * Truncates the history after the first screen of the given class and
	 * shows the screen on top of the history.
	 * 
	 * @param clazz
	 *            the class of the screen to return to.
	 */
	public final void popTo(final Class clazz) {
		truncateTo(clazz);
		// If no entry matched, the full history is kept and its last entry is shown. The screen
		// shown leaves the history, as with goBack, so going back from it does not return to it.
		goBack();
	}

	/**
	 * Returns to the main screen when a screen can't go on.
	 */
	public final void handleError() {
		popTo(TripPlannerForm.class);
	}

	/**
	 * Truncates the history stack after the first screen of the given class.
	 * 
	 * @param clazz
	 *            the class of the screen to keep as the last entry.
	 */
	public final void truncateTo(final Class clazz) {
		// Copies from the oldest entry (index 0) up to and including the first exact class match.
		// Subclasses do not match because class names are compared. Example: [A, B, C, B, D]
		// truncated to B gives [A, B]. No match copies everything.
		final Stack newStack = new Stack();
		final int size = this.history.size();
		for (int i = 0; i < size; i++) {
			final Object screen = this.history.elementAt(i);
			newStack.push(screen);
			if (screen.getClass().getName().equals(clazz.getName())) {
				break;
			}
		}
		this.history = newStack;
	}

	/**
	 * Returns the first screen in the history of a particular class.
	 * 
	 * @param type
	 *            the class of the screen to find.
	 * @return the screen, or null if none is found.
	 */
	public final Object findInHistory(final Class type) {
		final int size = this.history.size();
		Object screen;
		// Scans from the oldest entry, so the earliest pushed match is returned.
		for (int i = 0; i < size; i++) {
			screen = this.history.elementAt(i);
			if (screen.getClass().getName().equals(type.getName())) {
				return screen;
			}
		}
		return null;
	}

	/**
	 * Return the current screen.
	 * 
	 * @return a screen.
	 */
	public final Displayable getCurrent() {
		return this.display.getCurrent();
	}

	/**
	 * Returns the native highlight color.
	 * 
	 * @return the native highlight color as an RGB value.
	 */
	public final int getHighlightColor() {
		// The colour is 0x00RRGGBB.
		return this.display.getColor(Display.COLOR_HIGHLIGHTED_BACKGROUND);
	}

	/**
	 * Returns this navigator's {@link Display}.
	 * 
	 * @return this navigator's Display.
	 */
	public final Display getDisplay() {
		return this.display;
	}

	/**
	 * Pushes the given screen on the history unless it is null, an alert or
	 * already on top. A screen of the same class on top is replaced.
	 * 
	 * @param current
	 *            the screen being left.
	 */
	private void pushIfChanged(final Displayable current) {
		// Null screens, alerts and the instance already on top are never pushed.
		boolean match = false;

		if (current == null) {
			match = false;
		} else if (Alert.class.isAssignableFrom(current.getClass())) {
			match = false;
		} else if (this.history.size() > 0 && this.history.peek() == current) {
			match = false;
		} else {
			match = true;
		}

		if (match) {
			boolean same = false;
			// A different instance of the same class on top is replaced. Example: [List, FormX]
			// leaving a new FormX gives [List, FormX'].
			if (this.history.size() > 0
					&& this.history.peek().getClass().getName()
							.equals(current.getClass().getName())) {
				same = true;
			}

			if (same) {
				history.pop();
			}
			history.push(current);
		}
	}

}
