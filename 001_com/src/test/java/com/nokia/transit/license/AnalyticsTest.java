package com.nokia.transit.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.nokia.sessioncache.CloseReason;
import com.nokia.sessioncache.ReportingSessionTest;
import com.nokia.transit.testing.Backend;
import com.nokia.transit.testing.Emulator;

import stubs.server.BackendServer;

/**
 * The app opens an analytics session at start; the events its screens log reach the
 * stand-in after the client fetched its configuration there; pausing and exiting close the session
 * with their reasons.
 */
public class AnalyticsTest {

	private static final String MIDLET = "com.nokia.transit.core.NokiaTransitMIDlet";

	private final BackendServer server = Backend.start();
	private final int uploadsBefore = server.getUploads().size();
	private String session;

	@Test
	public void welcomeScreenEventsAreSentAndPauseClosesTheSession() {
		Emulator emulator = Emulator.start(MIDLET, jad());
		try {
			JSONObject open = awaitEvent("OpenApplication");
			assertEquals("en-GB", open.getJSONObject("tt").getString("Language"));
			emulator.tap(40, 156); // the welcome screen's "Service terms" link
			emulator.waitFor(800);
			emulator.tap(120, 260); // its Accept button
			emulator.waitFor(800);
			MIDletBridge.getMIDletAccess(emulator.getMIDlet()).pauseApp();

			assertEquals("Route Planner Preview", awaitEvent("sessionClose").getString("s"));
			assertEquals("[CloseApplication, NokiaServiceTermsSelected, OpenApplication, PageView_WelcomePart1, "
					+ "PageView_WelcomePart2, optIn, sessionClose]", sessionEvents().toString());
		} finally {
			emulator.stop();
		}
	}

	/** Exit closes the session too; only a pause sends at once, so its end may wait for the next start. */
	@Test
	public void exitClosesTheSession() throws Exception {
		Emulator emulator = Emulator.start(MIDLET, jad());
		try {
			awaitEvent("OpenApplication");
			MIDletBridge.getMIDletAccess(emulator.getMIDlet()).destroyApp(true);
			List<String> closed = sessionEvents();
			closed.addAll(storedEvents());
			assertTrue(closed.toString(), closed.contains("appClose") && !closed.contains("sessionClose"));
		} finally {
			emulator.stop();
		}
	}

	/**
	 * The client stores each event on its worker thread and sends and deletes the stored ones on a
	 * sender thread that every event starts, both in the NACEvent record store at once: every event
	 * logged while the sender runs reaches the stand-in. (An emulator that runs no other MIDlet
	 * hosts the analytics, so that a stuck client fails this test rather than stopping it.)
	 */
	@Test
	public void eventsLoggedWhileTheSenderRunsAllArrive() throws Exception {
		Emulator emulator = Emulator.start(ReportingSessionTest.Host.class.getName(), jad());
		try {
			Thread user = new Thread((Runnable) emulator.getMIDletClassLoader().loadClass(MapsOpened.class.getName()).newInstance());
			user.setDaemon(true);
			user.start();
			awaitEvent("sessionClose");

			Set<String> maps = new TreeSet<String>();
			for (JSONObject event : events()) {
				if (event.getString("ev").equals("OpenMap")) {
					maps.add(event.getString("s"));
				}
			}
			assertEquals(MapsOpened.COUNT, maps.size());
		} finally {
			emulator.stop();
		}
	}

	/** Opens the analytics session as the app does, logs OpenMap on many screens in quick turn, and closes the session as a pause does. */
	public static final class MapsOpened implements Runnable {
		static final int COUNT = 40;

		public void run() {
			Analytics.initialize("Route Planner Preview", "1.0.0");
			Analytics.openApplication();
			for (int i = 0; i < COUNT; i++) {
				Analytics.openMap("Map" + i);
				sleep(5);
			}
			Analytics.sendEvents(CloseReason.SESSION_CLOSE);
		}
	}

	private static Map<String, String> jad() {
		Map<String, String> jad = new HashMap<String, String>();
		jad.put("MIDlet-Name", "Route Planner Preview");
		jad.put("MIDlet-Version", "1.0.0");
		jad.put("MIDlet-Vendor", "Transit Developers");
		return jad;
	}

	/**
	 * Waits until an upload since the test began holds the named event of the session that sent
	 * OpenApplication, and returns the event.
	 */
	private JSONObject awaitEvent(String name) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (JSONObject event : events()) {
				if (session == null && event.getString("ev").equals("OpenApplication")) {
					session = event.getString("si");
				}
				if (event.getString("ev").equals(name) && event.getString("si").equals(session)) {
					return event;
				}
			}
			sleep(50);
		}
		fail(name + " not sent: " + server.getUploads().subList(uploadsBefore, server.getUploads().size()));
		return null;
	}

	/** The names of this session's events sent so far, sorted. */
	private List<String> sessionEvents() {
		List<String> names = new ArrayList<String>();
		for (JSONObject event : events()) {
			if (event.getString("si").equals(session)) {
				names.add(event.getString("ev"));
			}
		}
		Collections.sort(names);
		return names;
	}

	/** The events the app sent since the test began (with the version the JAD gives). */
	private List<JSONObject> events() {
		List<JSONObject> events = new ArrayList<JSONObject>();
		List<String> uploads = server.getUploads();
		for (String upload : uploads.subList(uploadsBefore, uploads.size())) {
			JSONObject envelope = new JSONObject(upload).getJSONObject("e");
			if (!envelope.getJSONObject("h").getString("ak").equals("YOUR_ANALYTICS_APP_ID")) {
				continue; // not the app's
			}
			assertEquals("1.0.0", envelope.getJSONObject("c").getString("av"));
			JSONArray list = envelope.getJSONArray("b");
			for (int i = 0; i < list.length(); i++) {
				events.add(list.getJSONObject(i));
			}
		}
		return events;
	}

	/** The names of the events the analytics client keeps stored for a later send. */
	private static List<String> storedEvents() throws RecordStoreException, IOException {
		List<String> names = new ArrayList<String>();
		RecordStore store = RecordStore.openRecordStore("NACEvent", true);
		try {
			for (RecordEnumeration records = store.enumerateRecords(null, null, false); records.hasNextElement();) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(records.nextRecord()));
				in.readInt(); // its type
				names.add(in.readUTF());
			}
		} finally {
			store.closeRecordStore();
		}
		return names;
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
