package com.nokia.transit.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import com.nokia.transit.testing.Backend;
import com.nokia.transit.testing.Emulator;
import com.nokia.transit.tripdetails.TripPlannerForm;
import com.nokia.transit.tripdetails.WelcomeScreen;

/**
 * The first start, in the emulator: the welcome page with its three legal links, Accept, the
 * thanks page and Back from it, Continue to the planner, no welcome on the next start (the record
 * stores kept over a restart), and Exit on the welcome page.
 */
public class FirstStartTest {

	/** Between taps: a list screen takes no input for 450 ms after an item's event. */
	public static final long SETTLE = 500;

	private Emulator emulator;

	@After
	public void stop() {
		if (emulator != null) {
			emulator.stop();
		}
	}

	@Test
	public void welcomeLinksAcceptContinueThenNoWelcomeOnTheNextStart() {
		emulator = start();
		assertEquals(WelcomeScreen.class.getName(), emulator.getCurrentClassName());
		tap(40, 156);
		tap(40, 185);
		tap(60, 214);
		assertEquals(Arrays.asList("http://legal.example/terms/service", "http://legal.example/privacy/apps",
				"http://legal.example/privacy/policy"), emulator.getPlatformRequests());

		tap(120, 258);
		emulator.pressKey(KeyEvent.VK_F1);
		// back on the first page: its first link again
		tap(40, 156);
		assertEquals(4, emulator.getPlatformRequests().size());
		tap(120, 258);
		tap(120, 152);
		assertEquals(TripPlannerForm.class.getName(), emulator.getCurrentClassName());

		emulator = emulator.restart();
		assertEquals(TripPlannerForm.class.getName(), emulator.getCurrentClassName());
	}

	@Test
	public void exitOnTheWelcomePageLeavesTheApp() {
		emulator = start();
		assertEquals(WelcomeScreen.class.getName(), emulator.getCurrentClassName());
		emulator.pressKey(KeyEvent.VK_F1);
		assertTrue(emulator.isDestroyed());
	}

	/** Starts the MIDlet with its JAD's name and version on the stand-in server. */
	public static Emulator start() {
		Backend.start();
		Map<String, String> jad = new HashMap<String, String>();
		jad.put("MIDlet-Name", "Transit");
		jad.put("MIDlet-Version", "1.0.0");
		jad.put("MIDlet-Vendor", "Vendor");
		return Emulator.start(NokiaTransitMIDlet.class.getName(), jad);
	}

	private void tap(int x, int y) {
		emulator.tap(x, y);
		emulator.waitFor(SETTLE);
	}
}
