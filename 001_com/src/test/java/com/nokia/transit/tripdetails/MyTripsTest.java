/*
 * Covers the My trips screen, the search history, and what survives a restart, all through one
 * shared MyTripsUser. The history test plans two routes and reruns each, from the last trip and
 * from the history. It then clears the history and checks that the store is empty and the last
 * trip is gone too. The restart test fills all three lists, restarts the MIDlet on the kept record
 * store, and checks that they and the alert already seen come back.
 */
package com.nokia.transit.tripdetails;

import static com.nokia.transit.tripdetails.MyTripsUser.LEFT;
import static com.nokia.transit.tripdetails.MyTripsUser.RIGHT;
import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * My trips and its history, in the emulator; and the lists of My trips kept over a restart of
 * the MIDlet.
 */
public class MyTripsTest {

	private static MyTripsUser user;

	@BeforeClass
	public static void start() {
		user = MyTripsUser.start();
	}

	@AfterClass
	public static void stop() {
		if (user != null) {
			user.stop();
		}
	}

	@Test
	public void theLastTripAndARecentSearchRunAgainAndTheHistoryClears() {
		user.fresh();
		user.app("plan Blue Heron|Playground");
		// The second plan becomes the last trip and comes first in the history.
		user.app("plan Cedar|Mall");
		user.tap(60, 190);
		user.await("MyTripsScreen", "TripResultItem:Cedar Court Offices\n");
		user.tap(100, 95);
		user.await("DepartureCanvas", null);
		assertEquals("Cedar Court Offices>Eastgate Mall", user.app("last"));
		user.key(LEFT);
		user.await("MyTripsScreen", null);

		user.tap(60, 152);
		user.await("HistoryScreen", "TripResultItem:Cedar Court Offices\nTripResultItem:Blue Heron Cafe\n");
		// The row at 130 is the second history entry, the older Blue Heron search.
		user.tap(100, 130);
		user.await("DepartureCanvas", null);
		assertEquals("Blue Heron Cafe>North Park Playground", user.app("last"));
		user.key(LEFT);
		user.await("HistoryScreen", null);
		user.key(RIGHT);
		user.await("Alert", user.app("text S40_HISTORY_CLEAR_MESSAGE"));
		user.key(RIGHT);
		user.await("HistoryScreen", user.app("text S40_HISTORY_NO_DATA"));
		assertEquals("journeys: destinations: recent:", user.store());
		user.key(LEFT);
		// Clearing the history also removes the last trip from My trips.
		user.await("MyTripsScreen", user.app("text S40_MYTRIPS_LAST_TRIP_EMPTY_MESSAGE"));
	}

	@Test
	public void theListsAndTheRemindersOutliveARestart() {
		user.fresh();
		user.app("plan Blue Heron|Playground");
		user.app("save Home");
		user.app("destinations cedar|1");
		user.tap(60, 190);
		user.await("MyTripsScreen", null);
		user.tap(60, 195);
		user.await("FavouritesScreen", null);
		// With a destination saved, the bottom button first shows an InfoAlert, and LEFT closes it
		// without going on to the search.
		user.tap(120, 290);
		user.await("InfoAlert", null);
		user.key(LEFT);
		String before = user.store();

		// restart reopens the MIDlet on the same record store, so the store must read the same
		// afterwards.
		user.restart();
		user.await("TripPlannerForm", null);
		assertEquals(before, user.store());
		user.tap(60, 190);
		user.await("MyTripsScreen", "TripResultItem:Blue Heron Cafe\n");
		user.tap(60, 232);
		user.await("FavoriteJourneysScreen", "SavedTripItem:Home\n");
		user.key(LEFT);
		user.await("MyTripsScreen", null);
		user.tap(60, 195);
		user.await("FavouritesScreen", "PlaceItem:Cedar Court Offices\n");
		// The same button now goes straight to the search, so the alert already seen is remembered
		// across the restart.
		user.tap(120, 290);
		user.await("SearchScreen", null);
	}
}
