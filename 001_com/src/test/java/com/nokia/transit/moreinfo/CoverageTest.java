package com.nokia.transit.moreinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.nokia.transit.location.PhoneUser;
import com.nokia.transit.model.Route;
import com.nokia.transit.tripdetails.ListCanvas;
import com.nokia.transit.ui.widget.TwoLineLabel;

/**
 * Coverage, as the welcome pages reach it: the current city with its operators, the nearby
 * cities, the city search and a city's details; and a position that no city covers. The app keeps
 * the coverage it found first until it is closed, so the second test opens it again.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CoverageTest {

	/** The menu rows of the coverage screens' title menu. */
	private static final int NEARBY = 158, SEARCH = 190;

	private static PhoneUser user;

	@BeforeClass
	public static void start() {
		user = PhoneUser.start(PhoneUser.HOME);
	}

	@AfterClass
	public static void stop() {
		user.stop();
	}

	@Before
	public void atHome() {
		PhoneUser.setPosition(PhoneUser.HOME);
	}

	@Test
	public void citiesCoveredFromTheWelcomePages() {
		openCoverage();
		user.waitUntilShown("Lakeside Transit, Bay Ferries");
		assertNotNull(user.find("Timetable routing"));
		user.waitUntilShown("Lakeside, WA");

		show(NEARBY, "NearbyScreen");
		user.tap("Northwood, Washington");
		user.waitFor("RouteDetailScreen");
		user.waitUntilShown("Northwood Buses");
		assertNotNull(user.find("Simple routing"));
		user.back();

		show(SEARCH, "SearchScreen");
		user.tap("Search for a city");
		user.search("west");
		user.tap("Westport, Washington");
		user.waitFor("RouteDetailScreen");
		user.waitUntilShown("Westport Transit, Bay Ferries");
	}

	@Test
	public void noCityCoversAPositionFarFromThemAll() {
		// Beside the one known place outside every covered city.
		PhoneUser.setPosition("44.401,-115.001,40");
		user.restart();
		openCoverage();
		user.waitUntilShown("No journey planning in this city");
		user.waitUntilShown("1 Summit Trail, Pine Hollow");
		show(NEARBY, "NearbyScreen");
		user.waitUntilShown("Public transport information is not available here");
	}

	@Test
	public void aCityWithoutOperatorsShowsItsRoutingAndOperatorsLabels() throws Exception {
		Class<?> c = Class.forName(WithoutOperators.class.getName(), true, user.emulator.getMIDletClassLoader());
		assertEquals("2 2", ((Callable<?>) c.newInstance()).call());
	}

	/**
	 * Runs in the MIDlet's class loader: a city found with no operator entries, in the current
	 * city screen and in a city's details; gives the labels each shows.
	 */
	public static final class WithoutOperators implements Callable<Object> {
		public Object call() {
			Route city = new Route();
			city.setName("Pine Hollow");
			CurrentCityScreen current = new CurrentCityScreen();
			CurrentCityScreen.applyRoute(current, city);
			return labels(current) + " " + labels(new RouteDetailScreen(city));
		}

		private static int labels(ListCanvas screen) {
			int count = 0;
			Vector items = screen.getItems();
			for (int i = 0; i < items.size(); i++) {
				if (items.elementAt(i) instanceof TwoLineLabel) {
					count++;
				}
			}
			return count;
		}
	}

	/** The coverage link of the welcome pages, or, once they are done, of About. */
	private static void openCoverage() {
		if (user.isShowing("TripPlannerForm")) {
			user.tap("About");
		} else if (user.find("Accept") != null) {
			user.tap("Accept");
		}
		user.tap("See where the service works");
		user.waitFor("CurrentCityScreen");
	}

	/** Opens the title's menu and picks the row. */
	private static void show(int row, String screen) {
		user.emulator.waitFor(300);
		user.emulator.tap(218, 20);
		for (int i = 0; i < 50 && !((Boolean) PhoneUser.call(user.emulator.getCurrent(), "isSwipeActive")).booleanValue(); i++) {
			user.emulator.waitFor(100);
		}
		user.emulator.waitFor(300);
		user.emulator.tap(60, row);
		user.waitFor(screen);
	}
}
