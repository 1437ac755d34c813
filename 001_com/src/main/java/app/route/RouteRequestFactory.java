package app.route;

public final class RouteRequestFactory extends com.nokia.route.RouteCalculatorFactory {
    /**
     * Each call makes a fresh HttpRouteCalculator, so no two callers share state.
     */
    public final com.nokia.route.RouteCalculator createCalculator() {
        return new HttpRouteCalculator();
    }
}
