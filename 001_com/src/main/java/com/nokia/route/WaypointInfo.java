package com.nokia.route;

/**
 * CalculatedRoute.validateWaypoints checks only how many WaypointInfo entries there are, never their
 * content.
 */
public class WaypointInfo {

}
