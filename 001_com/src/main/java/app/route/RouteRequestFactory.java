package app.route;

public final class RouteRequestFactory extends com.nokia.a.e.d_2 {
    /**
     * Each call makes a fresh RouteRequest, so no two callers share state.
     */
    public final com.nokia.a.e.g b() {
        return new RouteRequest();
    }
}
