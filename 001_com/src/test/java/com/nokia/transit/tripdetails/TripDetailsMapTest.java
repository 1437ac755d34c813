package com.nokia.transit.tripdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Display;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.nokia.map.LocationSink;
import com.nokia.map.MapCanvas;
import com.nokia.map.MapFactory;
import com.nokia.map.MapViewport;
import com.nokia.map.ScreenPoint;
import com.nokia.map.ZoomableLocation;
import com.nokia.maps.service.GeoPoint;
import com.nokia.transit.core.TransitApp;
import com.nokia.transit.license.AppSetting;
import com.nokia.transit.location.LocationService;
import com.nokia.transit.mapcontrols.PositionButton;
import com.nokia.transit.model.Itinerary;
import com.nokia.transit.model.Journey;
import com.nokia.transit.model.Segment;
import com.nokia.transit.model.Service;
import com.nokia.transit.model.Stage;
import com.nokia.transit.model.Transfer;
import com.nokia.transit.model2.RouteRequest;
import com.nokia.transit.testing.Backend;
import com.nokia.transit.testing.Emulator;

/**
 * The map of a leg: a leg of a journey that the stand-in server plans is
 * opened in TripDetailsMap as the trip details screen opens it, with tiles, copyright documents
 * and the walking route from the stand-in; then the map is used as a person would.
 */
public class TripDetailsMapTest {

	/** The phone's position (the stand-in location provider reads it), north-east of the journey's start. */
	private static final String POSITION = "47.6520,-122.1300,30";

	private static Emulator emulator;
	private static int tilePort;

	@BeforeClass
	public static void start() {
		System.setProperty("stubs.location", POSITION);
		tilePort = Backend.start().getPort();
		emulator = Emulator.start("com.nokia.transit.core.NokiaTransitMIDlet");
	}

	@AfterClass
	public static void stop() {
		if (emulator != null) {
			emulator.stop();
		}
		System.clearProperty("stubs.location");
	}

	/** A ride leg is drawn from its shape in its line colour over the stand-in's tiles, with its end pins. */
	@Test
	public void rideLegIsDrawnInItsLineColourOverTheTiles() throws Exception {
		Map<String, Object> leg = open(false);
		BufferedImage screen = emulator.screenshot();
		int colour = (Integer) leg.get("colour");
		int[] points = (int[]) leg.get("points");
		assertTrue("a line needs two points", points.length >= 4);
		for (int i = 0; i + 3 < points.length; i += 2) {
			int x = (points[i] + points[i + 2]) / 2, y = (points[i + 1] + points[i + 3]) / 2;
			assertTrue("line colour at " + x + "," + y, near(screen, x, y, colour, 2));
		}
		assertPins(screen, leg);
		// A point of the map away from the line shows the stand-in's tile there.
		int x = 200, y = 240;
		assertEquals("tile pixel", tilePixel(leg, x, y), screen.getRGB(x, y) & 0xffffff);
		assertEquals("normal.day.mobile", leg.get("scheme"));
	}

	/** A walking leg without a shape is routed on foot by the stand-in; its route is drawn and fitted. */
	@Test
	public void walkingLegIsRoutedAndFitted() throws Exception {
		Map<String, Object> leg = open(true);
		int[] ends = (int[]) leg.get("ends");
		// The stand-in walks east or west first, then north or south: the corner lies on the
		// start's row and the end's column.
		int cornerX = ends[2], cornerY = ends[1];
		BufferedImage screen = emulator.screenshot();
		for (int i = 0; i < 4; i += 2) {
			assertTrue("end on screen", ends[i] >= 0 && ends[i] < 240 && ends[i + 1] >= 45 && ends[i + 1] < 320);
		}
		assertTrue("the map is fitted to the walk", Math.abs(ends[0] - ends[2]) > 60 || Math.abs(ends[1] - ends[3]) > 60);
		assertTrue("first stretch drawn", dark(screen, (ends[0] + cornerX) / 2, cornerY));
		// The walk's black is laid over the tile at its alpha, 0xaa.
		int tile = tilePixel(leg, (ends[0] + cornerX) / 2, cornerY), shown = screen.getRGB((ends[0] + cornerX) / 2, cornerY);
		for (int shift = 0; shift < 24; shift += 8) {
			assertEquals("walk over tile", (tile >> shift & 255) * (255 - 0xaa) / 255, shown >> shift & 255, 2);
		}
		assertTrue("second stretch drawn", dark(screen, cornerX, (cornerY + ends[3]) / 2));
		// A point of the straight line between the ends (away from the crosshair in the middle).
		int diagonalX = (ends[0] + 3 * ends[2]) / 4, diagonalY = (ends[1] + 3 * ends[3]) / 4;
		assertTrue("no straight line", !dark(screen, diagonalX, diagonalY));
		assertPins(screen, leg);
	}

	/** A walking leg whose route cannot be had shows its two end pins, without a line. */
	@Test
	public void walkingLegWithoutItsRouteShowsItsEndPins() throws Exception {
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		AppSetting.set(emulator, "server.routing", "http://127.0.0.1:" + closed.getLocalPort() + "/routing/7.2/calculateroute.json");
		closed.close();
		try {
			Map<String, Object> leg = open(true);
			BufferedImage screen = emulator.screenshot();
			assertPins(screen, leg);
			int[] ends = (int[]) leg.get("ends");
			assertTrue("no line", !dark(screen, (ends[0] + ends[2]) / 2, ends[1]) && !dark(screen, ends[2], (ends[1] + ends[3]) / 2));
		} finally {
			AppSetting.set(emulator, "server.routing", "http://127.0.0.1:" + tilePort + "/routing/7.2/calculateroute.json");
		}
	}

	/** Pan by keys and by dragging, zoom by * and #, the map type, and the position button. */
	@Test
	public void mapIsPannedZoomedSwitchedAndCentredOnThePosition() throws Exception {
		open(false);
		Map<String, Object> before = probe();
		// A key pans as it goes down, not when it comes up.
		emulator.keyPressed(KeyEvent.VK_LEFT);
		assertEquals(at(before, "start", 0) + 1, at(probe(), "start", 0));
		emulator.keyReleased(KeyEvent.VK_LEFT);
		emulator.pressKey(KeyEvent.VK_UP);
		Map<String, Object> after = probe();
		// A key press pans by one pixel: the map moves right and down under the view.
		assertEquals(at(before, "start", 0) + 1, at(after, "start", 0));
		assertEquals(at(before, "start", 1) + 1, at(after, "start", 1));
		// Held, a key pans on, faster and faster, up to the view's width / 32 every 100 ms.
		before = after;
		emulator.holdKey(KeyEvent.VK_RIGHT, 1000);
		after = probe();
		assertTrue("held key pans on", at(before, "start", 0) - at(after, "start", 0) > 30);
		emulator.drag(120, 200, 60, 150, 10, 300);
		before = after;
		after = probe();
		assertEquals(at(before, "start", 0) - 60, at(after, "start", 0), 2);
		assertEquals(at(before, "start", 1) - 50, at(after, "start", 1), 2);

		int zoom = (Integer) after.get("zoom");
		emulator.type("*");
		assertEquals(zoom + 1, probe().get("zoom"));
		emulator.type("#");
		emulator.type("#");
		assertEquals(zoom - 1, probe().get("zoom"));
		// Two quick taps on the map zoom in.
		int[] free = awayFromPins(probe());
		emulator.tap(free[0], free[1]);
		emulator.tap(free[0], free[1]);
		assertEquals(zoom, probe().get("zoom"));

		// The layers button opens the map types; satellite is the right one of the first row.
		emulator.tap(210, 290);
		waitForScreen(MapOptionsCanvas.class);
		emulator.tap(180, 100);
		waitForScreen(TripDetailsMap.class);
		emulator.waitFor(1500);
		Map<String, Object> satellite = probe();
		assertEquals("satellite.day", satellite.get("scheme"));
		assertEquals(tilePixel(satellite, 200, 240), emulator.screenshot().getRGB(200, 240) & 0xffffff);

		// The position button moves the phone's position to the middle of the view.
		assertTrue(Math.abs(at(satellite, "position", 0) - 120) + Math.abs(at(satellite, "position", 1) - 160) > 20);
		emulator.tap(30, 290);
		Map<String, Object> centred = probe();
		assertEquals(120, at(centred, "position", 0), 1);
		assertEquals(160, at(centred, "position", 1), 1);
	}

	/** The position button's own request may answer before the button is on its map. */
	@Test
	public void aPositionFoundBeforeTheButtonIsOnTheMapIsShownOnIt() throws Exception {
		assertEquals(Boolean.TRUE, call(EarlyPosition.class, null).get("shown"));
	}

	/** A point of the map that no pin, button or header covers. */
	private static int[] awayFromPins(Map<String, Object> map) {
		int[] ends = (int[]) map.get("ends");
		int[][] candidates = {{120, 230}, {60, 230}, {180, 230}, {60, 100}, {180, 100}};
		for (int[] c : candidates) {
			if (Math.abs(c[0] - ends[0]) + Math.abs(c[1] - ends[1]) > 60 && Math.abs(c[0] - ends[2]) + Math.abs(c[1] - ends[3]) > 60) {
				return c;
			}
		}
		throw new AssertionError("no free point");
	}

	private static void waitForScreen(Class<?> screen) {
		for (int i = 0; i < 30 && !screen.getName().equals(emulator.getCurrentClassName()); i++) {
			emulator.waitFor(100);
		}
		assertEquals(screen.getName(), emulator.getCurrentClassName());
	}

	private static void assertPins(BufferedImage screen, Map<String, Object> leg) throws Exception {
		int[] ends = (int[]) leg.get("ends");
		String[] pins = {"/map/ico_frompin_normal.png", "/map/ico_topin_normal.png"};
		for (int i = 0; i < 2; i++) {
			BufferedImage pin = ImageIO.read(TripDetailsMapTest.class.getResource(pins[i]));
			// A pin stands on its point, centred.
			int x = ends[2 * i], y = ends[2 * i + 1] - pin.getHeight() / 2;
			assertTrue(pins[i] + " on screen", x >= 0 && x < 240 && y >= 0 && y < 320);
			assertEquals(pins[i], pin.getRGB(pin.getWidth() / 2, pin.getHeight() / 2) & 0xffffff, screen.getRGB(x, y) & 0xffffff);
		}
	}

	/** The pixel of the stand-in's tile that the map shows at x, y. */
	private static int tilePixel(Map<String, Object> map, int x, int y) throws Exception {
		int size = (Integer) map.get("tileSize");
		int worldX = (Integer) map.get("offsetX") + x, worldY = (Integer) map.get("offsetY") + y;
		BufferedImage tile = ImageIO.read(new URL("http://127.0.0.1:" + tilePort + "/maptiler/v2/maptile/newest/" + map.get("scheme")
				+ "/" + map.get("zoom") + "/" + worldX / size + "/" + worldY / size + "/" + size + "/png8"));
		return tile.getRGB(worldX % size, worldY % size) & 0xffffff;
	}

	private static boolean near(BufferedImage screen, int x, int y, int colour, int distance) {
		for (int dy = -distance; dy <= distance; dy++) {
			for (int dx = -distance; dx <= distance; dx++) {
				if ((screen.getRGB(x + dx, y + dy) & 0xffffff) == colour) {
					return true;
				}
			}
		}
		return false;
	}

	/** The walk's line is translucent black: darker than any tile of the normal map. */
	private static boolean dark(BufferedImage screen, int x, int y) {
		for (int dy = -2; dy <= 2; dy++) {
			for (int dx = -2; dx <= 2; dx++) {
				int rgb = screen.getRGB(x + dx, y + dy);
				if (((rgb >> 16) & 255) < 160 && ((rgb >> 8) & 255) < 160 && (rgb & 255) < 160) {
					return true;
				}
			}
		}
		return false;
	}

	private static int at(Map<String, Object> map, String key, int index) {
		return ((int[]) map.get(key))[index];
	}

	private static Map<String, Object> open(boolean walk) throws Exception {
		Map<String, Object> leg = call(OpenLeg.class, walk);
		// The tiles and the walking route come from the stand-in.
		emulator.waitFor(2500);
		leg.putAll(probe());
		return leg;
	}

	private static Map<String, Object> probe() throws Exception {
		emulator.waitFor(300);
		return call(Probe.class, null);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> call(Class<?> helper, Object argument) throws Exception {
		Class<?> c = Class.forName(helper.getName(), true, emulator.getMIDletClassLoader());
		return (Map<String, Object>) ((Callable<?>) c.getConstructor(Object.class).newInstance(argument)).call();
	}

	/**
	 * Runs in the MIDlet's class loader: plans a journey from the phone's default position to Tech
	 * Campus, gives its ride the line colour as the results screen does, and opens the first walk
	 * or the first ride on the map as the trip details screen does.
	 */
	public static final class OpenLeg implements Callable<Object> {
		private final boolean walk;
		private Stage stage;

		public OpenLeg(Object walk) {
			this.walk = ((Boolean) walk).booleanValue();
		}

		public Object call() throws Exception {
			RouteRequest request = new RouteRequest();
			request.setOrigin(place(47.64483, -122.141197));
			request.setDestination(place(47.670011, -122.094477));
			TransitApp.search(request, false);
			Itinerary journey = TransitApp.getLastResult().getLeg(0);
			Map<String, Object> result = new HashMap<String, Object>();
			for (int i = 0; i < journey.getStageCount() && stage == null; i++) {
				if ((journey.getStage(i).getTimeRange() != null) == walk) {
					stage = journey.getStage(i);
				}
			}
			if (!walk) {
				Service service = stage.getSegment().getService();
				for (int i = 0; i < service.getAttributeCount(); i++) {
					if (service.getAttribute(i).getName().equals("color")) {
						stage.setIndex(Integer.parseInt(service.getAttribute(i).getValue().substring(1), 16));
					}
				}
				result.put("colour", Integer.valueOf(stage.getIndex()));
				double[] points = new double[stage.getItemCount() * 2];
				for (int i = 0; i < stage.getItemCount(); i++) {
					points[2 * i] = stage.getItem(i).getLatitude();
					points[2 * i + 1] = stage.getItem(i).getLongitude();
				}
				result.put("shape", points);
			}
			Segment from = stage.getSegment();
			Journey to = stage.getJourney();
			result.put("from", new double[] {from.getStation() != null ? from.getStation().getLatitude() : from.getPlace().getLatitude(),
					from.getStation() != null ? from.getStation().getLongitude() : from.getPlace().getLongitude()});
			result.put("to", new double[] {to.getStation() != null ? to.getStation().getLatitude() : to.getPlace().getLatitude(),
					to.getStation() != null ? to.getStation().getLongitude() : to.getPlace().getLongitude()});
			final Object done = new Object();
			synchronized (done) {
				Display.getDisplay(TransitApp.getMIDlet()).callSerially(new Runnable() {
					public void run() {
						TransitApp.getScreenManager().show(new TripDetailsMap(stage));
						synchronized (done) {
							done.notifyAll();
						}
					}
				});
				done.wait(10000);
			}
			Probe.opened = result;
			return result;
		}

		private static Transfer place(double latitude, double longitude) {
			Transfer place = new Transfer();
			place.setLatitude(latitude);
			place.setLongitude(longitude);
			return place;
		}
	}

	/**
	 * Runs in the MIDlet's class loader: a position button is given the phone's position, then put
	 * on a map whose size then changes; tells whether the map holds the position's marker.
	 */
	public static final class EarlyPosition implements Callable<Object> {
		public EarlyPosition(Object unused) {
		}

		public Object call() throws Exception {
			final app.map.RenderFactory map = new app.map.RenderFactory(-1, 240, 320);
			final LocationSink[] sink = new LocationSink[1];
			MapFactory factory = new MapFactory() {
				public MapViewport createView() {
					return map.createView();
				}

				public ZoomableLocation createLocation(double zoom, GeoPoint coordinate) {
					return map.createLocation(zoom, coordinate);
				}

				public ZoomableLocation createLocationFromPath(GeoPoint[] coords) {
					return map.createLocationFromPath(coords);
				}

				public LocationSink createLocationSink() {
					return sink[0] = map.createLocationSink();
				}
			};
			PositionButton button = new PositionButton(factory);
			Transfer here = new Transfer();
			here.setLatitude(47.652);
			here.setLongitude(-122.13);
			button.onLocation(here);
			MapViewport view = factory.createView();
			view.addLayer(button);
			((app.map.MapView) view).setViewSize(240, 300);
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("shown", Boolean.valueOf(((app.map.MapObject) sink[0]).listener != null));
			return result;
		}
	}

	/**
	 * Runs in the MIDlet's class loader: where the map on screen shows the opened leg's points and
	 * the phone's position, and its zoom, scheme and view offset.
	 */
	public static final class Probe implements Callable<Object> {
		static Map<String, Object> opened;

		public Probe(Object unused) {
		}

		public Object call() throws Exception {
			MapCanvas canvas = (MapCanvas) Display.getDisplay(TransitApp.getMIDlet()).getCurrent();
			Field field = MapCanvas.class.getDeclaredField("mapView");
			field.setAccessible(true);
			MapViewport view = (MapViewport) field.get(canvas);
			Field viewport = view.getClass().getDeclaredField("viewport");
			viewport.setAccessible(true);
			app.map.TiledViewport tiles = (app.map.TiledViewport) viewport.get(view);
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("zoom", Integer.valueOf(view.getZoomLevel()));
			result.put("scheme", view.getTileProvider().getProviderName());
			result.put("tileSize", Integer.valueOf(app.map.TiledViewport.tileSize));
			result.put("offsetX", Integer.valueOf(tiles.offsetX));
			result.put("offsetY", Integer.valueOf(tiles.offsetY));
			double[] from = (double[]) opened.get("from"), to = (double[]) opened.get("to");
			result.put("start", screen(view, from, 0));
			result.put("ends", concat(screen(view, from, 0), screen(view, to, 0)));
			if (opened.get("shape") != null) {
				double[] shape = (double[]) opened.get("shape");
				int[] points = new int[shape.length];
				for (int i = 0; i < shape.length; i += 2) {
					System.arraycopy(screen(view, shape, i), 0, points, i, 2);
				}
				result.put("points", points);
			}
			// The position the app shows is the address the phone's position was looked up as.
			Transfer position = LocationService.getLastLocation();
			if (position != null) {
				result.put("position", screen(view, new double[] {position.getLatitude(), position.getLongitude()}, 0));
			}
			return result;
		}

		private static int[] screen(MapViewport view, double[] point, int index) {
			ScreenPoint p = view.toScreen(new GeoPoint(point[index], point[index + 1], 0.0F));
			return new int[] {p.getX(), p.getY()};
		}

		private static int[] concat(int[] a, int[] b) {
			return new int[] {a[0], a[1], b[0], b[1]};
		}
	}
}
