package com.nokia.transit.tripdetails;

import static org.junit.Assert.fail;

import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.function.Function;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import com.nokia.transit.core.NokiaTransitMIDlet;
import com.nokia.transit.core.TransitApp;
import com.nokia.transit.license.DateFormatter;
import com.nokia.transit.license.SelectedPlace;
import com.nokia.transit.model.Transfer;
import com.nokia.transit.model.TransferList;
import com.nokia.transit.model2.RouteRequest;
import com.nokia.transit.storage.TransitDatabase;
import com.nokia.transit.testing.Backend;
import com.nokia.transit.testing.Emulator;
import com.nokia.transit.ui.widget.PlaceItem;
import com.nokia.transit.ui.widget.SavedTripItem;
import com.nokia.transit.ui.widget.Widget;

/**
 * The My trips jobs as a person does them in the emulator: taps, long presses, the soft keys
 * (LEFT is Back or the Menu) and typing, at the places the screens lay their rows out. What the
 * app shows and holds is read by {@link App}, run inside the MIDlet.
 */
final class MyTripsUser {

	static final int LEFT = KeyEvent.VK_F1;

	static final int RIGHT = KeyEvent.VK_F2;

	private Emulator emulator;

	private Function<String, String> app;

	/** Starts the server and the MIDlet, accepts the welcome pages and is on the planner. */
	static MyTripsUser start() {
		Backend.start();
		Map<String, String> jad = new HashMap<String, String>();
		jad.put("MIDlet-Name", "Metro Planner");
		jad.put("MIDlet-Vendor", "Example");
		jad.put("MIDlet-Version", "1.0.0");
		MyTripsUser user = new MyTripsUser();
		user.emulator = Emulator.start(NokiaTransitMIDlet.class.getName(), jad);
		try {
			user.attach();
			user.await("WelcomeScreen", "Accept");
			user.toggle(120, 260);
			user.await("WelcomeScreen", "Continue");
			user.toggle(120, 155);
			user.await("TripPlannerForm", null);
			return user;
		} catch (RuntimeException | AssertionError e) {
			user.stop();
			throw e;
		}
	}

	/** Closes the MIDlet and opens it again on the same phone (its record store kept). */
	void restart() {
		emulator = emulator.restart();
		attach();
	}

	void stop() {
		emulator.stop();
	}

	private void attach() {
		try {
			app = (Function<String, String>) emulator.getMIDletClassLoader().loadClass(App.class.getName()).newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs a command of {@link App} in the MIDlet. */
	String app(String command) {
		return app.apply(command);
	}

	void tap(int x, int y) {
		emulator.tap(x, y);
	}

	/**
	 * A tap, then the wait until the screen takes taps again (it takes none for a while after
	 * one it acted on, also when it changes its own rows; a field clears itself after 400 ms).
	 */
	void toggle(int x, int y) {
		emulator.tap(x, y);
		emulator.waitFor(500);
		for (long end = System.currentTimeMillis() + 5000; app("busy").length() > 0 && System.currentTimeMillis() < end;) {
			emulator.waitFor(50);
		}
	}

	void longPress(int x, int y) {
		emulator.longPress(x, y);
	}

	void key(int key) {
		emulator.pressKey(key);
	}

	/** Starts editing the name field at the top, clears it with its close icon and types. */
	void rename(String name) {
		toggle(100, 58);
		toggle(218, 58);
		emulator.type(name);
	}

	void type(String text) {
		emulator.type(text);
	}

	/**
	 * Waits until the screen of the given class is shown, listing the text (null for any), and
	 * painted; returns what it lists (see App.screen).
	 */
	String await(String screen, String text) {
		String shown = null;
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; emulator.waitFor(100)) {
			try {
				shown = app("screen");
			} catch (RuntimeException changing) {
				continue;
			}
			if (shown.startsWith(screen + "\n") && (text == null || shown.contains(text))) {
				emulator.screenshot();
				return shown;
			}
		}
		fail("not shown: " + screen + " with " + text + ", but:\n" + shown);
		return null;
	}

	/** Back on the planner with a fresh record store (the welcome pages accepted). */
	void fresh() {
		app("reset");
		await("TripPlannerForm", null);
	}

	/** What the record store holds (App's "store"), the journeys' departure times left out. */
	String store() {
		return app("store").replaceAll("@[0-9]+", "");
	}

	/**
	 * The app's side, run on the MIDlet's own classes. Commands: "screen" (the current screen's
	 * class, then a line per row: its widget class and text), "store" (the names of the saved
	 * journeys, destinations and recent routes, newest first), "text KEY" (a string resource),
	 * "busy" (whether the screen still ignores taps after one it acted on), "last" (the first
	 * trip of the last search result), "dated" (the default name of the newest saved journey),
	 * "reset" (a fresh record store, the welcome pages accepted, and back to the planner), "plan
	 * FROM|TO" (searches the journey between the first places found and keeps it as recent),
	 * "save NAME" (saves a trip of the last result as a journey, the next one each time),
	 * "destinations QUERY|N" (saves the first N places found).
	 */
	public static final class App implements Function<String, String> {

		public String apply(String command) {
			TransitDatabase db = TransitDatabase.getInstance();
			String argument = command.substring(command.indexOf(' ') + 1);
			try {
				if (command.equals("screen")) {
					return screen();
				} else if (command.equals("store")) {
					return store(db);
				} else if (command.startsWith("text ")) {
					return TransitApp.getStrings().getString(argument);
				} else if (command.equals("busy")) {
					Field busy = ListCanvas.class.getDeclaredField("busy");
					busy.setAccessible(true);
					Displayable current = TransitApp.getScreenManager().getCurrent();
					return current instanceof ListCanvas && busy.getBoolean(current) ? "busy" : "";
				} else if (command.equals("last")) {
					return TransitApp.getLastResult().getLeg(0).getNote() + ">" + TransitApp.getLastResult().getLeg(0).getSummary();
				} else if (command.equals("dated")) {
					return DateFormatter.formatDateTime(db.getSavedAddresses()[0].getPlace().getStage(0).getSegment().getDate());
				} else if (command.equals("reset")) {
					RecordStore.deleteRecordStore("NokiaTransitDB");
					Field instance = TransitDatabase.class.getDeclaredField("instance");
					instance.setAccessible(true);
					instance.set(null, null);
					TransitDatabase.getInstance().markFirstLaunchDone(true);
					TransitApp.getScreenManager().popTo(TripPlannerForm.class);
				} else if (command.startsWith("plan ")) {
					RouteRequest request = new RouteRequest();
					request.setOrigin(TransitApp.findStops(argument.substring(0, argument.indexOf('|'))).getTransfer(0));
					request.setDestination(TransitApp.findStops(argument.substring(argument.indexOf('|') + 1)).getTransfer(0));
					TransitApp.search(request, true);
				} else if (command.startsWith("save ")) {
					int saved = db.getSavedAddresses() == null ? 0 : db.getSavedAddresses().length;
					db.addSavedAddress(argument, TransitApp.getLastResult().getLeg(saved % TransitApp.getLastResult().getLegCount()));
				} else if (command.startsWith("destinations ")) {
					TransferList found = TransitApp.findStops(argument.substring(0, argument.indexOf('|')));
					for (int i = Integer.parseInt(argument.substring(argument.indexOf('|') + 1)) - 1; i >= 0; i--) {
						db.addSavedStop(found.getTransfer(i));
					}
				}
				return "";
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		private static String store(TransitDatabase db) throws Exception {
			StringBuffer out = new StringBuffer("journeys:");
			SelectedPlace[] journeys = db.getSavedAddresses();
			for (int i = 0; journeys != null && i < journeys.length; i++) {
				out.append(' ').append(journeys[i].getName()).append('@').append(journeys[i].getPlace().getSegment().getDate().getTime() / 60000).append(',');
			}
			out.append(" destinations:");
			TransferList stops = db.getSavedStops();
			for (int i = 0; i < stops.getTransferCount(); i++) {
				out.append(' ').append(name(stops.getTransfer(i))).append(',');
			}
			out.append(" recent:");
			RouteRequest[] recent = db.getRouteRequests();
			for (int i = 0; i < recent.length; i++) {
				out.append(' ').append(recent[i].getOrigin().getStartName()).append('>').append(recent[i].getDestination().getStartName()).append(',');
			}
			return out.toString();
		}

		private static String name(Transfer place) {
			return place.getFavouriteName() != null && place.getFavouriteName().length() > 0 ? place.getFavouriteName() : place.getStartName();
		}

		private static String screen() throws Exception {
			Displayable current = TransitApp.getScreenManager().getCurrent();
			StringBuffer out = new StringBuffer(current.getClass().getName().substring(current.getClass().getName().lastIndexOf('.') + 1)).append('\n');
			if (current instanceof Alert) {
				out.append(((Alert) current).getTitle()).append('|').append(((Alert) current).getString()).append('\n');
			} else if (current instanceof ListCanvas) {
				Vector items = ((ListCanvas) current).getItems();
				for (int i = 0; i < items.size(); i++) {
					Widget item = (Widget) items.elementAt(i);
					out.append(item.getClass().getName().substring(item.getClass().getName().lastIndexOf('.') + 1)).append(':');
					if (item instanceof PlaceItem) {
						out.append(name(((PlaceItem) item).getRoute()));
					} else if (item instanceof SavedTripItem) {
						out.append(((SavedTripItem) item).getLabel());
					} else {
						out.append(text(item, item.getClass()));
					}
					out.append(item.isVisible() ? "" : " (hidden)").append(item.isFocused() ? " (selected)" : "").append('\n');
				}
			}
			return out.toString();
		}

		/** The widget's "title", "text" or "label" field, of its class or one above. */
		private static String text(Widget item, Class type) throws Exception {
			for (; type != Widget.class; type = type.getSuperclass()) {
				Field[] fields = type.getDeclaredFields();
				for (int i = 0; i < fields.length; i++) {
					if (fields[i].getType() == String.class && " title text label ".indexOf(" " + fields[i].getName() + " ") >= 0) {
						fields[i].setAccessible(true);
						if (fields[i].get(item) != null) {
							return (String) fields[i].get(item);
						}
					}
				}
			}
			return "";
		}
	}
}
