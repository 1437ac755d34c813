package com.nokia.transit.tripdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;

import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;

import com.nokia.transit.core.NokiaTransitMIDlet;
import com.nokia.transit.core.TransitApp;
import com.nokia.transit.model.Transfer;
import com.nokia.transit.model2.RouteRequest;
import com.nokia.transit.testing.Backend;
import com.nokia.transit.testing.Emulator;

/**
 * What the time-options and trip-details tests share: one emulator on the stand-in server, the
 * app's own code run in the MIDlet's class loader (the nested helpers), and the soft keys and Menu
 * as a person uses them.
 */
final class Screens {

	/** Monday 8:00, inside the stand-in's timetable period. */
	static final long MONDAY_8AM = new GregorianCalendar(2030, Calendar.JUNE, 3, 8, 0).getTimeInMillis();

	static Emulator emulator;

	private Screens() {
	}

	static void start() {
		Backend.start();
		emulator = Emulator.start(NokiaTransitMIDlet.class.getName());
	}

	static void stop() {
		if (emulator != null) {
			emulator.stop();
			emulator = null;
		}
	}

	/** Runs the helper (a Callable built from one argument) in the MIDlet's class loader. */
	static Object inApp(Class<?> helper, Object argument) throws Exception {
		Class<?> copy = Class.forName(helper.getName(), true, emulator.getMIDletClassLoader());
		return ((Callable<?>) copy.getConstructor(Object.class).newInstance(argument)).call();
	}

	static void waitForScreen(Class<?> screen) {
		for (int i = 0; i < 100 && !screen.getName().equals(emulator.getCurrentClassName()); i++) {
			emulator.waitFor(100);
		}
		assertEquals(screen.getName(), emulator.getCurrentClassName());
	}

	/** Taps the planner's Find route button and waits for the journeys found. */
	static void findRoute() {
		waitForScreen(TripPlannerForm.class);
		// The planner lays its rows out as it paints them.
		emulator.screenshot();
		emulator.tap(120, 290);
		waitForScreen(DepartureCanvas.class);
		emulator.screenshot();
	}

	/** Presses the soft key that shows the command with this label. */
	static void softKey(String label) {
		for (Object button : DeviceFactory.getDevice().getSoftButtons()) {
			SoftButton soft = (SoftButton) button;
			if (soft.getCommand() != null && label.equals(soft.getCommand().getLabel())) {
				emulator.pressKey(soft.getName().equals("SOFT1") ? KeyEvent.VK_F1 : KeyEvent.VK_F2);
				return;
			}
		}
		fail("no soft key '" + label + "', only " + commands());
	}

	/** Presses and releases one desktop key (a java.awt.event.KeyEvent code) the given number of times. */
	static void press(int awtKeyCode, int times) {
		for (int i = 0; i < times; i++) {
			emulator.pressKey(awtKeyCode);
		}
	}

	/** Opens the Menu soft key and picks the command with this label (a Back command has none). */
	static void menu(String label) {
		softKey("Menu");
		javax.microedition.lcdui.List menu = (javax.microedition.lcdui.List) emulator.getCurrent();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getString(i).equals(label)) {
				press(KeyEvent.VK_DOWN, i);
				emulator.pressKey(KeyEvent.VK_ENTER);
				return;
			}
		}
		fail("no '" + label + "' in the menu");
	}

	/** The labels of the current screen's commands: the soft keys', then the Menu's (left closed). */
	static List<String> commands() {
		List<String> labels = new ArrayList<String>();
		boolean hasMenu = false;
		for (Object button : DeviceFactory.getDevice().getSoftButtons()) {
			SoftButton soft = (SoftButton) button;
			if (soft.getCommand() != null && soft.getCommand().getLabel().equals("Menu")) {
				hasMenu = true;
			} else if (soft.getCommand() != null) {
				labels.add(soft.getCommand().getLabel());
			}
		}
		if (hasMenu) {
			softKey("Menu");
			javax.microedition.lcdui.List menu = (javax.microedition.lcdui.List) emulator.getCurrent();
			for (int i = 0; i < menu.size(); i++) {
				labels.add(menu.getString(i));
			}
			softKey("Back");
		}
		return labels;
	}

	/** In the app: runs the task on the event thread and waits for it. */
	static void onEventThread(final Runnable task) throws Exception {
		final Object done = new Object();
		final Throwable[] failed = new Throwable[1];
		synchronized (done) {
			Display.getDisplay(TransitApp.getMIDlet()).callSerially(new Runnable() {
				public void run() {
					try {
						task.run();
					} catch (Throwable e) {
						failed[0] = e;
					}
					synchronized (done) {
						done.notifyAll();
					}
				}
			});
			done.wait(10000);
		}
		if (failed[0] != null) {
			throw new IllegalStateException(failed[0]);
		}
	}

	/**
	 * In the app: shows the planner for a journey from Oak Avenue to Hillcrest (stops of the
	 * stand-in), leaving now, or leaving at the time given (milliseconds).
	 */
	public static final class ShowPlanner implements Callable<Object> {
		private final Long time;

		public ShowPlanner(Object time) {
			this.time = (Long) time;
		}

		public Object call() throws Exception {
			final RouteRequest request = new RouteRequest();
			request.setOrigin(place("Oak Avenue", 47.645280, -122.171899));
			request.setDestination(place("Hillcrest", 47.656521, -122.138527));
			if (time != null) {
				request.setMode(1);
				request.setTime(new Date(time.longValue()));
			}
			onEventThread(new Runnable() {
				public void run() {
					// A new planner with no history, as New route opens it.
					TransitApp.getScreenManager().show(new TripPlannerForm(request));
					TransitApp.getScreenManager().clear();
				}
			});
			return null;
		}

		static Transfer place(String name, double latitude, double longitude) {
			Transfer place = new Transfer();
			place.setId(name);
			place.setStartName(name);
			place.setLatitude(latitude);
			place.setLongitude(longitude);
			return place;
		}
	}

	/**
	 * In the app: of the planner shown, its request's mode, time (-1: none) and whether it has a
	 * start; and the size of the screen history.
	 */
	public static final class Planner implements Callable<Object> {
		public Planner(Object unused) {
		}

		public Object call() throws Exception {
			RouteRequest request = TripPlannerForm.getTripRequestOf((TripPlannerForm) TransitApp.getScreenManager().getCurrent());
			java.lang.reflect.Field history = TransitApp.getScreenManager().getClass().getDeclaredField("history");
			history.setAccessible(true);
			return new long[] {request.getMode(), request.getTime() == null ? -1 : request.getTime().getTime(),
					request.getOrigin() == null ? 0 : 1, ((java.util.Vector) history.get(TransitApp.getScreenManager())).size()};
		}
	}
}
