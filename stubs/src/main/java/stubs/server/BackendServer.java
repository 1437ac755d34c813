/*
 * Stand-in for the app's backend servers (public transport, places, geocoding, map tiles, map
 * info and copyright, routing, analytics and the connectivity probe), which can't be had. One
 * HTTP server on 127.0.0.1 answers every path the app calls, computing each answer from the
 * request over a small data set of its own (stubs/server/dataset.txt).
 *
 * Start: java -cp stubs/target/classes stubs.server.BackendServer [port]
 * The port comes from the first argument, else the system property stubs.server.port, else 8765.
 * Tests start it in-process with BackendServer.start(0) (a free port), read getPort(), read the
 * analytics uploads with getUploads() and end it with stop().
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Handles every request through one path: handle collapses repeated slashes in the path, parses
 * the query, reads a POST body and passes them to answer, which picks the reply by exact path, or
 * by prefix for map tiles. TransitAnswers and MapAnswers are built once from one TransitData load
 * and compute the texts. send writes each reply and returns its status for the log line. The
 * uploads list is shared by the eight worker threads and read and written only under its own lock.
 */
public final class BackendServer {

    /** Where the analytics config sends the app's event uploads. */
    static final String UPLOAD_PATH = "/nac/upload";

    private final HttpServer server;
    private final ExecutorService workers;
    private final TransitAnswers transit;
    private final MapAnswers maps;
    private final List<String> uploads = new ArrayList<>();

    private BackendServer(int port) throws IOException {
        TransitData data = TransitData.load();
        transit = new TransitAnswers(data);
        maps = new MapAnswers(data);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        workers = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(workers);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 at the port (0 = any free port) and returns it running. */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        workers.shutdownNow();
    }

    /** The analytics uploads received so far, oldest first, each the JSON text the app posted. */
    public List<String> getUploads() {
        synchronized (uploads) {
            return new ArrayList<>(uploads);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stubs.server.port", "8765"));
        BackendServer backend = start(port);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + backend.getPort() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        // Collapsing runs of slashes lets "//probe" reach the same case as "/probe".
        String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        boolean tile = path.startsWith("/maptiler/v2/maptile");
        int status = 500;
        try {
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestMethod().equals("POST") ? read(ex) : null;
            status = answer(ex, path, query, body);
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from the answer code becomes a 400 carrying its message.
            // Any other exception becomes a 500.
            status = send(ex, 400, "text/plain", "Bad request: " + e.getMessage());
        } catch (IOException e) {
            // The client went away (or the server is stopping) while the answer was sent.
            System.out.println(ex.getRequestURI() + ": " + e);
        } catch (Exception e) {
            e.printStackTrace();
            status = send(ex, 500, "text/plain", "Error: " + e);
        } finally {
            if (!tile) {
                System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
            }
            ex.close();
        }
    }

    private int answer(HttpExchange ex, String path, Map<String, String> query, byte[] body) throws IOException {
        String text;
        switch (path) {
            case "/places/v1/discover/search":
                text = transit.places(query);
                return text == null ? json(ex, 400, "{\"error\":\"Parameter at malformed\"}") : json(ex, 200, text);
            case "/search/by_name":
                return xml(ex, transit.stationsByName(query));
            case "/search/by_geocoord":
                return xml(ex, transit.stationsNearby(query));
            case "/metarouter/rest/routeservice/v2/route":
                return xml(ex, transit.route(query));
            case "/metarouter/rest/boardservice/v2/stationboard":
                return xml(ex, transit.stationBoard(query));
            case "/search/6.2/reversegeocode":
                text = transit.reverseGeocode(query);
                return text == null ? send(ex, 400, "text/plain", "Parameter prox must be latitude,longitude[,radius]") : xml(ex, text);
            case "/coverage/v1/city.xml":
                return xml(ex, transit.citiesNear(query));
            case "/coverage/v1/search.xml":
                return xml(ex, transit.citiesNamed(query));
            case "/mapview":
                return send(ex, 200, "image/png", maps.staticMap(query));
            case "/maptiler/v2/copyright/newest":
                return json(ex, 200, maps.newestCopyright());
            case "/maptiler/v2/info":
                return json(ex, 200, maps.mapInfo());
            case "/routing/7.2/calculateroute.json": {
                String[] error = new String[1];
                text = maps.route(query, error);
                return text != null ? json(ex, 200, text) : json(ex, 400, "{\"_type\":\"ns2:RoutingServiceErrorType\",\"type\":"
                        + "\"ApplicationError\",\"subtype\":\"InvalidInputData\",\"details\":" + TransitAnswers.jsonString(error[0]) + "}");
            }
            case "/nac/analyticsEnabler":
                return json(ex, 200, analyticsConfig(ex, query));
            case UPLOAD_PATH:
                if (body == null) {
                    return send(ex, 405, "text/plain", "POST the events here");
                }
                upload(ex, body);
                return json(ex, 200, "{}");
            case "/probe":
                return send(ex, 200, "text/plain", "OK");
            default:
                if (path.startsWith("/maptiler/v2/maptile")) {
                    return send(ex, 200, "image/png", maps.tile(path));
                }
                return send(ex, 404, "text/plain", "Not found: " + path);
        }
    }

    /** The analytics client's configuration; its server uri points back at this server. */
    private String analyticsConfig(HttpExchange ex, Map<String, String> query) {
        if (!"2".equals(query.get("protocolVersion"))) {
            return "{\"error\":{\"code\":\"400\",\"message\":\"Unsupported protocolVersion " + query.get("protocolVersion") + "\"}}";
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        String uri = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + UPLOAD_PATH;
        return "{\"logging\":{\"disableLocation\":\"false\",\"alwaysAnonymous\":\"true\",\"frequencyCapping\":\"1\",\"type\":\"0\"},"
                + "\"storage\":{\"minBundleSize\":\"2\",\"minSendingInterval\":\"0\",\"maxCacheSize\":\"100\"},"
                + "\"server\":{\"version\":\"1\",\"expiration\":\"86400\",\"uri\":" + TransitAnswers.jsonString(uri) + "}}";
    }

    /** Keeps and prints an upload: the body is e=<url-encoded JSON>, maybe compressed. */
    private void upload(HttpExchange ex, byte[] body) throws IOException {
        String encoding = ex.getRequestHeaders().getFirst("Content-Encoding");
        InputStream in = null;
        if ("gzip".equalsIgnoreCase(encoding)) {
            in = new GZIPInputStream(new ByteArrayInputStream(body));
        } else if ("deflate".equalsIgnoreCase(encoding)) {
            in = new InflaterInputStream(new ByteArrayInputStream(body));
        }
        if (in != null) {
            body = readAll(in);
        }
        String text = new String(body, StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            if (pair.startsWith("e=")) {
                text = decode(pair.substring(2));
            }
        }
        synchronized (uploads) {
            uploads.add(text);
        }
        System.out.println("Analytics upload: " + text);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (pair.length() > 0) {
                    // A pair without '=' maps its name to an empty value. For a repeated name, the
                    // last pair wins.
                    query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }
        return query;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] read(HttpExchange ex) throws IOException {
        return readAll(ex.getRequestBody());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static int xml(HttpExchange ex, String text) throws IOException {
        return send(ex, 200, "text/xml; charset=UTF-8", text);
    }

    private static int json(HttpExchange ex, int status, String text) throws IOException {
        return send(ex, status, "application/json; charset=UTF-8", text);
    }

    private static int send(HttpExchange ex, int status, String type, String text) throws IOException {
        return send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        // For HEAD, a length of -1 tells HttpServer that no body follows, while the status and the
        // Content-Type header are still sent.
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        return status;
    }
}
