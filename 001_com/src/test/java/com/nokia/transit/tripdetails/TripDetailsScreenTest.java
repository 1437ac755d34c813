package com.nokia.transit.tripdetails;

import static com.nokia.transit.tripdetails.Screens.MONDAY_8AM;
import static com.nokia.transit.tripdetails.Screens.commands;
import static com.nokia.transit.tripdetails.Screens.emulator;
import static com.nokia.transit.tripdetails.Screens.findRoute;
import static com.nokia.transit.tripdetails.Screens.inApp;
import static com.nokia.transit.tripdetails.Screens.menu;
import static com.nokia.transit.tripdetails.Screens.onEventThread;
import static com.nokia.transit.tripdetails.Screens.softKey;
import static com.nokia.transit.tripdetails.Screens.waitForScreen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.nokia.map.MapViewport;
import com.nokia.map.ScreenPoint;
import com.nokia.maps.service.GeoPoint;
import com.nokia.transit.core.TransitApp;
import com.nokia.transit.model.Itinerary;
import com.nokia.transit.model.Journey;
import com.nokia.transit.model.Segment;
import com.nokia.transit.model.Stage;
import com.nokia.transit.model2.RouteRequest;
import com.nokia.transit.ui.widget.TitleBar;
import com.nokia.transit.ui.widget.TripDetailsItem;
import com.nokia.transit.ui.widget.TripDetailsView;
import com.nokia.transit.ui.widget.Widget;

/**
 * The details of a chosen journey: opened from the journeys found (or from a saved journey),
 * a summary and one view per stage, the operators' links, the commands, and the map of a stage.
 */
public class TripDetailsScreenTest {

	@BeforeClass
	public static void start() {
		Screens.start();
	}

	@AfterClass
	public static void stop() {
		Screens.stop();
	}

	/** A journey found, opened: its stages, the operator's link, a stage's map, the commands. */
	@Test
	public void detailsOfAJourneyFound() throws Exception {
		inApp(Screens.ShowPlanner.class, Long.valueOf(MONDAY_8AM));
		findRoute();
		// The first journey's row.
		emulator.tap(120, 170);
		waitForScreen(TripDetailsScreen.class);
		Map<String, Object> details = details();
		assertEquals("the first journey", 0, details.get("journey"));
		assertEquals("summary first", Boolean.TRUE, details.get("summary"));
		int[] stages = (int[]) details.get("stages");
		assertTrue("a walk and two rides at least", stages.length >= 3);
		boolean[] origins = new boolean[stages.length], destinations = new boolean[stages.length];
		for (int i = 0; i < stages.length; i++) {
			assertEquals("view " + i, i, stages[i]);
		}
		origins[0] = true;
		destinations[stages.length - 1] = true;
		assertEquals(Arrays.toString(origins), details.get("origins"));
		assertEquals(Arrays.toString(destinations), details.get("destinations"));
		assertEquals(Arrays.asList("Lakeside Transit"), details.get("operators"));
		List<String> commands = commands();
		assertTrue(commands.toString(), commands.containsAll(Arrays.asList("Favourite", "New route", "")));
		assertTrue(commands.toString(), !commands.contains("Update"));

		// Scrolled to the end, the operator's row opens its web site.
		emulator.drag(120, 280, 120, 40, 10, 500);
		emulator.drag(120, 280, 120, 40, 10, 500);
		emulator.waitFor(1000);
		int[] operatorRow = (int[]) details().get("operatorRow");
		assertTrue("operator row on screen", operatorRow[0] > 0 && operatorRow[0] + operatorRow[1] <= 320);
		assertEquals("http://www.lakeside-transit.example/", platformRequest(120, operatorRow[0] + operatorRow[1] / 2));

		// A stage tapped opens its own map, and Back returns to the details, where another can be.
		for (int stage = stages.length - 1; stage >= stages.length - 2; stage--) {
			emulator.tap(120, ((int[]) details().get("rows"))[stage]);
			waitForScreen(TripDetailsMap.class);
			assertEquals(stage, inApp(MapStage.class, null));
			softKey("");
			waitForScreen(TripDetailsScreen.class);
		}

		// New route: an empty planner, with nothing to go back to.
		menu("New route");
		waitForScreen(TripPlannerForm.class);
		long[] planner = (long[]) inApp(Screens.Planner.class, null);
		assertEquals("no start", 0, planner[2]);
		assertEquals("no history", 0, planner[3]);
	}

	/** A saved journey offers Update alone, which searches the same ends again from now. */
	@Test
	public void savedJourneyIsUpdatedFromNow() throws Exception {
		inApp(ShowSaved.class, null);
		waitForScreen(TripDetailsScreen.class);
		List<String> commands = commands();
		assertTrue(commands.toString(), commands.contains("Update"));
		assertTrue(commands.toString(), !commands.contains("Favourite") && !commands.contains("New route"));
		long now = System.currentTimeMillis();
		softKey("Update");
		waitForScreen(Alert.class);
		softKey("Yes");
		waitForScreen(DepartureCanvas.class);
		double[] request = (double[]) inApp(LastRequest.class, null);
		assertArrayEquals("ends", new double[] {47.645280, -122.171899, 47.656521, -122.138527}, Arrays.copyOf(request, 4), 1e-6);
		assertEquals("time", now, request[4], 5000);
	}

	/**
	 * A stage with a single shape point shows it in the middle of its map; one with none is drawn
	 * as a straight line between its stops.
	 */
	@Test
	public void stageWithOnePointOrNoneOpensItsMap() throws Exception {
		inApp(Screens.ShowPlanner.class, Long.valueOf(MONDAY_8AM));
		findRoute();
		for (int points = 1; points >= 0; points--) {
			double[] stage = (double[]) inApp(ShowStage.class, Integer.valueOf(points));
			assertTrue("the journeys found gave the ride its line's colour", stage[2] > 0);
			waitForScreen(TripDetailsScreen.class);
			Map<String, Object> details = details();
			// The only stage is the journey's start and end.
			assertEquals("[true]", details.get("origins"));
			assertEquals("[true]", details.get("destinations"));
			emulator.tap(120, ((int[]) details.get("rows"))[0]);
			waitForScreen(TripDetailsMap.class);
			emulator.waitFor(500);
			double[] map = (double[]) inApp(MapView.class, null);
			if (points == 1) {
				assertEquals("centre latitude", stage[0], map[0], 1e-6);
				assertEquals("centre longitude", stage[1], map[1], 1e-6);
			} else {
				// Off the middle (where the cursor is) along the line from start to end.
				double length = Math.hypot(map[4] - map[2], map[5] - map[3]);
				int x = (int) (120 + 30 * (map[4] - map[2]) / length), y = (int) (160 + 30 * (map[5] - map[3]) / length);
				assertTrue("line at " + x + "," + y, near(emulator.screenshot(), x, y, (int) stage[2]));
			}
			softKey("");
			waitForScreen(TripDetailsScreen.class);
		}
	}

	private static boolean near(BufferedImage screen, int x, int y, int colour) {
		for (int dy = -2; dy <= 2; dy++) {
			for (int dx = -2; dx <= 2; dx++) {
				if ((screen.getRGB(x + dx, y + dy) & 0xffffff) == (colour & 0xffffff)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Taps the point and returns the URL the app asked the phone to open there. */
	private static String platformRequest(int x, int y) {
		final ByteArrayOutputStream seen = new ByteArrayOutputStream();
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				out.write(b);
				seen.write(b);
			}
		}, true));
		String prefix = "[emulator] platformRequest ";
		try {
			emulator.tap(x, y);
			// A tapped item acts a moment later, and takes input again a moment after that.
			for (int i = 0; i < 20 && seen.toString().indexOf(prefix) < 0; i++) {
				emulator.waitFor(100);
			}
			emulator.waitFor(300);
		} finally {
			System.setOut(out);
		}
		String text = seen.toString();
		int at = text.indexOf(prefix);
		return at < 0 ? null : text.substring(at + prefix.length()).split("\\s")[0];
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> details() throws Exception {
		emulator.screenshot();
		return (Map<String, Object>) inApp(Details.class, null);
	}

	/**
	 * In the app: of the trip details shown, which journey of the last search it shows, the stage
	 * of each stage view, their start and end flags and where to tap them, the operators, and the
	 * first operator row's top and height.
	 */
	public static final class Details implements Callable<Object> {
		public Details(Object unused) {
		}

		public Object call() {
			TripDetailsScreen screen = (TripDetailsScreen) TransitApp.getScreenManager().getCurrent();
			Map<String, Object> found = new HashMap<String, Object>();
			Vector views = new Vector();
			Vector operators = new Vector();
			for (int i = 0; i < screen.getItemCount(); i++) {
				Widget item = (Widget) screen.getItems().elementAt(i);
				if (item instanceof TripDetailsView) {
					views.addElement(item);
				} else if (item instanceof TitleBar) {
					if (operators.isEmpty()) {
						found.put("operatorRow", new int[] {item.getY(), item.getHeight()});
					}
					operators.addElement(titleOf((TitleBar) item));
				}
			}
			found.put("summary", Boolean.valueOf(screen.getItems().elementAt(0) instanceof TripDetailsItem));
			for (int i = 0; i < TransitApp.getLastResult().getLegCount(); i++) {
				if (TransitApp.getLastResult().getLeg(i) == screen.trip) {
					found.put("journey", Integer.valueOf(i));
				}
			}
			int[] stages = new int[views.size()];
			int[] rows = new int[views.size()];
			boolean[] origins = new boolean[views.size()];
			boolean[] destinations = new boolean[views.size()];
			for (int i = 0; i < views.size(); i++) {
				TripDetailsView view = (TripDetailsView) views.elementAt(i);
				for (int k = 0; k < screen.trip.getStageCount(); k++) {
					if (screen.trip.getStage(k) == view.getStage()) {
						stages[i] = k;
					}
				}
				// The middle of the part of the view on screen.
				rows[i] = (Math.max(view.getY(), 0) + Math.min(view.getY() + view.getHeight(), 300)) / 2;
				origins[i] = view.isShowOrigin();
				destinations[i] = view.isShowDestination();
			}
			found.put("stages", stages);
			found.put("rows", rows);
			found.put("origins", Arrays.toString(origins));
			found.put("destinations", Arrays.toString(destinations));
			found.put("operators", new java.util.ArrayList<Object>(operators));
			return found;
		}

		private static String titleOf(TitleBar bar) {
			try {
				Field title = TitleBar.class.getDeclaredField("title");
				title.setAccessible(true);
				return (String) title.get(bar);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** In the app: the index, in its journey, of the stage of the leg map shown. */
	public static final class MapStage implements Callable<Object> {
		public MapStage(Object unused) {
		}

		public Object call() throws Exception {
			TripDetailsMap map = (TripDetailsMap) TransitApp.getScreenManager().getCurrent();
			Field journey = TripDetailsMap.class.getDeclaredField("stage");
			journey.setAccessible(true);
			Itinerary trip = TransitApp.getLastResult().getLeg(0);
			for (int i = 0; i < trip.getStageCount(); i++) {
				if (trip.getStage(i) == journey.get(map)) {
					return Integer.valueOf(i);
				}
			}
			return Integer.valueOf(-1);
		}
	}

	/**
	 * In the app: the first journey from Oak Avenue to Hillcrest at 8:00, opened as a saved journey
	 * is opened from the favourite journeys.
	 */
	public static final class ShowSaved implements Callable<Object> {
		public ShowSaved(Object unused) {
		}

		public Object call() throws Exception {
			final RouteRequest request = new RouteRequest();
			request.setOrigin(Screens.ShowPlanner.place("Oak Avenue", 47.645280, -122.171899));
			request.setDestination(Screens.ShowPlanner.place("Hillcrest", 47.656521, -122.138527));
			request.setTime(new java.util.Date(MONDAY_8AM));
			TransitApp.search(request, false);
			onEventThread(new Runnable() {
				public void run() {
					TransitApp.getScreenManager().show(new TripDetailsScreen(TransitApp.getLastResult().getLeg(0), false));
				}
			});
			return null;
		}
	}

	/** In the app: the start and end (latitude, longitude) and the time of the last search's request. */
	public static final class LastRequest implements Callable<Object> {
		public LastRequest(Object unused) {
		}

		public Object call() {
			RouteRequest request = TransitApp.getLastResult().getRequest();
			return new double[] {request.getOrigin().getLatitude(), request.getOrigin().getLongitude(),
					request.getDestination().getLatitude(), request.getDestination().getLongitude(), request.getTime().getTime()};
		}
	}

	/**
	 * In the app: the first ride of the first journey found (coloured by the results screen),
	 * with only its first shape point or none, opened alone as a journey's details. Returns that
	 * point and the ride's colour.
	 */
	public static final class ShowStage implements Callable<Object> {
		private final int points;

		public ShowStage(Object points) {
			this.points = ((Integer) points).intValue();
		}

		public Object call() throws Exception {
			Itinerary found = TransitApp.getLastResult().getLeg(0);
			Stage ride = null;
			for (int i = 0; ride == null; i++) {
				if (found.getStage(i).getTimeRange() == null) {
					ride = found.getStage(i);
				}
			}
			Stage stage = new Stage();
			stage.setSegment(ride.getSegment());
			stage.setJourney(ride.getJourney());
			stage.setIndex(ride.getIndex());
			if (points == 1) {
				stage.addItem(ride.getItem(0));
			}
			final Itinerary journey = new Itinerary();
			journey.setSegment(ride.getSegment());
			journey.setJourney(ride.getJourney());
			journey.setNote("Oak Avenue");
			journey.setSummary("Hillcrest");
			journey.addStage(stage);
			onEventThread(new Runnable() {
				public void run() {
					TransitApp.getScreenManager().show(new TripDetailsScreen(journey, true));
				}
			});
			return new double[] {ride.getItem(0).getLatitude(), ride.getItem(0).getLongitude(), ride.getIndex()};
		}
	}

	/** In the app: the leg map's centre, and where its stage's start and end are on the screen. */
	public static final class MapView implements Callable<Object> {
		public MapView(Object unused) {
		}

		public Object call() throws Exception {
			TripDetailsMap map = (TripDetailsMap) TransitApp.getScreenManager().getCurrent();
			Field field = com.nokia.map.MapCanvas.class.getDeclaredField("mapView");
			field.setAccessible(true);
			MapViewport view = (MapViewport) field.get(map);
			Field journey = TripDetailsMap.class.getDeclaredField("stage");
			journey.setAccessible(true);
			Stage stage = (Stage) journey.get(map);
			Segment from = stage.getSegment();
			Journey to = stage.getJourney();
			ScreenPoint start = view.toScreen(from.getStation() != null
					? new GeoPoint(from.getStation().getLatitude(), from.getStation().getLongitude(), 0)
					: new GeoPoint(from.getPlace().getLatitude(), from.getPlace().getLongitude(), 0));
			ScreenPoint end = view.toScreen(to.getStation() != null
					? new GeoPoint(to.getStation().getLatitude(), to.getStation().getLongitude(), 0)
					: new GeoPoint(to.getPlace().getLatitude(), to.getPlace().getLongitude(), 0));
			GeoPoint centre = view.getCenter();
			return new double[] {centre.getLatitude(), centre.getLongitude(), start.getX(), start.getY(), end.getX(), end.getY()};
		}
	}
}
