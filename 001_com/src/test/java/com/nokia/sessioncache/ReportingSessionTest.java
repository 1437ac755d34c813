package com.nokia.sessioncache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.nokia.transit.testing.Backend;
import com.nokia.transit.testing.Emulator;
import com.sun.net.httpserver.HttpServer;

import stubs.server.BackendServer;

/**
 * The rules the analytics client's sending rests on, driven through ReportingSession as
 * Analytics.initialize drives it, with the record stores of an emulator that runs an empty
 * MIDlet. The configuration comes from a small server of this test (so each test can set its
 * values or fail it); its upload URL is the stand-in's, which receives what is sent.
 */
public class ReportingSessionTest {

	/** Hosts the record stores; does nothing itself. */
	public static final class Host extends MIDlet {
		protected void startApp() {
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	private static BackendServer backend;
	private static HttpServer configServer;
	private static volatile String config;
	private static volatile int configStatus;
	private static volatile int configRequests;

	private Emulator emulator;
	private final String appKey = "TEST_KEY_" + System.nanoTime();

	@BeforeClass
	public static void startServers() throws IOException {
		backend = Backend.start();
		configServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		configServer.createContext("/nac/analyticsEnabler", ex -> {
			configRequests++;
			byte[] body = config.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(configStatus, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		configServer.start();
	}

	@AfterClass
	public static void stopConfigServer() {
		configServer.stop(0);
	}

	@Before
	public void startWithFreshStores() throws Exception {
		emulator = Emulator.start(Host.class.getName());
		Settings.reset(false);
		ReportingSession.stopSession("test", CloseReason.SESSION_CLOSE); // disabled: drops any session left
		ReportingSession.sessionStarted = false;
		ReportingSession.appInfoStored = false;
		ReportingSession.networkEnabled = false;
		Field url = ReportingSession.class.getDeclaredField("configUrl");
		url.setAccessible(true);
		url.set(null, "http://127.0.0.1:" + configServer.getAddress().getPort() + "/nac/analyticsEnabler?");
		configure(200, 2, 100);
		configRequests = 0;
	}

	@After
	public void stop() {
		idle();
		emulator.stop();
	}

	@Test
	public void eventsAreDroppedUntilOptInThenSent() throws Exception {
		start(false);
		assertFalse(ReportingSession.isLoggingEnabled());
		log("Before1");
		log("Before2");
		idle();
		assertEquals(0, ReportingSession.storage.loadEvents());

		ReportingSession.optIn();
		assertTrue(ReportingSession.isLoggingEnabled());
		log("After1");
		idle();
		ReportingSession.stopSession("test", CloseReason.SESSION_CLOSE);

		assertEquals("[After1, optIn, sessionClose]", awaitUploads(2).toString());
	}

	@Test
	public void bundleSizeComesFromTheConfiguration() throws Exception {
		configure(200, 3, 100);
		start(true);
		assertEquals("[optIn]", awaitUploads(1).toString());

		log("First");
		log("Second");
		idle();
		assertEquals(1, uploads().size());

		log("Third");
		assertEquals("[First, Second, Third, optIn]", awaitUploads(2).toString());
	}

	@Test
	public void storedEventsAreTrimmedToTheMaxCacheSize() throws Exception {
		configure(200, 100, 5);
		start(true);
		awaitUploads(1);

		for (int i = 1; i <= 12; i++) {
			log("Event" + i);
		}
		idle();
		ReportingSession.stopSession("test", CloseReason.SESSION_CLOSE);

		List<String> sent = awaitUploads(2);
		assertFalse(sent.toString(), sent.contains("Event1"));
	}

	/** Trimming the session still open (the only one stored) keeps its opt-in, which starts it. */
	@Test
	public void trimmingTheOpenSessionKeepsItsOptIn() throws Exception {
		configure(200, 100, 5);
		assertTrue(ReportingSession.updateConfiguration(ReportingSession.fetchConfiguration())); // offline until the stop
		ReportingSession.optIn();
		ReportingSession.startSession("test", appKey, "en", "1.0", null);
		for (int i = 1; i <= 12; i++) {
			log("Event" + i);
		}
		idle();
		ReportingSession.enableNetwork();
		ReportingSession.stopSession("test", CloseReason.SESSION_CLOSE);

		List<String> sent = awaitUploads(1);
		assertTrue(sent.toString(), sent.contains("optIn") && !sent.contains("Event1"));
	}

	/**
	 * A task queued after the worker found the queue empty, but before it waits, is still run. The
	 * test holds the worker there: at the settings after it stored the first event, then at the
	 * queue's lock.
	 */
	@Test
	public void aTaskQueuedAsTheWorkerGoesToWaitIsRun() throws Exception {
		TaskQueue queue = ReportingSession.storage;
		Thread worker = null;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof Worker) {
				worker = thread;
			}
		}
		int before = SessionCache.getEventCount();
		synchronized (Settings.class) {
			queue.saveEvent(new BaseEvent(EventType.EVENT.getCode(), "First", "test", null), "session");
			while (!blockedIn(worker, Settings.class)) {
				Thread.sleep(10);
			}
			synchronized (TaskQueue.getQueueLock(queue)) {
				while (!blockedIn(worker, Worker.class)) {
					Settings.class.wait(10);
				}
				queue.saveEvent(new BaseEvent(EventType.EVENT.getCode(), "Second", "test", null), "session");
			}
		}
		emulator.waitFor(1000);
		assertEquals(before + 2, SessionCache.getEventCount());
	}

	private static boolean blockedIn(Thread thread, Class<?> c) {
		StackTraceElement[] stack = thread.getStackTrace();
		return thread.getState() == Thread.State.BLOCKED && stack.length > 0 && stack[0].getClassName().equals(c.getName());
	}

	@Test
	public void failedConfigurationFetchSendsNothing() throws Exception {
		configure(200, 2, 100, 0); // expires at once: every sender fetches it again
		start(true);
		awaitUploads(1);

		configure(500, 2, 100, 0);
		configRequests = 0;
		log("First");
		log("Second");
		ReportingSession.stopSession("test", CloseReason.SESSION_CLOSE);
		idle();
		assertTrue(configRequests > 0);
		assertEquals(1, uploads().size());
		assertEquals(3, ReportingSession.storage.loadEvents());
	}

	/** As Analytics.initialize does it: opt in (when asked), start, bundle size 2, network on. */
	private void start(boolean optIn) throws Exception {
		if (optIn) {
			ReportingSession.optIn();
		}
		ReportingSession.startSession("test", appKey, "en", "1.0", null);
		ReportingSession.setMinBundleSize(2);
		ReportingSession.enableNetwork();
	}

	private static void log(String name) throws AnalyticsException {
		ReportingSession.logEvent("test", name, EventType.EVENT);
	}

	private static void configure(int status, int minBundleSize, int maxCacheSize) {
		configure(status, minBundleSize, maxCacheSize, 86400);
	}

	private static void configure(int status, int minBundleSize, int maxCacheSize, int expiration) {
		configStatus = status;
		config = "{\"logging\":{\"disableLocation\":\"false\",\"alwaysAnonymous\":\"true\",\"frequencyCapping\":\"1\",\"type\":\"0\"},"
				+ "\"storage\":{\"minBundleSize\":\"" + minBundleSize + "\",\"minSendingInterval\":\"0\",\"maxCacheSize\":\""
				+ maxCacheSize + "\"},\"server\":{\"version\":\"1\",\"expiration\":\"" + expiration + "\",\"uri\":\"http://127.0.0.1:"
				+ backend.getPort() + "/nac/upload\"}}";
	}

	/** The uploads of this test's application key. */
	private List<JSONObject> uploads() {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (String upload : backend.getUploads()) {
			JSONObject json = new JSONObject(upload).getJSONObject("e");
			if (appKey.equals(json.getJSONObject("h").getString("ak"))) {
				mine.add(json);
			}
		}
		return mine;
	}

	/** Waits for this many uploads, and returns the names of the events they hold, sorted. */
	private List<String> awaitUploads(int count) {
		long end = System.currentTimeMillis() + 10000;
		while (uploads().size() < count) {
			if (System.currentTimeMillis() > end) {
				fail("fewer than " + count + " uploads: " + uploads());
			}
			emulator.waitFor(50);
		}
		List<String> names = new ArrayList<String>();
		for (JSONObject upload : uploads()) {
			JSONArray events = upload.getJSONArray("b");
			for (int i = 0; i < events.length(); i++) {
				names.add(events.getJSONObject(i).getString("ev"));
			}
		}
		Collections.sort(names);
		return names;
	}

	/** Lets the sender threads started so far run, then waits until none holds the lock. */
	private void idle() {
		emulator.waitFor(300);
		synchronized (ReportingSession.lock) {
		}
	}
}
