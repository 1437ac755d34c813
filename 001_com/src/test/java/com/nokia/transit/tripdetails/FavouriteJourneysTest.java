/*
 * Drives saved journeys through the emulator, using one shared MyTripsUser. Each test first resets
 * the store, then plans a route through App's "plan" command instead of typing it. Some journeys
 * are saved by hand from a trip's details; others go straight into the database with "save". The
 * tests then open, update, rename and delete journeys from the My trips list. Each result is
 * checked twice: in the listing that await returns, and in the store's journey names, in their
 * order.
 */
package com.nokia.transit.tripdetails;

import static com.nokia.transit.tripdetails.MyTripsUser.LEFT;
import static com.nokia.transit.tripdetails.MyTripsUser.RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Favourite journeys, in the emulator: saved from a trip's details, listed, opened offline,
 * updated, renamed and deleted through My trips.
 */
public class FavouriteJourneysTest {

	/**
	 * Null when start failed; the class teardown checks for that.
	 */
	private static MyTripsUser user;

	@BeforeClass
	public static void start() {
		user = MyTripsUser.start();
	}

	@AfterClass
	public static void stop() {
		// start stops the emulator itself when it throws, so this runs only after a successful
		// start.
		if (user != null) {
			user.stop();
		}
	}

	/** My trips, its last trip, the details of the first result. */
	private static void openTripDetails() {
		// My trips shows the last trip only after a search, so a "plan" must come first; tapping
		// it reruns the search, and the row at 142 opens the first result's details.
		user.tap(60, 190);
		user.await("MyTripsScreen", "Blue Heron Cafe");
		user.tap(100, 95);
		user.await("DepartureCanvas", null);
		user.tap(120, 142);
		user.await("TripDetailsScreen", null);
	}

	@Test
	public void aJourneySavedUnderItsDateOpensFromTheListAndUpdates() {
		user.fresh();
		user.app("plan Blue Heron|Playground");
		openTripDetails();
		// RIGHT shows an InfoAlert, then the editor, which is saved as it is under its default
		// name.
		user.key(RIGHT);
		user.await("InfoAlert", null);
		user.key(RIGHT);
		String editor = user.await("FavoriteEditor", null);
		user.tap(120, 290);
		user.await("TripDetailsScreen", null);
		// "dated" formats the date of the newest saved journey's first stage, and that must be the
		// name the editor offered.
		String dated = user.app("dated");
		assertTrue(editor, editor.contains("InputField:" + dated + "\n"));
		assertEquals("journeys: " + dated + ", destinations: recent: Blue Heron Cafe>North Park Playground,", user.store());

		user.key(LEFT);
		user.await("DepartureCanvas", null);
		user.key(LEFT);
		user.await("MyTripsScreen", null);
		// The row at 232 on My trips opens the saved journeys.
		user.tap(60, 232);
		user.await("FavoriteJourneysScreen", "SavedTripItem:" + dated + "\n");
		user.tap(100, 100);
		user.await("TripDetailsScreen", null);
		// An opened journey asks before it searches again, and the new search must give the same
		// route.
		user.key(RIGHT);
		user.await("Alert", user.app("text S40_ALERT_UPDATE_JOURNEY_MESSAGE"));
		user.key(RIGHT);
		user.await("DepartureCanvas", null);
		assertEquals("Blue Heron Cafe>North Park Playground", user.app("last"));
		// Back from these departures leads to the planner, not to the journey list.
		user.key(LEFT);
		user.await("TripPlannerForm", null);
	}

	@Test
	public void aRenameKeepsTheJourneyInItsPlace() {
		user.fresh();
		user.app("plan Blue Heron|Playground");
		// Each "save" takes the next leg of the last result (count modulo legs), so A, B and C can
		// have different departure times.
		user.app("save A");
		user.app("save B");
		user.app("save C");
		String before = user.app("store");
		user.tap(60, 190);
		user.await("MyTripsScreen", null);
		user.tap(60, 232);
		user.await("FavoriteJourneysScreen", "SavedTripItem:A\n");
		// The long press at 225 falls on the second row, B, since the newest is listed first.
		user.longPress(100, 225);
		user.tap(100, 140);
		user.await("FavoriteEditor", "InputField:B\n");
		user.rename("Work");
		user.tap(120, 290);
		user.await("FavoriteJourneysScreen", "SavedTripItem:C\nSavedTripItem:Work\nSavedTripItem:A\n");
		// The raw store keeps the departure minutes, so the renamed journey must keep its time as
		// well as its place; matching " B@" touches only that name.
		assertEquals(before.replaceFirst(" B@", " Work@"), user.app("store"));
	}

	@Test
	public void deletingOneSomeOrAllKeepsTheRestInOrder() {
		user.fresh();
		user.app("plan Blue Heron|Playground");
		user.app("save A");
		user.app("save B");
		user.app("save C");
		user.app("save D");
		user.tap(60, 190);
		user.await("MyTripsScreen", null);
		user.tap(60, 232);
		user.await("FavoriteJourneysScreen", "SavedTripItem:D\n");
		// The first row is D; deleting it leaves the list's title row first, then C.
		user.longPress(100, 100);
		user.toggle(100, 180);
		user.await("FavoriteJourneysScreen", "TextImageItem:" + user.app("text S40_FAVORITES_JOUNEYS") + "\nSavedTripItem:C\n");
		assertTrue(user.store().startsWith("journeys: C, B, A, "));

		user.key(RIGHT);
		// The delete button stays hidden until a row is marked.
		user.await("DeleteJourneysScreen", "GreenButton:" + user.app("text S40_DELETE") + " (hidden)");
		user.toggle(100, 100);
		user.tap(120, 290);
		user.await("FavoriteJourneysScreen", "SavedTripItem:B\nSavedTripItem:A\n");
		assertTrue(user.store().startsWith("journeys: B, A, "));

		user.key(RIGHT);
		user.await("DeleteJourneysScreen", null);
		user.key(RIGHT);
		user.await("Alert", user.app("text S40_ALERT_FAVORITES_DELETE_ALL_MESSAGE2"));
		user.key(RIGHT);
		user.await("FavoriteJourneysScreen", user.app("text S40_FAVORITEROUTES_NO_DATA"));
		// No name follows "journeys:", so no journey is left.
		assertTrue(user.store().startsWith("journeys: destinations:"));
	}

	@Test
	public void theEleventhJourneyIsRefusedWithTheNoSpaceAlert() {
		user.fresh();
		user.app("plan Blue Heron|Playground");
		// Ten journeys are saved directly to reach the limit, and the eleventh is then tried
		// through the screens.
		for (int i = 1; i <= 10; i++) {
			user.app("save Trip " + i);
		}
		String ten = user.app("store");
		openTripDetails();
		user.key(RIGHT);
		user.await("InfoAlert", null);
		user.key(RIGHT);
		user.await("FavoriteEditor", null);
		user.tap(120, 290);
		user.await("TitledAlert", user.app("text S40_ALERT_FAVORITES_OFFLINE_NOSPACE_MESSAGE"));
		user.key(RIGHT);
		user.await("TripDetailsScreen", null);
		// The store, departure minutes included, must be unchanged after the refusal.
		assertEquals(ten, user.app("store"));
	}
}
