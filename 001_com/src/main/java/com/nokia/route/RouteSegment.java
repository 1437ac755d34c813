package com.nokia.route;

/**
 * A segment of a route.
 */
 public class RouteSegment {

}
