/*
 * Runs one route request at a time on a background thread and reports the result to a callback.
 * calculateRoute() refuses a new call while a listener is set, builds RouteParameters and starts a
 * RequestThread, which calls execute() and then complete(), or fail() on any throwable. execute()
 * sends the parameters as the URL, parses the routes into the routes field and closes the
 * connection in a finally block. complete() and fail() clear the listener, which lets the next
 * calculateRoute() through.
 */
package app.route;

import com.nokia.route.CoordinateList;

import java.io.IOException;

public final class HttpRouteCalculator implements com.nokia.route.RouteCalculator {

    private RouteParameters parameters;
    private com.nokia.net.HttpClient connection;
    private RequestThread worker;
    private com.nokia.route.RouteCallback listener;
    private com.nokia.route.CalculatedRoute[] routes;

    private String alreadySetMessage = "Listener is set. Calling the object twice.";

    public HttpRouteCalculator() {
        reset();
    }

    public final void execute() throws com.nokia.maps.service.StatusException, IOException {
        final RouteResponseParser parser = new RouteResponseParser();
        // the request description is built but not logged
        new StringBuffer("doRequest: ").append(parameters).toString();
        connection = com.nokia.maps.net.HttpClientFactory.create();
        try {
            com.nokia.net.JsonParser jp = sendRequest(parameters);
            this.routes = RouteResponseParser.parseRoutes(jp);
        } finally {
            connection.close();
            connection = null;
        }
    }

    /**
     * Failures leave as StatusException: code 0 carries the "details" text read from the error
     * body, and any other status code is rethrown unchanged. An IOException anywhere here, even
     * while reading that error body, becomes code 1.
     */
    private com.nokia.net.JsonParser sendRequest(RouteParameters params) throws com.nokia.maps.service.StatusException {
        com.nokia.net.JsonParser jp;
        try {
            try {
                connection.open(params.toString());
                jp = new com.nokia.net.JsonStreamReader(connection.openStream());
            } catch (com.nokia.maps.service.StatusException e) {
                // code 0: the error details are read from the response
                if (e.getCode() == 0) {
                    final DetailsParser parser = new DetailsParser();
                    com.nokia.net.JsonParser jsp = new com.nokia.net.JsonStreamReader(connection.openStream());
                    throw new com.nokia.maps.service.StatusException(parser.parseDetails(jsp), 0);
                } else {
                    throw e;
                }
            }
        } catch (IOException e) {
            throw new com.nokia.maps.service.StatusException(e.toString(), 1);
        }
        return jp;
    }

    public final synchronized void calculateRoute(CoordinateList coordinateList, com.nokia.route.RouteOptions routeOptions, com.nokia.route.RouteCallback callback) {
        // A null callback is not rejected; the listener then stays null, so later calls are not
        // blocked and complete() and fail() notify no one.
        if (this.listener != null) {
            throw new IllegalStateException(alreadySetMessage);
        } else if (coordinateList == null) {
            throw new IllegalArgumentException("Waypoints cannot be null");
        } else if (routeOptions == null) {
            throw new IllegalArgumentException("mode cannot be null.");
        }
        this.listener = callback;
        this.parameters = new RouteParameters();
        parameters.addWaypoints(coordinateList);
        parameters.addMode(routeOptions);
        (worker = new RequestThread(this)).start();
    }

    private void reset() {
        this.listener = null;
        this.routes = null;
    }

    public final void complete() {
        worker = null;
        if (listener != null) {
            // The listener is still set during this callback, so calling calculateRoute() from inside it
            // throws.
            listener.onRoutesReceived(routes);
            reset();
        }
    }

    /**
     * The listener is cleared before the callback so that the callback can start a new
     * calculation. If onRoutesReceived() in complete() throws, RequestThread calls this with the
     * listener still set, so the same callback also gets onRequestFailed().
     */
    public final void fail(Throwable th) {
        worker = null;
        if (listener != null) {
            com.nokia.route.RouteCallback callback = listener;
            listener = null;
            callback.onRequestFailed();
        }
    }
}
