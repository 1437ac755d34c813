package com.nokia.route;

/**
 * Summary of a calculated route.
 */
public class RouteSummary {

}
