package app.route;

import com.nokia.route.j;

import java.io.IOException;

public final class RouteRequest implements com.nokia.a.e.g {

    private RouteParameters parameters;
    private com.nokia.a.c.a_2 connection;
    private RequestThread worker;
    private com.nokia.a.e.f listener;
    private com.nokia.a.e.c_2[] routes;

    private String alreadySetMessage = "Listener is set. Calling the object twice.";

    public RouteRequest() {
        reset();
    }

    public final void execute() throws com.nokia.a.a.g, IOException {
        final RouteResponseParser parser = new RouteResponseParser();
        // the request description is built but not logged
        new StringBuffer("doRequest: ").append(parameters).toString();
        connection = com.nokia.a.c.b_2.a();
        try {
            com.nokia.a.c.f jp = sendRequest(parameters);
            this.routes = RouteResponseParser.parseRoutes(jp);
        } finally {
            // Runs even when sending or parsing throws. Clearing the field means a finished
            // request keeps no connection.
            connection.b();
            connection = null;
        }
    }

    /**
     * An IOException becomes code 1. Code 0 is replaced by one carrying the response's details,
     * and other codes pass through unchanged.
     */
    private com.nokia.a.c.f sendRequest(RouteParameters params) throws com.nokia.a.a.g {
        com.nokia.a.c.f jp;
        try {
            try {
                connection.a(params.toString());
                jp = new com.nokia.a.c.d_2(connection.a());
            } catch (com.nokia.a.a.g sex) {
                // code 0: the error details are read from the response
                if (sex.a() == 0) {
                    final DetailsParser parser = new DetailsParser();
                    com.nokia.a.c.f jsp = new com.nokia.a.c.d_2(connection.a());
                    throw new com.nokia.a.a.g(parser.parseDetails(jsp), 0);
                } else {
                    throw sex;
                }
            }
        } catch (IOException iox) {
            throw new com.nokia.a.a.g(iox.toString(), 1);
        }
        return jp;
    }

    /**
     * Guarded by the listener: a second call before complete() or fail() has run throws
     * IllegalStateException.
     */
    public final synchronized void a(j coordinateList, com.nokia.a.e.b_2 routeOptions, com.nokia.a.e.f callback) {
        if (this.listener != null) {
            throw new IllegalStateException(alreadySetMessage);
        } else if (coordinateList == null) {
            throw new IllegalArgumentException("Waypoints cannot be null");
        } else if (routeOptions == null) {
            throw new IllegalArgumentException("mode cannot be null.");
        }
        // A null callback is accepted; then nothing is notified and the request can be started
        // again.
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
            // The listener is still set during this callback, so calling a() from inside it
            // throws.
            listener.a(routes);
            reset();
        }
    }

    public final void fail(Throwable th) {
        worker = null;
        if (listener != null) {
            com.nokia.a.e.f callback = listener;
            // Cleared before the callback, so the callback may start a new request.
            listener = null;
            callback.a_();
        }
    }
}
