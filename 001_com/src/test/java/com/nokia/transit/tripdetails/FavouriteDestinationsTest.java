/*
 * Drives saved destinations through the emulator the way a person would, using one MyTripsUser
 * that every test shares. Each test starts with fresh(), which empties the record store and
 * returns to the planner, so no test relies on another having run first. Each step taps or presses
 * a key, then waits with await for the screen class and the rows it should list. After each
 * change, user.store() checks the saved destinations, by name and in order.
 */
package com.nokia.transit.tripdetails;

import static com.nokia.transit.tripdetails.MyTripsUser.RIGHT;
import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Favourite destinations, in the emulator: added from a search, listed, a journey planned to
 * one, renamed and deleted through My trips.
 */
public class FavouriteDestinationsTest {

	/**
	 * Set once by start; it stays null if MyTripsUser.start threw, and that method has already
	 * stopped the emulator in that case.
	 */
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

	/**
	 * Goes from the planner's My trips entry to its destinations row; returns the listing once it
	 * contains the given text.
	 */
	private static String openDestinations(String listing) {
		user.tap(60, 190);
		user.await("MyTripsScreen", null);
		user.tap(60, 195);
		return user.await("FavouritesScreen", listing);
	}

	@Test
	public void placesAddedFromASearchAreListedAndAJourneyIsPlannedToOne() {
		user.fresh();
		// With an empty store, the list shows only the no-data string, which is read from the
		// app's own resources.
		openDestinations(user.app("text S40_FAVORITEDESTINATIONS_NO_DATA"));
		// The bottom button on an empty list first shows an InfoAlert, and RIGHT passes it to the
		// search.
		user.tap(120, 290);
		user.await("InfoAlert", null);
		user.key(RIGHT);
		user.await("SearchScreen", null);
		user.type("park");
		user.await("SearchScreen", "PlaceItem:North Park\n");
		// The first result row opens the add screen with that place already marked; the toggle on
		// the second row adds North Park as well.
		user.tap(100, 80);
		user.await("AddFavouritesScreen", "PlaceItem:North Park Playground (selected)\n");
		user.toggle(100, 200);
		user.tap(120, 290);
		user.await("FavouritesScreen", "PlaceItem:North Park Playground\nPlaceItem:North Park\n");
		assertEquals("journeys: destinations: North Park Playground, North Park, recent:", user.store());

		// Tapping a saved destination opens a search for the origin, and the trip planned runs
		// from Cedar Court Offices to that destination.
		user.tap(100, 80);
		user.await("SearchScreen", null);
		user.type("cedar");
		user.await("SearchScreen", "PlaceItem:Cedar Court Offices\n");
		user.tap(100, 80);
		user.await("DepartureCanvas", null);
		assertEquals("Cedar Court Offices>North Park Playground", user.app("last"));
	}

	@Test
	public void aRenameKeepsTheDestinationInItsPlace() {
		user.fresh();
		// "lake|3" saves the first three places found, adding index 2 down to 0.
		user.app("destinations lake|3");
		openDestinations("PlaceItem:Sunrise Hotel\n");
		// A long press on the second row, then the menu entry, edits Blue Heron Cafe; the rename
		// must keep it second.
		user.longPress(100, 160);
		user.tap(100, 140);
		user.await("FavouriteEditScreen", "InputField:Blue Heron Cafe\n");
		user.rename("Lunch");
		user.tap(120, 290);
		user.await("FavouritesScreen", "PlaceItem:Cedar Court Offices\nPlaceItem:Lunch\nPlaceItem:Sunrise Hotel\n");
		assertEquals("journeys: destinations: Cedar Court Offices, Lunch, Sunrise Hotel, recent:", user.store());
	}

	@Test
	public void deletingOneSomeOrAllKeepsTheRestInOrder() {
		user.fresh();
		user.app("destinations lake|4");
		openDestinations("PlaceItem:Old Mill Bakery\n");
		user.longPress(100, 80);
		user.toggle(100, 180);
		assertEquals("journeys: destinations: Blue Heron Cafe, Sunrise Hotel, Old Mill Bakery, recent:", user.store());

		// RIGHT opens a multi-select delete; one row is marked and then deleted with the bottom
		// button.
		user.key(RIGHT);
		user.await("DeleteAllScreen", "PlaceItem:Blue Heron Cafe\n");
		user.toggle(100, 80);
		user.tap(120, 290);
		user.await("FavouritesScreen", "\nPlaceItem:Sunrise Hotel\nPlaceItem:Old Mill Bakery\nGreenButton");
		assertEquals("journeys: destinations: Sunrise Hotel, Old Mill Bakery, recent:", user.store());

		// With nothing marked, RIGHT asks to delete them all, and RIGHT again confirms.
		user.key(RIGHT);
		user.await("DeleteAllScreen", null);
		user.key(RIGHT);
		user.await("Alert", user.app("text S40_ALERT_FAVORITES_DELETE_ALL_MESSAGE"));
		user.key(RIGHT);
		user.await("FavouritesScreen", user.app("text S40_FAVORITEDESTINATIONS_NO_DATA"));
		assertEquals("journeys: destinations: recent:", user.store());
	}

	@Test
	public void tenDestinationsAtMost() {
		user.fresh();
		// Ten saved destinations fill the list, so the add button is hidden and a tap where it
		// would be changes nothing.
		user.app("destinations lake|10");
		openDestinations("GreenButton: (hidden)");
		user.toggle(120, 290);
		user.await("FavouritesScreen", null);

		// Deleting one leaves nine, and the add button shows again.
		user.longPress(100, 80);
		user.toggle(100, 180);
		user.await("FavouritesScreen", "GreenButton:\n");
		String nine = user.store();
		user.tap(120, 290);
		user.await("InfoAlert", null);
		user.key(RIGHT);
		user.await("SearchScreen", null);
		user.type("westport");
		user.await("SearchScreen", "PlaceItem:Westport Fish Market\n");
		user.tap(100, 80);
		user.await("AddFavouritesScreen", null);
		// With the first place already marked and this second one toggled, saving would take nine
		// to eleven, so the app refuses and the store stays at nine.
		user.toggle(100, 120);
		user.tap(120, 290);
		user.await("TitledAlert", user.app("text S40_ALERT_FAVORITES_ONLINE_NOSPACE_MESSAGE"));
		assertEquals(nine, user.store());
	}
}
