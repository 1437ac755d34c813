/*
 * Runs inside the emulator through the InEmulator runner, against the shared TransitDatabase
 * instance; each test first clears the list it uses, so the order of the tests does not matter. It
 * checks that recent routes are capped at ten, newest first, with a repeat moved up, and that
 * saved journeys come back whole, are capped at ten and refuse an eleventh. It also checks special
 * characters in names, that a parse failure does not spoil the next parse, that saved stops are
 * removed one at a time, and that a record store opened for twelve records holds all twelve. The
 * journeys come from a live search through TransitApp.
 */
package com.nokia.transit.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.nokia.maps.service.TransitService;
import com.nokia.transit.core.InEmulator;
import com.nokia.transit.core.TransitApp;
import com.nokia.transit.exception.PersistenceSpaceException;
import com.nokia.transit.license.SelectedPlace;
import com.nokia.transit.model.Itinerary;
import com.nokia.transit.model.NameValue;
import com.nokia.transit.model.Service;
import com.nokia.transit.model.Stage;
import com.nokia.transit.model.TimeRange;
import com.nokia.transit.model.Transfer;
import com.nokia.transit.model.TransferList;
import com.nokia.transit.model2.RouteRequest;
import com.nokia.transit.parser.ConnectionParser;

/**
 * The app's record store in the emulator: recent routes, saved journeys and saved stops written
 * and read back.
 */
@RunWith(InEmulator.class)
public class TransitDatabaseTest {

	@Test
	public void recentRoutesKeepTheTenLatestMostRecentFirst() {
		TransitDatabase db = TransitDatabase.getInstance();
		db.clearRecentRoutes();
		// i runs from 0 to 10, saving eleven routes, so "From 0" falls out: index 0 is "From 10"
		// and index 9 is "From 1".
		for (int i = 0; i <= 10; i++) {
			db.saveRecentRoute(route("From " + i, "To " + i));
		}
		RouteRequest[] recent = db.getRouteRequests();
		assertEquals(10, recent.length);
		assertEquals("From 10", recent[0].getOrigin().getStartName());
		assertEquals("From 1", recent[9].getOrigin().getStartName());

		// A repeat moves to the top, once.
		db.saveRecentRoute(route("From 5", "To 5"));
		// The order is now From 5, 10, 9, 8, 7, 6, 4, 3, 2, 1, so index 6 is "From 4". A length
		// still at 10 shows that the old "From 5" entry left the list rather than being doubled.
		recent = db.getRouteRequests();
		assertEquals(10, recent.length);
		assertEquals("From 5", recent[0].getOrigin().getStartName());
		assertEquals("From 10", recent[1].getOrigin().getStartName());
		assertEquals("From 4", recent[6].getOrigin().getStartName());

		// Every field that place() set must survive storage; the end name is "street " plus the
		// title.
		Transfer origin = recent[0].getOrigin();
		Transfer destination = recent[0].getDestination();
		assertEquals("id From 5", origin.getId());
		assertEquals("street From 5", origin.getEndName());
		assertEquals(47.5, origin.getLatitude(), 0);
		assertEquals(-122.25, origin.getLongitude(), 0);
		assertEquals("0701", origin.getIconCode());
		assertEquals(120, origin.getDistance(), 0);
		assertEquals("4.5", origin.getRating());
		assertEquals("station", origin.getType());
		assertEquals("To 5", destination.getStartName());
	}

	@Test
	public void savedJourneysComeBackWholeNewestFirstTenAtMost() throws Exception {
		TransitDatabase db = TransitDatabase.getInstance();
		db.clearSavedAddresses();
		Itinerary trip = trip();

		db.addSavedAddress("Work", trip);
		SelectedPlace[] saved = db.getSavedAddresses();
		assertEquals(1, saved.length);
		assertEquals("Work", saved[0].getName());
		Itinerary back = saved[0].getPlace();
		// Comparing the XML of both journeys covers the whole itinerary; the checks below pin
		// particular values.
		assertEquals(TransitService.connectionToXml(trip), TransitService.connectionToXml(back));
		assertEquals(4, back.getStageCount());
		assertEquals("North Park Playground", back.getNote());
		// Dates are compared in whole seconds, so a difference in milliseconds does not fail the
		// test.
		assertEquals(trip.getSegment().getDate().getTime() / 1000, back.getSegment().getDate().getTime() / 1000);
		assertEquals("10", back.getStage(2).getSegment().getService().getName());
		assertEquals(trip.getStage(1).getTimetable().getVisitCount(), back.getStage(1).getTimetable().getVisitCount());

		// Trips 2 to 10 plus Work make ten. Newest first, "Trip 10" is at index 0 and "Work" at
		// index 9.
		for (int i = 2; i <= 10; i++) {
			db.addSavedAddress("Trip " + i, trip);
		}
		saved = db.getSavedAddresses();
		assertEquals(10, saved.length);
		assertEquals("Trip 10", saved[0].getName());
		assertEquals("Work", saved[9].getName());
		assertEquals(4, saved[9].getPlace().getStageCount());
		// Unlike recent routes, which drop their oldest entry, saved journeys refuse an eleventh
		// with PersistenceSpaceException.
		try {
			db.addSavedAddress("Eleventh", trip);
			fail("an eleventh journey was saved");
		} catch (PersistenceSpaceException expected) {
		}
	}

	@Test
	public void quotesAmpersandsAndAngleBracketsInNamesComeBackAsSaved() throws Exception {
		TransitDatabase db = TransitDatabase.getInstance();
		db.clearSavedAddresses();
		Itinerary trip = trip();
		// The note, the stop name and the attribute value carry quotes, ampersands and angle
		// brackets, characters with a meaning in XML markup.
		trip.setNote("Fish & Chips \"Harbour\"");
		trip.getStage(1).getJourney().getPlace().setName("Stop \"A\" & B");
		NameValue note = new NameValue();
		note.setName("note");
		note.setValue("Low floor < 30 cm");
		trip.getStage(1).getSegment().getService().addAttribute(note);

		db.addSavedAddress("Marks", trip);
		Itinerary back = db.getSavedAddresses()[0].getPlace();
		assertEquals("Fish & Chips \"Harbour\"", back.getNote());
		assertEquals("Eastgate", back.getSummary());
		assertEquals("Stop \"A\" & B", back.getStage(1).getJourney().getPlace().getName());
		Service line = back.getStage(1).getSegment().getService();
		// The attribute added above is the last one, so it is read at count minus one.
		assertEquals("Low floor < 30 cm", line.getAttribute(line.getAttributeCount() - 1).getValue());
	}

	/** The second trip found from North Park Playground to Eastgate at 8:00 on a Monday. */
	private static Itinerary trip() throws Exception {
		RouteRequest request = new RouteRequest();
		request.setOrigin(place("p005", "North Park Playground", 47.669112, -122.136525));
		request.setDestination(place("8005", "Eastgate", 47.646629, -122.106491));
		Calendar eightAm = Calendar.getInstance();
		// set fixes the time to the second but leaves the current milliseconds in place.
		eightAm.set(2030, Calendar.JUNE, 3, 8, 0, 0);
		request.setTime(eightAm.getTime());
		TransitApp.search(request, false);
		// getLeg(1) is the second leg, counting from 0.
		return TransitApp.getLastResult().getLeg(1);
	}

	/**
	 * The timeout turns a parser that never returns into a failure.
	 */
	@Test(timeout = 20000)
	public void aJourneyThatCannotBeReadFailsAndLeavesTheNextOneWhole() {
		Itinerary walk = new Itinerary();
		walk.setTitle("R1");
		Stage stage = new Stage();
		TimeRange range = new TimeRange();
		range.setStart(240);
		stage.setTimeRange(range);
		walk.addStage(stage);
		String xml = TransitService.connectionToXml(walk);
		// Both must make parseConnection throw a RuntimeException: one has a transfers attribute
		// given as a word, the other has Sections holding only whitespace.
		String[] unreadable = {"<Connection id=\"R2\" transfers=\"one\"></Connection>",
				"<Connection id=\"R3\"><Sections> </Sections></Connection>"};
		for (int i = 0; i < unreadable.length; i++) {
			try {
				ConnectionParser.parseConnection(unreadable[i]);
				fail("read " + unreadable[i]);
			} catch (RuntimeException expected) {
			}
			// After each rejected input, the one-stage walk must still parse back with title R1
			// and start 240.
			Itinerary back = ConnectionParser.parseConnection(xml);
			assertEquals("R1", back.getTitle());
			assertEquals(240, back.getStage(0).getTimeRange().getStart());
		}
	}

	@Test
	public void savedStopsStayApartWhateverIsRemoved() {
		TransitDatabase db = TransitDatabase.getInstance();
		db.clearSavedStops();
		db.addSavedStop(place("8001", "Central Station", 47.6447, -122.1411));
		// The stop is removed by the transfer that was read back from the store.
		db.removeSavedStop(db.getSavedStops().getTransfer(0));
		// Emptied, then one stop again: it is the only one, and it can be removed.
		db.addSavedStop(place("8002", "Market Square", 47.6385, -122.1322));
		assertEquals(1, db.getSavedStops().getTransferCount());
		db.removeSavedStop(db.getSavedStops().getTransfer(0));
		assertEquals(0, db.getSavedStops().getTransferCount());

		// A stop that is not saved takes none of the saved ones with it.
		db.addSavedStop(place("8001", "Central Station", 47.6447, -122.1411));
		db.addSavedStop(place("8002", "Market Square", 47.6385, -122.1322));
		db.addSavedStop(place("8003", "Library Corner", 47.6402, -122.1285));
		// Id 9999 matches no saved stop, so all three remain.
		db.removeSavedStop(place("9999", "Nowhere", 47.5, -122.5));
		TransferList saved = db.getSavedStops();
		assertEquals(3, saved.getTransferCount());
		// Newest first: the last stop added comes back at index 0.
		assertEquals("Library Corner", saved.getTransfer(0).getStartName());
		assertEquals("Market Square", saved.getTransfer(1).getStartName());
		assertEquals("Central Station", saved.getTransfer(2).getStartName());
		assertEquals(-122.1411, saved.getTransfer(2).getLongitude(), 0);
	}

	@Test
	public void aStoreOpenedForMoreRecordsHoldsThemAll() {
		// Opened for twelve records, the store must accept and return record 12.
		RecordStoreDatabase store = new RecordStoreDatabase("TwelveRecords", 12);
		assertTrue(store.writeString(12, "twelfth"));
		assertEquals("twelfth", store.readString(12));
	}

	private static RouteRequest route(String from, String to) {
		RouteRequest request = new RouteRequest();
		request.setOrigin(place("id " + from, from, 47.5, -122.25));
		request.setDestination(place("id " + to, to, 47.25, -122.5));
		return request;
	}

	/**
	 * Only id, title and position vary; the other fields are fixed values, which the recent-routes
	 * test checks after storage.
	 */
	private static Transfer place(String id, String title, double lat, double lon) {
		Transfer transfer = new Transfer();
		transfer.setId(id);
		transfer.setStartName(title);
		transfer.setEndName("street " + title);
		transfer.setLatitude(lat);
		transfer.setLongitude(lon);
		transfer.setIconCode("0701");
		transfer.setDistance(120);
		transfer.setRating("4.5");
		transfer.setType("station");
		return transfer;
	}
}
