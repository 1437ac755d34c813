package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.nokia.map.ScreenPoint;
import com.nokia.maps.service.GeoPoint;
import com.nokia.net.JsonParser;
import com.nokia.net.JsonStreamReader;
import com.nokia.transit.core.TransitApp;
import com.nokia.transit.license.AppSetting;
import com.nokia.transit.testing.Backend;
import com.nokia.transit.testing.Emulator;
import com.nokia.transit.tripdetails.NearbyMapScreen;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The map library as the app joins it, in the emulator: the map of a place
 * (NearbyMapScreen) loads the copyright documents from the stand-in server and its tiles through a
 * small server of this test, which records the tiles asked for and hands them on to the stand-in,
 * or fails them. The Web-Mercator projection is also checked on its own.
 */
public class MapViewTest {

	private static final double LATITUDE = 47.645729, LONGITUDE = -122.138527;

	private static Emulator emulator;
	private static HttpServer tiles;
	private static final Set<String> asked = new TreeSet<String>();
	private static volatile boolean failing;

	@BeforeClass
	public static void start() throws Exception {
		final int standIn = Backend.start().getPort();
		tiles = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		tiles.createContext("/", (HttpExchange ex) -> {
			String path = ex.getRequestURI().getPath();
			synchronized (asked) {
				asked.add(path.substring(path.indexOf("/newest/") + 8));
			}
			byte[] answer = new byte[0];
			int code = 500;
			if (!failing) {
				InputStream in = new URL("http://127.0.0.1:" + standIn + "/maptiler/v2/maptile" + path).openStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				for (int n; (n = in.read()) >= 0;) {
					out.write(n);
				}
				answer = out.toByteArray();
				code = 200;
			}
			ex.sendResponseHeaders(code, answer.length > 0 ? answer.length : -1);
			OutputStream out = ex.getResponseBody();
			out.write(answer);
			ex.close();
		});
		tiles.start();
		emulator = Emulator.start("com.nokia.transit.core.NokiaTransitMIDlet");
		AppSetting.set(emulator, "server.maptile", "http://127.0.0.1:" + tiles.getAddress().getPort());
	}

	@AfterClass
	public static void stop() {
		if (emulator != null) {
			emulator.stop();
		}
		tiles.stop(0);
	}

	/** The map asks for exactly the tiles of Web-Mercator rows and columns that its view covers. */
	@Test
	public void mapAsksForTheTilesItsViewCovers() throws Exception {
		failing = false;
		synchronized (asked) {
			asked.clear();
		}
		int size = (Integer) call(OpenMap.class, LATITUDE, LONGITUDE);
		emulator.waitFor(2000);
		// Web-Mercator: 2^zoom tiles a side, columns from longitude -180, rows from the north.
		int zoom = 16;
		double world = size * Math.pow(2, zoom);
		double x = (LONGITUDE + 180) / 360 * world;
		double y = (1 - Math.log(Math.tan(Math.toRadians(LATITUDE)) + 1 / Math.cos(Math.toRadians(LATITUDE))) / Math.PI) / 2 * world;
		int left = (int) x - 120, top = (int) y - 160;
		Set<String> expected = new TreeSet<String>();
		for (int column = left / size; column <= (left + 239) / size; column++) {
			for (int row = top / size; row <= (top + 319) / size; row++) {
				expected.add("normal.day.mobile/" + zoom + "/" + column + "/" + row + "/" + size + "/png8");
			}
		}
		Set<String> near = new TreeSet<String>();
		synchronized (asked) {
			for (String path : asked) {
				String[] p = path.split("/");
				if (Math.abs(Integer.parseInt(p[2]) - (int) (x / size)) <= 3 && Math.abs(Integer.parseInt(p[3]) - (int) (y / size)) <= 3) {
					near.add(path);
				}
			}
		}
		assertEquals(expected, near);
	}

	/** Once a tile request fails, the map loads nothing more, whatever the view does. */
	@Test
	public void failedTileStopsTheLoading() throws Exception {
		failing = true;
		call(OpenMap.class, 47.6583, -122.1145);
		emulator.waitFor(2000);
		int before = asked.size();
		emulator.drag(200, 250, 40, 80, 10, 300);
		emulator.type("#");
		emulator.waitFor(1500);
		assertTrue("a tile was asked for", before > 0);
		assertEquals("no tile asked for after the failure", before, asked.size());
		// Where no tile could be loaded, the map shows its grey placeholder.
		assertEquals(0xb0b0b0, emulator.screenshot().getRGB(200, 230) & 0xffffff);
	}

	/** The copyright text follows the scheme, and the zoom levels and areas of its labels. */
	@Test
	public void copyrightFollowsSchemeZoomAndArea() throws Exception {
		// The stand-in's labels: its map data everywhere, its transit data at zoom 10 and more
		// around its stops, its imagery for satellite maps.
		assertEquals("(c) Stand-in map data, Stand-in transit data", call(Copyright.class, "normal.day.mobile", 16, LATITUDE, LONGITUDE));
		assertEquals("(c) Stand-in map data, Stand-in transit data", call(Copyright.class, "normal.day.transit.mobile", 12, LATITUDE, LONGITUDE));
		assertEquals("(c) Stand-in map data", call(Copyright.class, "normal.day.mobile", 9, LATITUDE, LONGITUDE));
		assertEquals("(c) Stand-in map data", call(Copyright.class, "hybrid.day.mobile", 16, 40.0, -100.0));
		assertEquals("(c) Stand-in imagery", call(Copyright.class, "satellite.day", 16, LATITUDE, LONGITUDE));
	}

	/** A lookup of the tile cached last keeps every other tile in the full memory cache. */
	@Test
	public void cacheLookupOfTheNewestTileKeepsTheOthers() {
		TileRingBuffer cache = new TileRingBuffer(3, 1);
		long expiry = System.currentTimeMillis() + 60000;
		for (int x = 0; x < 3; x++) {
			cache.put(new CacheEntry(expiry, "normal.256", 16, x, 7, new byte[1]));
		}
		for (int x = 2; x >= 0; x--) {
			assertNotNull("tile " + x, cache.find("normal.256", 16, x, 7));
		}
	}

	/** A copyright label's zoom levels are read whatever blanks, tabs included, end them. */
	@Test
	public void copyrightLevelsEndAtBlanks() throws Exception {
		LevelBoxes levels = new LevelBoxes();
		JsonParser parser = new JsonStreamReader(new ByteArrayInputStream(
				"{\"label\":\"(c) Data\",\"minLevel\":10\t,\"maxLevel\":20\t}".getBytes("UTF-8")));
		parser.nextToken();
		levels.parse(parser);
		assertEquals(10, levels.minLevel);
		assertEquals(20, levels.maxLevel);
	}

	/** Web-Mercator projection and its inverse, from the far south to the clamp in the north. */
	@Test
	public void projectsWebMercator() {
		TileViewport viewport = new TileViewport(256);
		viewport.setViewSize(240, 320);
		viewport.zoom = 10;
		viewport.worldSize = 256 << 10;
		double[][] points = {{-80.0, -170.0}, {-33.8688, 151.2093}, {0.0, 0.0}, {LATITUDE, LONGITUDE}, {85.0, 179.0}};
		for (double[] p : points) {
			viewport.setCenter(new GeoPoint(p[0], p[1], 0.0F));
			double y = (1 - Math.log(Math.tan(Math.toRadians(p[0])) + 1 / Math.cos(Math.toRadians(p[0]))) / Math.PI) / 2 * viewport.worldSize;
			assertEquals("row pixel of " + p[0], y, viewport.offsetY + 160, 1.0);
			ScreenPoint screen = viewport.project(new GeoPoint(p[0], p[1], 0.0F));
			assertEquals(120, screen.getX(), 1);
			assertEquals(160, screen.getY(), 1);
			GeoPoint back = viewport.screenToGeo(120, 160);
			assertEquals(p[0], back.getLatitude(), 0.002);
			assertEquals(p[1], back.getLongitude(), 0.002);
		}
		// Beyond the clamp at 85.05113 degrees the row is the world's top.
		viewport.setCenter(new GeoPoint(89.0, 0.0, 0.0F));
		assertEquals(0, viewport.offsetY + 160, 1);
	}

	private static Object call(Class<?> helper, Object... arguments) throws Exception {
		Class<?> c = Class.forName(helper.getName(), true, emulator.getMIDletClassLoader());
		return ((Callable<?>) c.getConstructor(Object[].class).newInstance((Object) arguments)).call();
	}

	/** Runs in the MIDlet's class loader: opens the map of a place as the app does; gives the tile size. */
	public static final class OpenMap implements Callable<Object> {
		private final Object[] at;

		public OpenMap(Object[] at) {
			this.at = at;
		}

		public Object call() throws Exception {
			final Object done = new Object();
			synchronized (done) {
				Display.getDisplay(TransitApp.getMIDlet()).callSerially(new Runnable() {
					public void run() {
						TransitApp.getScreenManager().show(new NearbyMapScreen(((Double) at[0]).doubleValue(), ((Double) at[1]).doubleValue()));
						synchronized (done) {
							done.notifyAll();
						}
					}
				});
				done.wait(10000);
			}
			return Integer.valueOf(TiledViewport.tileSize);
		}
	}

	/** Runs in the MIDlet's class loader: the copyright text of a scheme for a view at a zoom and place. */
	public static final class Copyright implements Callable<Object>, CompletionListener {
		private final Object[] view;
		private boolean loaded;

		public Copyright(Object[] view) {
			this.view = view;
		}

		public Object call() throws Exception {
			CopyrightManager copyrights = CopyrightManager.getInstance();
			synchronized (this) {
				copyrights.addListener(this);
				while (!loaded) {
					wait(10000);
				}
			}
			// The tile size is shared by every viewport: a map on screen keeps its own.
			TileViewport viewport = new TileViewport(TiledViewport.tileSize > 0 ? TiledViewport.tileSize : 256);
			viewport.setViewSize(240, 320);
			viewport.zoom = ((Integer) view[1]).intValue();
			viewport.worldSize = TiledViewport.tileSize << viewport.zoom;
			viewport.setCenter(new GeoPoint(((Double) view[2]).doubleValue(), ((Double) view[3]).doubleValue(), 0.0F));
			copyrights.selectCopyright((String) view[0]);
			return copyrights.getCopyrightText(viewport);
		}

		public synchronized void onComplete() {
			loaded = true;
			notifyAll();
		}

		public synchronized void onError(Throwable error) {
			onComplete();
		}
	}
}
