package com.nokia.transit.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;

import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;

import com.nokia.transit.core.NokiaTransitMIDlet;
import com.nokia.transit.testing.Backend;
import com.nokia.transit.testing.Emulator;

/**
 * A person using the app in the emulator, against the stand-in server: what the position, nearby,
 * coverage and About tests share. Screens are read as the person sees them, by the texts of
 * their items (the string fields of the app's widgets, read after a paint), and tapped where
 * those items are painted.
 */
public final class PhoneUser {

	/** The position the phone reports: 20 m from Cedar Court, 220 m from Central Station. */
	public static final String HOME = "47.6447,-122.1411,25";

	public static final String VERSION = "4.5.6";

	public static final String VENDOR = "Stand-in Vendor";

	private static final long TIMEOUT_MILLIS = 10000;

	public Emulator emulator;

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	private final PrintStream console = System.out;

	private PhoneUser(Emulator emulator) {
		this.emulator = emulator;
	}

	/** Starts the app afresh (first launch) with the phone at the given position. */
	public static PhoneUser start(String position) {
		Backend.start();
		setPosition(position);
		Map<String, String> jad = new HashMap<String, String>();
		jad.put("MIDlet-Name", "Transit");
		jad.put("MIDlet-Version", VERSION);
		jad.put("MIDlet-Vendor", VENDOR);
		PhoneUser user = new PhoneUser(Emulator.start(NokiaTransitMIDlet.class.getName(), jad));
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				user.out.write(b);
				user.console.write(b);
			}
		}, true));
		return user;
	}

	/** Closes the app and opens it again (its record stores kept). */
	public void restart() {
		emulator = emulator.restart();
	}

	public void stop() {
		System.setOut(console);
		emulator.stop();
		setPosition(null);
	}

	/** Where the phone's positioning puts it ("lat,lon,accuracy"); null for no fix. */
	public static void setPosition(String position) {
		if (position == null) {
			System.clearProperty("stubs.location");
		} else {
			System.setProperty("stubs.location", position);
		}
	}

	/** Accepts the first-launch terms, then continues to the planner. */
	public void acceptTerms() {
		waitFor("WelcomeScreen");
		tap("Accept");
		waitUntilShown("Continue");
		tap("Continue");
		waitFor("TripPlannerForm");
	}

	/** Goes back until the main planner shows. */
	public void backToPlanner() {
		for (int i = 0; i < 10 && !(isShowing("TripPlannerForm") && find("About") != null); i++) {
			back();
		}
		waitFor("TripPlannerForm");
	}

	/** Waits until the screen of the given class (simple name) shows. */
	public void waitFor(String screen) {
		long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
		while (!isShowing(screen) && System.currentTimeMillis() < end) {
			emulator.waitFor(50);
		}
		assertEquals(screen, simpleName(emulator.getCurrentClassName()));
	}

	public boolean isShowing(String screen) {
		return screen.equals(simpleName(emulator.getCurrentClassName()));
	}

	/** Waits until an item of the current screen shows the text, and returns that item. */
	public Object waitUntilShown(String text) {
		long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
		while (true) {
			Object item = find(text);
			if (item != null) {
				return item;
			}
			if (System.currentTimeMillis() > end) {
				fail("'" + text + "' not on " + emulator.getCurrentClassName() + ", only " + texts());
			}
			emulator.waitFor(50);
		}
	}

	/** Taps the item that shows the text, scrolling it up from behind the bottom first. */
	public void tap(String text) {
		waitUntilShown(text);
		// A list screen takes no tap for a moment after its last one.
		emulator.waitFor(300);
		int y = middle(find(text));
		if (y > 250) {
			emulator.drag(120, 220, 120, 220 - (y - 150), 10, 600);
			y = middle(find(text));
		}
		emulator.tap(120, y);
		emulator.waitFor(300);
	}

	/** Taps the middle of the item. */
	public void tap(Object item) {
		emulator.waitFor(300);
		emulator.tap(120, middle(item));
		emulator.waitFor(300);
	}

	/** The first item of the current screen of the given class (simple name), or null. */
	public Object item(String type) {
		for (Object item : items()) {
			if (item.getClass().getSimpleName().equals(type)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Runs the task in the app, as the app's own code: a new instance of the task's class loaded by
	 * the MIDlet's class loader (a static nested class with a public no-argument constructor).
	 */
	public Object inApp(Class<? extends Callable<?>> task) throws Exception {
		return ((Callable<?>) Class.forName(task.getName(), true, emulator.getMIDletClassLoader()).newInstance()).call();
	}

	/** Presses the soft key of the current screen's command of that type (Command.BACK and so on). */
	public void command(int type) {
		for (Object button : DeviceFactory.getDevice().getSoftButtons()) {
			Command command = ((SoftButton) button).getCommand();
			if (command != null && command.getCommandType() == type) {
				emulator.pressKey(((SoftButton) button).getName().equals("SOFT1") ? KeyEvent.VK_F1 : KeyEvent.VK_F2);
				emulator.waitFor(300);
				return;
			}
		}
		fail("no command of type " + type + " on " + emulator.getCurrentClassName());
	}

	public void back() {
		command(Command.BACK);
	}

	/** Types into the focused search field and waits for the search the app starts after 2 s. */
	public void search(String text) {
		emulator.type(text);
		emulator.waitFor(2500);
	}

	/** The texts the current screen's items show, one string an item. */
	public List<String> texts() {
		List<String> texts = new ArrayList<String>();
		for (Object item : items()) {
			texts.add(text(item));
		}
		return texts;
	}

	/** What was printed (the app, the emulator, the server's request log) since the last call. */
	public String console() {
		String text = out.toString();
		out.reset();
		return text;
	}

	/** The links the app asked the phone to open since the last call of console. */
	public List<String> openedLinks() {
		List<String> links = new ArrayList<String>();
		for (String line : console().split("\n")) {
			if (line.startsWith("[emulator] platformRequest ")) {
				links.add(line.substring("[emulator] platformRequest ".length()).trim());
			}
		}
		return links;
	}

	/** The first item of the current screen whose text contains the given text, or null. */
	public Object find(String text) {
		for (Object item : items()) {
			if (text(item).contains(text)) {
				return item;
			}
		}
		return null;
	}

	/** The items of the current screen, as last painted. */
	public List<Object> items() {
		emulator.screenshot();
		Object screen = emulator.getCurrent();
		List<Object> items = new ArrayList<Object>();
		try {
			screen.getClass().getMethod("getItems");
		} catch (NoSuchMethodException e) {
			return items;
		}
		for (Object item : (Vector<?>) call(screen, "getItems")) {
			items.add(item);
		}
		return items;
	}

	/** What an item shows: its string fields, the lines of a wrapped text joined by spaces. */
	public static String text(Object item) {
		StringBuilder text = new StringBuilder();
		for (Class<?> type = item.getClass(); type != Object.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				Object value = field(item, field);
				if (value instanceof String) {
					text.append(value).append(" | ");
				} else if (value instanceof String[]) {
					text.append(String.join(" ", (String[]) value)).append(" | ");
				}
			}
		}
		return text.toString();
	}

	/** A field of the app's object, by name (declared in its class or a superclass). */
	public static Object field(Object target, String name) {
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			try {
				return field(target, type.getDeclaredField(name));
			} catch (NoSuchFieldException e) {
				// look further up
			}
		}
		throw new IllegalArgumentException("no field " + name + " in " + target.getClass());
	}

	/** Calls the app object's public no-argument methods one on the result of the other. */
	public static Object call(Object target, String... methods) {
		try {
			for (String name : methods) {
				// Through a method handle: Method.invoke would soon define an accessor class in
				// the MIDlet's class loader, which refuses it.
				target = MethodHandles.publicLookup().unreflect(target.getClass().getMethod(name)).invoke(target);
			}
			return target;
		} catch (Throwable e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object field(Object target, Field field) {
		try {
			field.setAccessible(true);
			return field.get(target);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static int middle(Object item) {
		return ((Integer) call(item, "getY")).intValue() + ((Integer) call(item, "getHeight")).intValue() / 2;
	}

	private static String simpleName(String className) {
		return className == null ? null : className.substring(className.lastIndexOf('.') + 1);
	}
}
