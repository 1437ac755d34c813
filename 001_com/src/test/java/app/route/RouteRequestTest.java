package app.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLDecoder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.nokia.maps.service.GeoBounds;
import com.nokia.maps.service.GeoPoint;
import com.nokia.maps.service.StatusException;
import com.nokia.route.CoordinateList;
import com.nokia.route.RouteCalculator;
import com.nokia.route.RouteCalculatorFactory;
import com.nokia.route.RouteCallback;
import com.nokia.route.RouteOptions;
import com.nokia.transit.license.AppSetting;
import com.nokia.transit.testing.Backend;
import com.nokia.transit.testing.Emulator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The walking-leg route of a trip map, asked as TripDetailsMap asks it: from a
 * calculator of RouteCalculatorFactory, with route type 0 and transport mode 1, running in the
 * emulator. The app's routing address points at a small server of this test, which hands the
 * request on to the stand-in server or answers with the status a case needs.
 */
public class RouteRequestTest {

	private static Emulator emulator;
	private static HttpServer router;
	private static volatile String lastQuery;
	/** The status the test's server answers with; 200 hands the request on to the stand-in. */
	private static volatile int status = 200;
	private static volatile String body = "";

	@BeforeClass
	public static void start() throws Exception {
		final int standIn = Backend.start().getPort();
		router = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		router.createContext("/", (HttpExchange ex) -> {
			lastQuery = URLDecoder.decode(ex.getRequestURI().getRawQuery(), "UTF-8");
			byte[] answer = body.getBytes("UTF-8");
			int code = status;
			if (code == 200) {
				HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + standIn
						+ "/routing/7.2/calculateroute.json?" + ex.getRequestURI().getRawQuery()).openConnection();
				code = c.getResponseCode();
				answer = readAll(code < 400 ? c.getInputStream() : c.getErrorStream());
			}
			ex.sendResponseHeaders(code, answer.length);
			OutputStream out = ex.getResponseBody();
			out.write(answer);
			ex.close();
		});
		router.start();
		emulator = Emulator.start("com.nokia.transit.core.NokiaTransitMIDlet");
		routeTo("http://127.0.0.1:" + router.getAddress().getPort() + "/routing/7.2/calculateroute.json");
	}

	@AfterClass
	public static void stop() {
		if (emulator != null) {
			emulator.stop();
		}
		router.stop(0);
	}

	@Test
	public void walkingLegIsAskedOnFootAndItsShapeComesBack() throws Exception {
		status = 200;
		Object[] result = route(47.64483, -122.141197, 47.645729, -122.138527);
		assertTrue(lastQuery.contains("waypoint0=geo!47.64483,-122.141197"));
		assertTrue(lastQuery.contains("waypoint1=geo!47.645729,-122.138527"));
		assertTrue(lastQuery.contains("mode=shortest;pedestrian;traffic:enabled"));
		// The stand-in walks east first, then north: the corner lies on the start's latitude.
		double[] shape = (double[]) result[0];
		assertEquals(47.64483, shape[0], 1e-6);
		assertEquals(-122.141197, shape[1], 1e-6);
		assertEquals(47.645729, shape[shape.length - 2], 1e-6);
		assertEquals(-122.138527, shape[shape.length - 1], 1e-6);
		boolean corner = false;
		for (int i = 0; i < shape.length; i += 2) {
			corner |= Math.abs(shape[i] - 47.64483) < 1e-6 && Math.abs(shape[i + 1] + 122.138527) < 1e-6;
		}
		assertTrue("the walk's corner is in the shape", corner);
		// The box the map is fitted to: top-left and bottom-right of the shape.
		assertEquals("47.645729,-122.141197 47.64483,-122.138527", result[1]);
	}

	@Test
	public void failuresReachOnRequestFailedWithTheirCodes() throws Exception {
		status = 400;
		body = "{\"_type\":\"ns2:RoutingServiceErrorType\",\"type\":\"ApplicationError\",\"details\":\"Waypoint 1 is malformed\"}";
		assertFailure(0, "Waypoint 1 is malformed");
		status = 503;
		body = "Service unavailable";
		assertFailure(2, "HTTP error: 503");
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = closed.getLocalPort();
		closed.close();
		routeTo("http://127.0.0.1:" + port + "/routing/7.2/calculateroute.json");
		try {
			assertFailure(1, "");
		} finally {
			routeTo("http://127.0.0.1:" + router.getAddress().getPort() + "/routing/7.2/calculateroute.json");
		}
	}

	private static void assertFailure(int code, String message) throws Exception {
		Object[] result = route(47.64483, -122.141197, 47.645729, -122.138527);
		assertEquals("onRequestFailed", result[0]);
		assertEquals("code of " + result[2], code, result[1]);
		assertTrue(result[2] + " tells " + message, ((String) result[2]).startsWith(message));
	}

	/**
	 * Routes from the first point to the second in the emulator. Returns the shape as
	 * latitude, longitude pairs and the box, or "onRequestFailed" with the code and message of the
	 * failure (the calculator is asked once more, directly, for its exception).
	 */
	private static Object[] route(double lat0, double lon0, double lat1, double lon1) throws Exception {
		Class<?> c = Class.forName(Route.class.getName(), true, emulator.getMIDletClassLoader());
		return (Object[]) ((Callable<?>) c.getConstructor(double[].class).newInstance(new double[] {lat0, lon0, lat1, lon1})).call();
	}

	private static void routeTo(String url) throws Exception {
		AppSetting.set(emulator, "server.routing", url);
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; in != null && (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** Runs in the MIDlet's class loader: asks the route as TripDetailsMap does. */
	public static final class Route implements Callable<Object>, RouteCallback {
		private final double[] ends;
		private final BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();

		public Route(double[] ends) {
			this.ends = ends;
		}

		public Object call() throws Exception {
			RouteCalculator calculator = RouteCalculatorFactory.getInstance().createCalculator();
			CoordinateList coords = new CoordinateList();
			coords.addCoordinate(new GeoPoint(ends[0], ends[1], 0.0F));
			coords.addCoordinate(new GeoPoint(ends[2], ends[3], 0.0F));
			RouteOptions options = new RouteOptions();
			options.setRouteType(0);
			options.setTransportModes(new int[] {1});
			calculator.calculateRoute(coords, options, this);
			Object answer = answers.poll(10, TimeUnit.SECONDS);
			if (answer instanceof com.nokia.route.CalculatedRoute) {
				com.nokia.route.CalculatedRoute route = (com.nokia.route.CalculatedRoute) answer;
				GeoPoint[] shape = route.getShape();
				double[] points = new double[shape.length * 2];
				for (int i = 0; i < shape.length; i++) {
					points[2 * i] = shape[i].getLatitude();
					points[2 * i + 1] = shape[i].getLongitude();
				}
				GeoBounds box = route.getRouteLocation();
				return new Object[] {points, box.getNorthWest().getLatitude() + "," + box.getNorthWest().getLongitude() + " "
						+ box.getSouthEast().getLatitude() + "," + box.getSouthEast().getLongitude()};
			}
			try {
				((HttpRouteCalculator) calculator).execute();
				return new Object[] {answer, -1, "no failure the second time"};
			} catch (StatusException e) {
				return new Object[] {answer, e.getCode(), e.getMessage()};
			}
		}

		public void onRoutesReceived(com.nokia.route.CalculatedRoute[] routes) {
			answers.add(routes[0]);
		}

		public void onRequestFailed() {
			answers.add("onRequestFailed");
		}
	}
}
