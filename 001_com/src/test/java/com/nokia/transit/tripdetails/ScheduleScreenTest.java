package com.nokia.transit.tripdetails;

import static com.nokia.transit.tripdetails.Screens.emulator;
import static com.nokia.transit.tripdetails.Screens.findRoute;
import static com.nokia.transit.tripdetails.Screens.inApp;
import static com.nokia.transit.tripdetails.Screens.menu;
import static com.nokia.transit.tripdetails.Screens.press;
import static com.nokia.transit.tripdetails.Screens.softKey;
import static com.nokia.transit.tripdetails.Screens.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.nokia.transit.core.TransitApp;
import com.nokia.transit.model.Itinerary;
import com.nokia.transit.model2.Route;

/**
 * The time options: the planner's time row opens ScheduleScreen, whose choices go into the
 * planner's request and so into the next search.
 */
public class ScheduleScreenTest {

	private static final long MINUTE = 60000L;

	@BeforeClass
	public static void start() {
		Screens.start();
	}

	@AfterClass
	public static void stop() {
		Screens.stop();
	}

	/**
	 * Arrive at a date and time set in the field's editors (a year on, 8:00), saved: the search
	 * asks for journeys arriving by that time.
	 */
	@Test
	public void arriveByTimeChangesTheJourneysFound() throws Exception {
		inApp(Screens.ShowPlanner.class, null);
		openTimeOptions();
		chooseArriveAt();
		Calendar shown = Calendar.getInstance();
		shown.setTime(((DateField) ((Form) emulator.getCurrent()).get(1)).getDate());
		Calendar arrival = (Calendar) shown.clone();
		arrival.add(Calendar.YEAR, 1);
		arrival.set(Calendar.HOUR_OF_DAY, 8);
		arrival.set(Calendar.MINUTE, 0);
		arrival.set(Calendar.SECOND, 0);
		arrival.set(Calendar.MILLISECOND, 0);
		long arriveBy = arrival.getTimeInMillis();

		emulator.pressKey(KeyEvent.VK_DOWN); // the field's date
		emulator.pressKey(KeyEvent.VK_ENTER);
		press(KeyEvent.VK_RIGHT, 2); // day, month, year
		press(KeyEvent.VK_UP, 1);
		softKey("Save");
		press(KeyEvent.VK_DOWN, 2); // back on the form, from its first item to the field's time
		emulator.pressKey(KeyEvent.VK_ENTER);
		int hours = (8 - shown.get(Calendar.HOUR_OF_DAY) + 24) % 24;
		press(hours <= 12 ? KeyEvent.VK_UP : KeyEvent.VK_DOWN, Math.min(hours, 24 - hours));
		press(KeyEvent.VK_RIGHT, 1); // hours, minutes
		int minutes = shown.get(Calendar.MINUTE);
		press(minutes <= 30 ? KeyEvent.VK_DOWN : KeyEvent.VK_UP, Math.min(minutes, 60 - minutes));
		softKey("Save");
		softKey("Save");
		waitForScreen(TripPlannerForm.class);
		assertRequest(2, arriveBy, 0);

		findRoute();
		long[] journeys = (long[]) inApp(Journeys.class, null);
		int arriveLater = 0;
		long latest = 0;
		for (int i = 1; i < journeys.length; i += 2) {
			if (journeys[i] > arriveBy) {
				arriveLater++;
			} else {
				latest = Math.max(latest, journeys[i]);
			}
		}
		// Leaving at 8:00 would give journeys that leave from 8:00 on, all but one arriving later.
		assertTrue("journeys found", journeys.length >= 6);
		assertTrue("at most one journey arrives after 8:00", arriveLater <= 1);
		assertTrue("the last arrival by 8:00 is close to it", latest >= arriveBy - 15 * MINUTE);
	}

	/** Leave now, in 15 and in 30 minutes set the time from now, take the mode chosen, and go back. */
	@Test
	public void quickOptionsSetTheTimeFromNow() throws Exception {
		inApp(Screens.ShowPlanner.class, null);
		openTimeOptions();
		long now = System.currentTimeMillis();
		menu("In 15 minutes");
		waitForScreen(TripPlannerForm.class);
		assertRequest(1, now + 15 * MINUTE, 5000);

		openTimeOptions();
		chooseArriveAt();
		now = System.currentTimeMillis();
		menu("In 30 minutes");
		waitForScreen(TripPlannerForm.class);
		assertRequest(2, now + 30 * MINUTE, 5000);

		openTimeOptions();
		now = System.currentTimeMillis();
		menu("Leave now");
		waitForScreen(TripPlannerForm.class);
		assertRequest(2, now, 5000);
	}

	/** Save without a change keeps "leave now"; Back after a change asks to save: No keeps, Yes saves. */
	@Test
	public void backAfterAChangeAsksToSaveIt() throws Exception {
		inApp(Screens.ShowPlanner.class, null);
		openTimeOptions();
		softKey("Save");
		waitForScreen(TripPlannerForm.class);
		assertRequest(0, -1, 0);

		openTimeOptions();
		chooseArriveAt();
		menu("");
		waitForScreen(Alert.class);
		assertEquals("Save changes?", ((Alert) emulator.getCurrent()).getString());
		softKey("No");
		waitForScreen(TripPlannerForm.class);
		assertRequest(0, -1, 0);

		openTimeOptions();
		chooseArriveAt();
		long now = System.currentTimeMillis();
		menu("");
		waitForScreen(Alert.class);
		softKey("Yes");
		waitForScreen(TripPlannerForm.class);
		assertRequest(2, now, 5000);
	}

	private static void openTimeOptions() {
		waitForScreen(TripPlannerForm.class);
		// The planner lays its rows out as it paints them.
		emulator.screenshot();
		emulator.tap(60, 140);
		waitForScreen(ScheduleScreen.class);
	}

	/** The second choice of the form's first item. */
	private static void chooseArriveAt() {
		emulator.pressKey(KeyEvent.VK_DOWN);
		emulator.pressKey(KeyEvent.VK_ENTER);
		assertEquals(1, ((javax.microedition.lcdui.ChoiceGroup) ((Form) emulator.getCurrent()).get(0)).getSelectedIndex());
	}

	/** The planner's request has this mode and time (-1: none), give or take the margin. */
	private static void assertRequest(int mode, long time, long margin) throws Exception {
		long[] request = (long[]) inApp(Screens.Planner.class, null);
		assertEquals("mode", mode, request[0]);
		assertTrue("time " + new Date(request[1]) + ", not " + new Date(time), Math.abs(request[1] - time) <= margin);
	}

	/** In the app: departure and arrival of each journey of the last search. */
	public static final class Journeys implements Callable<Object> {
		public Journeys(Object unused) {
		}

		public Object call() {
			Route route = TransitApp.getLastResult();
			long[] times = new long[route.getLegCount() * 2];
			for (int i = 0; i < route.getLegCount(); i++) {
				Itinerary journey = route.getLeg(i);
				times[2 * i] = journey.getSegment().getDate().getTime();
				times[2 * i + 1] = journey.getJourney().getDate().getTime();
			}
			return times;
		}
	}
}
