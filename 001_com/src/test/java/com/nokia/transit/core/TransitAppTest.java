/*
 * Runs TransitApp's static service calls inside the emulator against a local test server and
 * checks what comes back: stop and place search, journey search and the recent routes it saves,
 * nearby stations, station boards, city coverage and its cache, the static map image, reverse
 * geocoding of a position, and the parsing of indented XML, backend error codes and durations. It
 * also checks how failures surface: an HTTP 408 answer becomes TimeoutException, and unreachable
 * servers become NoConnectionException. The helpers build requests and points, and settings()
 * reaches the app's live settings table by reflection so a test can point a server base URL
 * elsewhere. The tests share state that persists between them: TransitApp's last result, the
 * TransitDatabase recent routes and that settings table, and every test that changes a server URL
 * puts the old value back in a finally block.
 */
package com.nokia.transit.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.nokia.maps.service.TransitService;
import com.nokia.transit.config.ResourceProperties;
import com.nokia.transit.exception.NoConnectionException;
import com.nokia.transit.exception.TimeoutException;
import com.nokia.transit.http.RequestManager;
import com.nokia.transit.license.AppConfig;
import com.nokia.transit.location.LocationService;
import com.nokia.transit.location.ResultListener;
import com.nokia.transit.model.Itinerary;
import com.nokia.transit.model.Place;
import com.nokia.transit.model.Segment;
import com.nokia.transit.model.Transfer;
import com.nokia.transit.model.TransferList;
import com.nokia.transit.model2.GeoPoint;
import com.nokia.transit.model2.Route;
import com.nokia.transit.model2.RouteRequest;
import com.nokia.transit.model2.SearchOptions;
import com.nokia.transit.model2.StepList;
import com.nokia.transit.model2.Stop;
import com.nokia.transit.model2.TripList;
import com.nokia.transit.model2.Waypoint;
import com.nokia.transit.model2.WaypointList;
import com.nokia.transit.parse.TransitParser;
import com.nokia.transit.storage.TransitDatabase;

/**
 * TransitApp's service calls inside the emulator against the stand-in server (its data set:
 * stubs/server/dataset.txt), and the failures the app handles.
 */
@RunWith(InEmulator.class)
public class TransitAppTest {

	/** A Monday inside the stand-in's timetable period. */
	private static final Date EIGHT_AM = at(2030, 6, 3, 8, 0);

	@Test
	public void placeAndStationSearchMergesBothSortedByDistance() throws Exception {
		// The result merges place hits and station hits into one TransferList; this test finds one
		// place, one station and one more hit, and the count of 3 rules out duplicates.
		TransferList found = TransitApp.findStops("Park");
		Transfer place = find(found, "North Park Playground");
		assertEquals("40 Park Drive, Lakeside", place.getEndName());
		assertEquals("leisure-outdoor", place.getType());
		assertEquals(47.669112, place.getLatitude(), 1e-6);
		assertEquals(-122.136525, place.getLongitude(), 1e-6);
		Transfer station = find(found, "North Park");
		assertEquals("8007", station.getId());
		assertEquals("Park Drive", station.getEndName());
		assertEquals("station", station.getType());
		find(found, "Riverside Park");
		assertEquals(3, found.getTransferCount());
		// Compares each adjacent pair, so with 3 hits it checks (0,1) and (1,2): getRelevance must
		// never decrease along the list.
		for (int i = 1; i < found.getTransferCount(); i++) {
			assertTrue(found.getTransfer(i - 1).getRelevance() <= found.getTransfer(i).getRelevance());
		}
	}

	@Test
	public void journeySearchHonoursTheTimeAndSavesTheRequestAsRecent() throws Exception {
		// Clearing first means the single saved request checked below can only come from this
		// search.
		TransitDatabase.getInstance().clearRecentRoutes();
		RouteRequest request = journey(1, EIGHT_AM);
		// Passing true saves the request among the recent routes. The returned value is the city
		// route, and the full connection result is read afterwards through getLastResult.
		com.nokia.transit.model.Route city = TransitApp.search(request, true);
		assertEquals("Lakeside", city.getName());
		assertEquals("TT", city.getEntry(0).getCode());
		Route result = TransitApp.getLastResult();
		// assertSame requires the result to keep the very request object passed in, not a copy.
		assertSame(request, result.getRequest());
		assertEquals(5, result.getLegCount());
		Itinerary trip = result.getLeg(1);
		assertEquals("North Park Playground", trip.getNote());
		assertEquals("Eastgate", trip.getSummary());
		assertEquals(4, trip.getStageCount());
		assertEquals("22", trip.getStage(1).getSegment().getService().getName());
		assertEquals("Central Station", trip.getStage(1).getJourney().getPlace().getName());
		assertEquals("10", trip.getStage(2).getSegment().getService().getName());
		// Mode 1 searches by departure, so some leg must leave within 15 minutes after the
		// requested time.
		assertTrue(departsWithin(result, EIGHT_AM, 15));
		RouteRequest[] recent = TransitDatabase.getInstance().getRouteRequests();
		assertEquals(1, recent.length);
		assertEquals("North Park Playground", recent[0].getOrigin().getStartName());
		assertEquals("Eastgate", recent[0].getDestination().getStartName());

		// Arriving by the time, not saved.
		TransitApp.search(journey(2, EIGHT_AM), false);
		result = TransitApp.getLastResult();
		// Mode 2 searches by arrival, so no leg need depart just after the time; instead some
		// journey must arrive just before it.
		assertFalse(departsWithin(result, EIGHT_AM, 15));
		boolean arrivesJustBefore = false;
		for (int i = 0; i < result.getLegCount(); i++) {
			// early is the requested time minus a leg's arrival. An arrival 8 minutes before gives
			// 480000 ms, which counts because it lies in [0, 900000).
			long early = EIGHT_AM.getTime() - result.getLeg(i).getJourney().getDate().getTime();
			arrivesJustBefore |= early >= 0 && early < 15 * 60000;
		}
		assertTrue(arrivesJustBefore);
		// The second search passed false, so the recent list still holds only the first request.
		assertEquals(1, TransitDatabase.getInstance().getRouteRequests().length);
	}

	@Test
	public void nearbyStationsAreTheNearestFive() throws Exception {
		Waypoint here = new Waypoint();
		here.setStop(transfer("p005", "North Park Playground", 47.669112, -122.136525));
		StepList stations = TransitApp.fetchConnections(here);
		// The fetch returns exactly five stations, and the loop below checks that their distances
		// never decrease, starting with North Park at 112.
		assertEquals(5, stations.getStationCount());
		assertEquals("8007", stations.getStation(0).getCode());
		assertEquals("North Park", stations.getStation(0).getName());
		assertEquals(112, stations.getStation(0).getDistance());
		for (int i = 1; i < stations.getStationCount(); i++) {
			assertTrue(stations.getStation(i - 1).getDistance() <= stations.getStation(i).getDistance());
		}
	}

	@Test
	public void stationBoardListsTheNextDepartures() throws Exception {
		Stop stop = new Stop();
		stop.setPlace(station("8007", 47.668212, -122.137192));
		// now is captured before the call. The first departure may be at most 60000 ms earlier
		// than now, and each later one no earlier than the one before it.
		long now = System.currentTimeMillis();
		TripList board = TransitApp.fetchNearby(stop);
		assertEquals(10, board.getTripCount());
		for (int i = 0; i < board.getTripCount(); i++) {
			Segment departure = board.getTrip(i);
			assertEquals("22", departure.getService().getName());
			assertEquals("South Terminal", departure.getService().getDirection());
			assertEquals("8007", departure.getPlace().getCode());
			assertTrue(departure.getDate().getTime() >= (i == 0 ? now - 60000 : board.getTrip(i - 1).getDate().getTime()));
		}
	}

	@Test
	public void cityCoverageIsFetchedOnceThenServedFromTheCache() throws Exception {
		WaypointList cities = TransitApp.fetchCachedResult(point(47.64483, -122.141197));
		com.nokia.transit.model.Route lakeside = cities.getCity(0);
		assertEquals("Lakeside", lakeside.getName());
		assertEquals("Lakeside, WA", lakeside.getCode());
		assertEquals("Washington", lakeside.getStartName());
		assertEquals("USA", lakeside.getEndName());
		assertEquals(2, lakeside.getEntryCount());
		assertEquals("Bay Ferries", lakeside.getEntry(1).getTitle());
		// A second, far-away point returns the identical object, which shows the coverage list is
		// fetched once and then reused regardless of position.
		assertSame(cities, TransitApp.fetchCachedResult(point(39.74, -104.99)));
	}

	@Test
	public void coverageSearchFindsCitiesByName() throws Exception {
		GeoPoint query = new GeoPoint();
		query.setName("port");
		WaypointList cities = TransitApp.fetchLocations(query);
		assertEquals(2, cities.getCityCount());
		assertEquals("Southport, OR", cities.getCity(0).getCode());
		assertEquals("Westport, WA", cities.getCity(1).getCode());
	}

	@Test
	public void indentedAnswersReadAsTheCompactOnes() throws Exception {
		String server = AppConfig.getPublicTransportServer();
		// The raw XML is fetched straight through RequestManager so that the same answer can be
		// parsed both as sent and with whitespace added between its tags.
		String cities = RequestManager.getInstance().fetch(server + "coverage/v1/search.xml?client=s40&q=port", 8);
		WaypointList indented = TransitParser.parseCities(indented(cities));
		assertEquals(2, indented.getCityCount());
		assertEquals("Westport, WA", indented.getCity(1).getCode());
		assertEquals("Westport Transit", indented.getCity(1).getEntry(0).getTitle());

		RouteRequest request = journey(1, EIGHT_AM);
		String route = RequestManager.getInstance().fetch(server + "metarouter/rest/routeservice/v2/route?lang=en"
				+ "&startX=-122.136525&startY=47.669112&destX=-122.106491&destY=47.646629&time=2030-06-03T08:00:00&arrival=0", 0);
		Route connections = TransitParser.parseConnections(request, indented(route));
		// The indented route must give the same leg count as the compact one parsed from the same
		// string.
		assertEquals(TransitParser.parseConnections(request, route).getLegCount(), connections.getLegCount());
		assertEquals(4, connections.getLeg(1).getStageCount());

		String board = RequestManager.getInstance().fetch(server + "metarouter/rest/boardservice/v2/stationboard?max=10&lang=en"
				+ "&stnId=8007&time=2030-06-03T08:00:00", 4);
		TripList departures = TransitParser.parseDepartures(indented(board));
		assertEquals(10, departures.getTripCount());
		assertEquals("22", departures.getTrip(0).getService().getName());
	}

	@Test
	public void staticMapIsTheServersPng() throws Exception {
		// Here setRadius and setThreshold take the map centre's latitude and longitude, and
		// setWalkOption and setModeOption take the width and height that the assertions below
		// expect.
		SearchOptions options = new SearchOptions();
		options.setRadius(47.64483);
		options.setThreshold(-122.141197);
		options.setWalkOption(240);
		options.setModeOption(200);
		options.setTransfers(15);
		Image map = TransitApp.loadImage(options);
		assertEquals(240, map.getWidth());
		assertEquals(200, map.getHeight());
		int[] pixel = new int[1];
		// Reads one pixel at (120,100), the centre of a 240x200 image; masking with 0xffffff drops
		// the alpha byte before comparing.
		map.getRGB(pixel, 0, 1, 120, 100, 1, 1);
		assertEquals(0x00aeef, pixel[0] & 0xffffff);
		// A pixel near the corner, at (5,5), must have a different colour from the centre.
		map.getRGB(pixel, 0, 1, 5, 5, 1, 1);
		assertEquals(0xf2efe9, pixel[0] & 0xffffff);
	}

	@Test
	public void aNewPositionIsReverseGeocodedIntoTheCurrentLocation() throws Exception {
		// One-element arrays let the anonymous listener hand its results back to the test thread;
		// the listener's monitor guards both of them.
		final Transfer[] located = new Transfer[1];
		final boolean[] done = new boolean[1];
		ResultListener listener = new ResultListener() {
			public synchronized void onLocation(Transfer location) {
				located[0] = location;
				done[0] = true;
				notifyAll();
			}

			public synchronized void onError() {
				done[0] = true;
				notifyAll();
			}
		};
		// The emulated phone reads its fix from this property; the finally block clears it so
		// later tests start without a fix.
		System.setProperty("stubs.location", "47.6457,-122.1385");
		try {
			// Holding the listener's lock before requesting means a callback cannot call notifyAll
			// before the wait begins, because the callbacks are synchronized on the same lock. The
			// loop waits in 500 ms slices for at most 10 s and rechecks done after each slice.
			synchronized (listener) {
				LocationService.requestLocation(listener);
				for (long end = System.currentTimeMillis() + 10000; !done[0] && System.currentTimeMillis() < end;) {
					listener.wait(500);
				}
			}
		} finally {
			System.clearProperty("stubs.location");
		}
		assertNotNull("no location", located[0]);
		assertEquals("100 Cedar Court, Lakeside", located[0].getStartName());
		assertSame(located[0], LocationService.getLastLocation());
		// The database keeps the position as latitude and longitude joined by a pipe.
		assertEquals("47.6457|-122.1385", TransitDatabase.getInstance().getLocation());
	}

	@Test
	public void aMessageCodeBecomesTheBackendErrorText() throws Exception {
		// A time the server answers with no connections: the leg count is 0, and the summary's
		// value carries the message code, which getBackendError maps to the localized string under
		// the S40_BACKEND_ERROR_ prefix.
		TransitApp.search(journey(1, at(2045, 1, 2, 8, 0)), false);
		Route result = TransitApp.getLastResult();
		assertEquals(0, result.getLegCount());
		assertEquals("K9360", result.getSummary().getValue());
		assertEquals(TransitApp.getStrings().getString("S40_BACKEND_ERROR_K9360"), TransitService.getBackendError(result.getSummary().getValue()));
	}

	@Test
	public void durationsReadWithOrWithoutTheirMinutes() {
		// 1 h + 30 min + 15 s = 3600000 + 1800000 + 15000 = 5415000 ms. The next two inputs each
		// omit one unit, and the missing unit counts as zero.
		assertEquals(5415000, TransitService.parseDuration("PT1H30M15S"));
		assertEquals(3615000, TransitService.parseDuration("PT1H15S"));
		assertEquals(1815000, TransitService.parseDuration("PT30M15S"));
	}

	@Test
	public void nothingFoundGivesEmptyResults() throws Exception {
		// Each search for unknown input must return an empty list rather than null or an
		// exception.
		assertEquals(0, TransitApp.findStops("Zzyzx").getTransferCount());
		Stop unknown = new Stop();
		unknown.setPlace(station("9999", 47.64483, -122.141197));
		assertEquals(0, TransitApp.fetchNearby(unknown).getTripCount());
		GeoPoint query = new GeoPoint();
		query.setName("Zzyzx");
		assertEquals(0, TransitApp.fetchLocations(query).getCityCount());
	}

	@Test
	public void http408IsATimeout() throws Exception {
		ServerSocket server = answering(408);
		Hashtable settings = settings();
		// put returns the previous base URL, which is kept so the finally block can restore it for
		// the tests that follow.
		Object base = settings.put("server.publictransport", "http://127.0.0.1:" + server.getLocalPort() + "/");
		try {
			TransitApp.search(journey(1, EIGHT_AM), false);
			fail("no TimeoutException");
		} catch (TimeoutException expected) {
		} finally {
			settings.put("server.publictransport", base);
			// Closing the socket makes the blocked accept throw, which ends the answering thread.
			server.close();
		}
	}

	@Test
	public void anUnreachableServerIsNoConnectionOnceBothSearchesFail() throws Exception {
		// Binding to port 0 and closing at once yields a port with no listener, so a connection to
		// it is refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		closed.close();
		String nowhere = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		Hashtable settings = settings();
		Object places = settings.put("server.places", nowhere);
		Object transport = settings.get("server.publictransport");
		try {
			// With only the places server unreachable, findStops still returns the station hit.
			// NoConnectionException is expected only after the transport server fails too.
			TransferList stationsOnly = TransitApp.findStops("Park");
			assertEquals(1, stationsOnly.getTransferCount());
			assertEquals("North Park", stationsOnly.getTransfer(0).getStartName());
			settings.put("server.publictransport", nowhere);
			TransitApp.findStops("Park");
			fail("no NoConnectionException");
		} catch (NoConnectionException expected) {
		} finally {
			settings.put("server.places", places);
			settings.put("server.publictransport", transport);
		}
	}

	// ---- helpers

	private static Date at(int year, int month, int day, int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		// Calendar months are zero-based, hence month - 1. Seconds and milliseconds are zeroed so
		// that equal arguments always give an equal Date in the default time zone.
		calendar.set(year, month - 1, day, hour, minute, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	private static Transfer transfer(String id, String title, double lat, double lon) {
		Transfer transfer = new Transfer();
		transfer.setId(id);
		transfer.setStartName(title);
		transfer.setEndName("");
		transfer.setLatitude(lat);
		transfer.setLongitude(lon);
		return transfer;
	}

	/** From North Park Playground (a place) to Eastgate (a station) in the given time mode. */
	private static RouteRequest journey(int mode, Date time) {
		RouteRequest request = new RouteRequest();
		request.setOrigin(transfer("p005", "North Park Playground", 47.669112, -122.136525));
		request.setDestination(transfer("8005", "Eastgate", 47.646629, -122.106491));
		request.setMode(mode);
		request.setTime(time);
		return request;
	}

	private static boolean departsWithin(Route result, Date time, int minutes) {
		boolean found = false;
		for (int i = 0; i < result.getLegCount(); i++) {
			// late is a leg's departure minus the given time. A departure 10 minutes after,
			// checked with a 15-minute window, gives 600000 < 900000 and counts.
			long late = result.getLeg(i).getSegment().getDate().getTime() - time.getTime();
			found |= late >= 0 && late < minutes * 60000;
		}
		return found;
	}

	/** The server's answer with a line break and an indent between each two tags. */
	private static String indented(String xml) {
		// Only adjacent tags are split: "<a><b/>" becomes "<a>", a line break, two spaces and
		// "<b/>"; text between tags is left as it is.
		return xml.replace("><", ">\n  <");
	}

	private static Place station(String id, double lat, double lon) {
		Place place = new Place();
		place.setCode(id);
		place.setLatitude(lat);
		place.setLongitude(lon);
		return place;
	}

	private static GeoPoint point(double lat, double lon) {
		GeoPoint point = new GeoPoint();
		point.setLatitude(lat);
		point.setLongitude(lon);
		return point;
	}

	private static Transfer find(TransferList list, String title) {
		for (int i = 0; i < list.getTransferCount(); i++) {
			if (title.equals(list.getTransfer(i).getStartName())) {
				return list.getTransfer(i);
			}
		}
		// fail throws, so the return after it is never reached; the compiler still requires it.
		fail(title + " not found");
		return null;
	}

	/** The app's settings as read from /config.properties, to point a server elsewhere. */
	private static Hashtable settings() throws Exception {
		// Reads AppConfig's private static config object (hence get(null)) and then that object's
		// values table. Puts into the returned table change the running app's settings directly.
		Field config = AppConfig.class.getDeclaredField("config");
		config.setAccessible(true);
		Field values = ResourceProperties.class.getDeclaredField("values");
		values.setAccessible(true);
		return (Hashtable) values.get(config.get(null));
	}

	/** A server on 127.0.0.1 that answers every request with the status; closing it ends it. */
	private static ServerSocket answering(final int status) throws IOException {
		// Port 0 picks a free port; the socket is bound to the loopback address only and queues up
		// to 8 pending connections.
		final ServerSocket server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
		new Thread() {
			public void run() {
				try {
					while (true) {
						Socket socket = server.accept();
						BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
						// Skips the request's header lines up to the blank line; a body, if any,
						// is never read before the fixed answer is written.
						for (String line = in.readLine(); line != null && line.length() > 0; line = in.readLine()) {
						}
						// Every request gets the given status with an empty body, and Connection:
						// close makes the client open a new connection for its next request.
						socket.getOutputStream().write(("HTTP/1.1 " + status + " Status\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
						socket.close();
					}
				} catch (IOException closed) {
				}
			}
		}.start();
		return server;
	}
}
