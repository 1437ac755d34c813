package com.nokia.transit.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The current position: the phone's fix (the stand-in's setting) is reverse geocoded into a
 * place that the place searches offer; and the rules it rests on: no fix, and when a new fix is
 * looked up again.
 */
public class CurrentPositionTest {

	private static PhoneUser user;

	@BeforeClass
	public static void start() {
		user = PhoneUser.start(PhoneUser.HOME);
		user.acceptTerms();
	}

	@AfterClass
	public static void stop() {
		user.stop();
	}

	@Before
	public void atThePlanner() {
		PhoneUser.setPosition(PhoneUser.HOME);
		user.backToPlanner();
	}

	@Test
	public void thePositionIsOfferedAsAStart() {
		user.tap("Choose start");
		user.waitFor("SearchScreen");
		Object position = user.waitUntilShown("100 Cedar Court, Lakeside");
		assertTrue(PhoneUser.text(position), PhoneUser.text(position).contains("Accurate to 25 m"));
		user.tap("100 Cedar Court, Lakeside");
		user.waitFor("TripPlannerForm");
		user.waitUntilShown("From 100 Cedar Court, Lakeside");
	}

	@Test
	public void withoutAFixATapOnTheErrorLooksAgain() {
		user.tap("Find stations near a place");
		user.waitUntilShown("100 Cedar Court, Lakeside");
		// Known already, the place comes back at once: the row must still end up showing it.
		for (int i = 0; i < 3; i++) {
			user.back();
			PhoneUser.setPosition(null);
			user.tap("Find stations near a place");
			user.waitUntilShown("Position not available");
			PhoneUser.setPosition(PhoneUser.HOME);
			user.tap("Position not available");
			user.emulator.waitFor(500);
			Object position = user.waitUntilShown("100 Cedar Court, Lakeside");
			assertEquals(1, ((Integer) PhoneUser.call(position, "getState")).intValue());
			assertTrue((String) PhoneUser.field(position, "primaryText"), ((String) PhoneUser.field(position, "primaryText")).startsWith("100 Cedar Court, Lakeside"));
		}
	}

	@Test
	public void onlyAFixThatMovedFarIsLookedUpAgain() {
		user.tap("Choose destination");
		user.waitUntilShown("100 Cedar Court, Lakeside");
		user.back();
		user.console();
		// About 150 m away: the place found before still stands, without asking the server.
		PhoneUser.setPosition("47.6460,-122.1400,80");
		user.tap("Choose destination");
		user.waitUntilShown("100 Cedar Court, Lakeside");
		assertEquals(-1, user.console().indexOf("reversegeocode"));
		user.back();
		// About 1.2 km away, near the Sunrise Hotel.
		PhoneUser.setPosition("47.6560,-122.1372,30");
		user.tap("Choose destination");
		Object position = user.waitUntilShown("15 Hill Road, Lakeside");
		assertTrue(PhoneUser.text(position), PhoneUser.text(position).contains("Accurate to 30 m"));
	}
}
