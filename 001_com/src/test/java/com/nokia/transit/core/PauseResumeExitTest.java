package com.nokia.transit.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.util.List;

import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Test;

import com.nokia.transit.testing.Backend;
import com.nokia.transit.testing.Emulator;
import com.nokia.transit.tripdetails.SearchScreen;
import com.nokia.transit.tripdetails.TripPlannerForm;

/**
 * In the emulator: pausing reports the close of the session, resuming goes on where the user
 * was (no second start), and Back on the planner leaves the app.
 */
public class PauseResumeExitTest {

	private Emulator emulator;

	@After
	public void stop() {
		if (emulator != null) {
			emulator.stop();
		}
	}

	@Test
	public void pauseResumeThenBackOnThePlannerLeaves() {
		emulator = FirstStartTest.start();
		tap(120, 258);
		tap(120, 152);
		Displayable planner = emulator.getCurrent();
		assertEquals(TripPlannerForm.class.getName(), planner.getClass().getName());

		int uploads = Backend.start().getUploads().size();
		emulator.pause();
		assertTrue("no CloseApplication sent on pause", uploaded("CloseApplication", uploads));

		emulator.resume();
		assertSame(planner, emulator.getCurrent());
		tap(60, 57);
		assertEquals(SearchScreen.class.getName(), emulator.getCurrentClassName());
		emulator.pressKey(KeyEvent.VK_F1);
		assertSame(planner, emulator.getCurrent());

		emulator.pressKey(KeyEvent.VK_F1);
		assertTrue(emulator.isDestroyed());
	}

	/** Waits up to 5 s for an analytics upload after the first n that holds the event. */
	private static boolean uploaded(String event, int n) {
		for (int i = 0; i < 50; i++) {
			List<String> uploads = Backend.start().getUploads();
			for (int j = n; j < uploads.size(); j++) {
				if (uploads.get(j).contains("\"" + event + "\"")) {
					return true;
				}
			}
			sleep(100);
		}
		return false;
	}

	private void tap(int x, int y) {
		emulator.tap(x, y);
		emulator.waitFor(FirstStartTest.SETTLE);
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
