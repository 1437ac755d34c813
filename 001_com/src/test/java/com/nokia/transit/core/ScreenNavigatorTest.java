package com.nokia.transit.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The screen history on the emulator's display: back, back by a count, and back to the first
 * screen of a class (the history truncated after it). Four screens are opened in turn: a (a Form),
 * b (a List), c (a TextBox) and d (a Form).
 */
@RunWith(InEmulator.class)
public class ScreenNavigatorTest {

	private Display display;

	private ScreenNavigator navigator;

	private final Displayable a = new Form("a");

	private final Displayable b = new List("b", List.IMPLICIT);

	private final Displayable c = new TextBox("c", "", 10, TextField.ANY);

	private final Displayable d = new Form("d");

	@Test
	public void backShowsTheScreensBeforeInTurnUntilNoneIsLeft() throws Exception {
		openAll();
		assertFalse(navigator.goBack());
		assertShown(c);
		assertFalse(navigator.goBack());
		assertShown(b);
		assertFalse(navigator.goBack());
		assertShown(a);
		assertTrue(navigator.goBack());
		assertShown(a);
	}

	@Test
	public void backByACountSkipsTheScreensBetween() throws Exception {
		openAll();
		assertFalse(navigator.goBackBy(2));
		assertShown(b);
		assertFalse(navigator.goBack());
		assertShown(a);

		openAll();
		navigator.goBackBy(3);
		assertShown(a);
	}

	@Test
	public void backToAClassDropsTheScreensAfterItsFirst() throws Exception {
		openAll();
		navigator.popTo(List.class);
		assertShown(b);
		assertFalse(navigator.goBack());
		assertShown(a);
		assertTrue(navigator.goBack());

		// the first screen of the class counts: back from d to a Form is back to a
		openAll();
		navigator.truncateTo(Form.class);
		assertSame(a, navigator.findInHistory(Form.class));
		assertFalse(navigator.goBack());
		assertShown(a);
		assertTrue(navigator.goBack());
	}

	/** Shows a, b, c and d, the history starting at a. */
	private void openAll() throws InterruptedException {
		if (navigator == null) {
			// made here, in the MIDlet's class loader (see InEmulator)
			display = Display.getDisplay(TransitApp.getMIDlet());
			navigator = new ScreenNavigator(display);
		}
		navigator.show(a);
		settle();
		navigator.clear();
		Displayable[] next = {b, c, d};
		for (int i = 0; i < next.length; i++) {
			navigator.show(next[i]);
			settle();
		}
		assertShown(d);
	}

	private void assertShown(Displayable screen) throws InterruptedException {
		settle();
		assertSame(screen, display.getCurrent());
	}

	/** Waits until the display has shown the screens asked for (it does so on its event thread). */
	private void settle() throws InterruptedException {
		final Object done = new Object();
		synchronized (done) {
			display.callSerially(new Runnable() {
				public void run() {
					synchronized (done) {
						done.notifyAll();
					}
				}
			});
			done.wait(5000);
		}
	}
}
