package com.nokia.route;

/**
 * RouteRequest.validateWaypoints checks only how many WaypointInfo entries there are, never their
 * content.
 */
public class WaypointInfo {

}
