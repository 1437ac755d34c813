package com.nokia.transit.tripdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.function.Function;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

import com.nokia.transit.config.ResourceProperties;
import com.nokia.transit.core.FirstStartTest;
import com.nokia.transit.core.TransitApp;
import com.nokia.transit.license.AppConfig;
import com.nokia.transit.model.TransferList;
import com.nokia.transit.model2.Route;
import com.nokia.transit.model2.RouteRequest;
import com.nokia.transit.testing.Emulator;
import com.nokia.transit.ui.widget.PlaceItem;

/**
 * In the emulator against the stand-in server: From and To typed and picked from the places
 * and stations found, Find route, the results timeline, Swap locations and Back, and the message
 * when there is no connection; and the search's wait for the end of typing, and a flick on a screen
 * gone back to.
 */
public class PlanJourneyTest {

	private static Emulator emulator;

	/** Asks the app (see InApp). */
	private static Function<String, Object> app;

	@BeforeClass
	@SuppressWarnings("unchecked")
	public static void start() {
		emulator = FirstStartTest.start();
		try {
			app = (Function<String, Object>) Class.forName(InApp.class.getName(), true, emulator.getMIDletClassLoader())
					.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		tap(120, 258);
		tap(120, 152);
	}

	@AfterClass
	public static void stop() {
		if (emulator != null) {
			emulator.stop();
		}
	}

	@Test
	public void planAJourneySwapItAndGoBack() throws Exception {
		Displayable planner = awaitScreen(TripPlannerForm.class);
		tap(60, 57);
		awaitScreen(SearchScreen.class);
		emulator.type("Central");
		tapRow("Central Station");
		assertSame(planner, awaitScreen(TripPlannerForm.class));

		tap(60, 97);
		awaitScreen(SearchScreen.class);
		emulator.type("Park");
		awaitRows();
		// places and stations in one list, in the order the app's search merges and sorts them
		assertEquals(3, rows().size());
		assertEquals(app.apply("found Park"), rows());
		tapRow("North Park Playground");
		awaitScreen(TripPlannerForm.class);
		assertEquals("Central Station>North Park Playground", app.apply("planner"));

		findRoute();
		Displayable results = awaitScreen(DepartureCanvas.class);
		assertEquals("Central Station>North Park Playground", app.apply("results"));

		emulator.pressKey(KeyEvent.VK_F2);
		for (int i = 0; i < 50 && emulator.getCurrent() == results; i++) {
			emulator.waitFor(100);
		}
		assertNotSame(results, awaitScreen(DepartureCanvas.class));
		assertEquals("North Park Playground>Central Station", app.apply("results"));

		emulator.pressKey(KeyEvent.VK_F1);
		assertSame(planner, awaitScreen(TripPlannerForm.class));

		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		closed.close();
		Object server = app.apply("server server.publictransport http://127.0.0.1:" + closed.getLocalPort() + "/");
		final List<String> toasts = new Vector<String>();
		LoggerAppender toastWatch = new LoggerAppender() {
			public void append(LoggingEvent event) {
				if (event.getMessage() != null && event.getMessage().startsWith("[sx ")) {
					toasts.add(event.getMessage());
				}
			}
		};
		Logger.addAppender(toastWatch);
		try {
			findRoute();
			for (int i = 0; i < 50 && toasts.isEmpty(); i++) {
				emulator.waitFor(100);
			}
		} finally {
			Logger.removeAppender(toastWatch);
			app.apply("server server.publictransport " + server);
		}
		assertEquals(Arrays.asList("[sx notification-push-screen] " + app.apply("no connection")), toasts);
		assertSame(planner, awaitScreen(TripPlannerForm.class));
	}

	/**
	 * A row pressed blinks on one timer of the results, however often it is pressed; and a swap
	 * whose journeys come when the results are no longer shown takes its overlay away, so the
	 * planner takes taps again.
	 */
	@Test
	public void pressedRowsAndALateSwapLeaveNothingRunning() {
		awaitScreen(TripPlannerForm.class);
		tap(60, 57);
		awaitScreen(SearchScreen.class);
		emulator.type("Central");
		tapRow("Central Station");
		tap(60, 97);
		awaitScreen(SearchScreen.class);
		emulator.type("Park");
		tapRow("North Park Playground");
		findRoute();
		awaitScreen(DepartureCanvas.class);
		emulator.waitFor(FirstStartTest.SETTLE);

		int threads = Thread.getAllStackTraces().size();
		for (int i = 0; i < 5; i++) {
			// a long press highlights the row and opens nothing
			emulator.longPress(170, 240);
			emulator.waitFor(700);
		}
		assertTrue("threads left by 5 presses: " + (Thread.getAllStackTraces().size() - threads),
				Thread.getAllStackTraces().size() - threads <= 2);

		assertEquals(Boolean.FALSE, app.apply("swap elsewhere"));
		awaitScreen(TripPlannerForm.class);
		tap(60, 57);
		awaitScreen(SearchScreen.class);
		emulator.pressKey(KeyEvent.VK_F1);
		awaitScreen(TripPlannerForm.class);
	}

	@Test
	public void theSearchWaitsTwoSecondsAfterTheLastKeystroke() {
		awaitScreen(TripPlannerForm.class);
		tap(60, 97);
		awaitScreen(SearchScreen.class);
		emulator.type("Cen");
		emulator.waitFor(1200);
		assertEquals(0, rows().size());
		// the same text again: a search still due from the first typing would find it now
		emulator.pressKey(KeyEvent.VK_BACK_SPACE);
		emulator.type("n");
		emulator.waitFor(1000);
		assertEquals("searched before 2 s after the last key", 0, rows().size());
		awaitRows();
		emulator.pressKey(KeyEvent.VK_F1);
		awaitScreen(TripPlannerForm.class);
	}

	@Test
	public void aFlickScrollsTheScreenGoneBackTo() {
		awaitScreen(TripPlannerForm.class);
		tap(60, 57);
		awaitScreen(SearchScreen.class);
		emulator.pressKey(KeyEvent.VK_F1);
		awaitScreen(TripPlannerForm.class);
		emulator.drag(120, 200, 120, 160, 2, 20);
		emulator.waitFor(1000);
		try {
			// the flick carries the list on, past the 40 px dragged, to its end (52 px up)
			assertEquals(app.apply("scroll end"), app.apply("scroll"));
		} finally {
			emulator.drag(120, 100, 120, 250, 5, 300);
			emulator.waitFor(FirstStartTest.SETTLE);
		}
	}

	private static void tap(int x, int y) {
		emulator.tap(x, y);
		emulator.waitFor(FirstStartTest.SETTLE);
	}

	private static void findRoute() {
		// the planner lays its rows out as it paints them
		emulator.screenshot();
		tap(120, 290);
	}

	private static Displayable awaitScreen(Class<?> screen) {
		for (int i = 0; i < 100 && !screen.getName().equals(emulator.getCurrentClassName()); i++) {
			emulator.waitFor(100);
		}
		assertEquals(screen.getName(), emulator.getCurrentClassName());
		return emulator.getCurrent();
	}

	/** Waits up to 5 s for the places found. */
	private static void awaitRows() {
		for (int i = 0; i < 50 && rows().isEmpty(); i++) {
			emulator.waitFor(100);
		}
		assertTrue("nothing found", !rows().isEmpty());
	}

	@SuppressWarnings("unchecked")
	private static List<String> rows() {
		return (List<String>) app.apply("rows");
	}

	/** Taps the middle of the search screen's row of the place, once it is listed. */
	private static void tapRow(String name) {
		awaitRows();
		emulator.screenshot();
		Object y = app.apply("row " + name);
		if (y == null) {
			fail(name + " not listed: " + rows());
		}
		tap(120, ((Integer) y).intValue());
	}

	/**
	 * The app's side of the test, run in the MIDlet's class loader (its copy of this class sees the
	 * app's classes): answers questions about the screen shown and the app's state.
	 */
	public static final class InApp implements Function<String, Object> {

		public Object apply(String question) {
			Object current = TransitApp.getScreenManager().getCurrent();
			if (question.equals("rows") || question.startsWith("row ")) {
				List<String> names = new ArrayList<String>();
				Object[] items = ((ListCanvas) current).getItems().toArray();
				for (int i = 0; i < items.length; i++) {
					if (items[i] instanceof PlaceItem) {
						PlaceItem row = (PlaceItem) items[i];
						names.add(row.getRoute().getStartName());
						if (question.equals("row " + row.getRoute().getStartName())) {
							return Integer.valueOf(row.getY() + row.getHeight() / 2);
						}
					}
				}
				return question.equals("rows") ? names : null;
			} else if (question.startsWith("found ")) {
				List<String> names = new ArrayList<String>();
				try {
					TransferList found = TransitApp.findStops(question.substring(6));
					for (int i = 0; i < found.getTransferCount(); i++) {
						names.add(found.getTransfer(i).getStartName());
					}
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				return names;
			} else if (question.equals("planner")) {
				return journey(TripPlannerForm.getTripRequestOf((TripPlannerForm) current));
			} else if (question.equals("results")) {
				// the journey searched, and whether its rows run in time order
				Route found = TransitApp.getLastResult();
				boolean inOrder = found.getLegCount() > 1;
				for (int i = 1; i < found.getLegCount(); i++) {
					inOrder &= found.getLeg(i - 1).getSegment().getDate().getTime() <= found.getLeg(i).getSegment().getDate()
							.getTime();
				}
				return journey(found.getRequest()) + (inOrder ? "" : " (not several rows in time order)");
			} else if (question.startsWith("scroll")) {
				// the list's scroll offset, or the furthest it goes
				try {
					Field offset = ListCanvas.class.getDeclaredField(question.equals("scroll") ? "scrollOffset" : "minScrollOffset");
					offset.setAccessible(true);
					return offset.get(current);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			} else if (question.equals("swap elsewhere")) {
				// the results' swap, its journeys coming when the planner is shown again: is the
				// overlay still up?
				DepartureCanvas results = (DepartureCanvas) current;
				RouteRequest swapped = new RouteRequest();
				swapped.setOrigin(TransitApp.getLastResult().getRequest().getDestination());
				swapped.setDestination(TransitApp.getLastResult().getRequest().getOrigin());
				swapped.setTime(new Date());
				TransitApp.getScreenManager().goBack();
				new SwappedRouteSearchThread(results, results, new Command[0], results, swapped).run();
				return Boolean.valueOf(ListCanvas.isOverlayShown());
			} else if (question.equals("no connection")) {
				return TransitApp.getStrings().getString("S40_LOCATIONLIST_NETWORK_ERROR1") + " "
						+ TransitApp.getStrings().getString("S40_LOCATIONLIST_NETWORK_ERROR2");
			}
			// "server key url": points a server of the settings elsewhere, giving the old url
			String[] words = question.split(" ");
			try {
				Field config = AppConfig.class.getDeclaredField("config");
				config.setAccessible(true);
				Field values = ResourceProperties.class.getDeclaredField("values");
				values.setAccessible(true);
				return ((Hashtable) values.get(config.get(null))).put(words[1], words[2]);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		private static String journey(RouteRequest request) {
			return request.getOrigin().getStartName() + ">" + request.getDestination().getStartName();
		}
	}
}
