/*
 * Drives the app through one PhoneUser that is started once for the class, accepts the terms, and
 * goes back to the planner before each test. The first test searches for a place, opens a nearby
 * station's departures and map, enters and leaves the nearby map, then picks a destination and
 * checks the journey planned from that station. The second test runs ShowUnservedStation inside
 * the app instead of a typed search. It then checks that the departures screen reports none and
 * still has a map.
 */
package com.nokia.transit.tripdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.nokia.transit.core.TransitApp;
import com.nokia.transit.location.PhoneUser;
import com.nokia.transit.model.Place;
import com.nokia.transit.model.Transfer;
import com.nokia.transit.model2.StepList;

/**
 * Nearby stations: the stations near a place searched for, a station's departures with its
 * map, the nearby map behind it and a journey from the station; and a station with no departures.
 */
public class NearbyStationsTest {

	/**
	 * Static and shared by every test, because the BeforeClass and AfterClass methods that start
	 * and stop it are static.
	 */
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
		// Going back here before each test gives every test the same first screen, whichever test
		// ran before it.
		user.backToPlanner();
	}

	@Test
	public void stationsNearAPlaceTheirDeparturesMapAndAJourneyFromThere() {
		user.tap("Find stations near a place");
		user.waitFor("SearchScreen");
		user.search("cedar");
		user.tap("Cedar Court Offices");
		user.waitFor("TripPlannerForm");
		assertTrue(PhoneUser.text(user.items().get(0)).contains("Cedar Court Offices"));
		assertTrue(PhoneUser.text(user.waitUntilShown("Central Station")).contains("224"));

		user.tap("Central Station");
		user.waitFor("DeparturesScreen");
		user.waitUntilShown("Central Station");
		assertNotNull("no departures", user.item("TripDetailsPanel"));
		Object map = user.item("MapView");
		// Polls up to 50 times at 100 ms, about 5 s, until the map's image field is set; if it
		// never is, the loop simply ends and the pixel check below decides.
		for (int i = 0; i < 50 && PhoneUser.field(map, "mapImage") == null; i++) {
			user.emulator.waitFor(100);
		}
		// The sampled pixel at x 5, mapTop + 5 lies inside the map, 5 px in from its top left
		// corner; masking with 0xffffff drops the alpha byte so only RGB is compared.
		int mapTop = ((Integer) PhoneUser.call(map, "getY")).intValue();
		// The stand-in's map image: land colour.
		assertEquals(0xf2efe9, user.emulator.screenshot().getRGB(5, mapTop + 5) & 0xffffff);

		user.tap(map);
		user.waitFor("NearbyMapScreen");
		user.back();
		user.waitFor("DeparturesScreen");

		// The place picked after this command becomes the destination, with the station as origin,
		// as the request checks below show.
		user.command(Command.SCREEN);
		user.waitFor("SearchScreen");
		user.search("market");
		user.tap("Market Square");
		user.waitFor("DepartureCanvas");
		Object journeys = PhoneUser.field(user.emulator.getCurrent(), "departures");
		// Each name is a getter called in turn on the previous result; the origin is matched with
		// startsWith because its name may go on after the station's name.
		assertTrue(((String) PhoneUser.call(journeys, "getRequest", "getOrigin", "getStartName")).startsWith("Central Station"));
		assertEquals("Market Square", PhoneUser.call(journeys, "getRequest", "getDestination", "getStartName"));
		assertTrue(((Integer) PhoneUser.call(journeys, "getLegCount")).intValue() > 0);
	}

	@Test
	public void aStationWithoutDeparturesSaysSo() throws Exception {
		user.tap("Find stations near a place");
		user.waitFor("SearchScreen");
		// Replaces the typed search: the helper shows the planner's station list directly.
		user.inApp(ShowUnservedStation.class);
		user.tap("Nowhere Halt");
		user.waitFor("DeparturesScreen");
		user.waitUntilShown("No departures found");
		assertNull(user.item("TripDetailsPanel"));
		assertNotNull(user.item("MapView"));
	}

	/**
	 * In the app, as the nearby search shows its result: the stations near a place, one of them a
	 * stop that no line serves.
	 */
	public static final class ShowUnservedStation implements Callable<Object> {

		public Object call() {
			Transfer place = new Transfer();
			place.setStartName("Nowhere");
			Place station = new Place();
			station.setCode("9999");
			station.setName("Nowhere Halt");
			station.setLatitude(47.64483);
			station.setLongitude(-122.141197);
			StepList stations = new StepList();
			stations.addStation(station);
			TransitApp.getScreenManager().show(new TripPlannerForm(place, stations));
			return null;
		}
	}
}
