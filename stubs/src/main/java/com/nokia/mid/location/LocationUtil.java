/*
 * Stand-in for the phone's Nokia location API (com.nokia.mid.location.LocationUtil), which no
 * registry serves: it hands out the JSR-179 stand-in's provider (the position of the system
 * property "stubs.location") for a request of positioning methods made of JSR-179's method bits.
 */
package com.nokia.mid.location;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationProvider;

public class LocationUtil {

	private static final int KNOWN_METHODS = Location.MTE_CELLID | Location.MTE_SHORTRANGE
			| Location.MTY_NETWORKBASED | Location.MTA_ASSISTED;

	public static LocationProvider getLocationProvider(int[] methods, String parameters) {
		if (methods == null || methods.length == 0) {
			throw new IllegalArgumentException("no positioning method");
		}
		for (int i = 0; i < methods.length; i++) {
			if (methods[i] == 0 || (methods[i] & ~KNOWN_METHODS) != 0) {
				throw new IllegalArgumentException("unsupported positioning method 0x" + Integer.toHexString(methods[i]));
			}
		}
		return LocationProvider.getInstance(new Criteria());
	}
}
