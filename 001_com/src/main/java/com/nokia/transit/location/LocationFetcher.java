package com.nokia.transit.location;

import com.nokia.mid.location.LocationUtil;
import com.nokia.transit.model.GeoPoint;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

/**
 * Wraps the JSR-179 API in a way that allows us to not depend on
 * that API, and therefore not throw exceptions when that API is not available.
 */
public final class LocationFetcher {
	/**
	 * Attempts to get the device's current location. JSR-179 must be
	 * supported.
	 * 
	 * @return device location, or null if no provider or no coordinates are available.
	 * @throws LocationException if no provider can be had or no fix comes within 30 seconds;
	 *         the caller treats it as no fix.
	 * @throws InterruptedException if a reset aborts the pending request.
	 */

	public static GeoPoint fetchLocation() throws LocationException, InterruptedException {
		LocationProvider provider = null;
		if (hasLocationApi()) {
			boolean useCriteria = false;
			final String platform = System.getProperty("microedition.platform");
			if (platform != null) {
				final int length = platformCodes.length;
				for (int i = 0; i < length; i++) {
					final String platformCode = platformCodes[i];
					// Substring match of the platform property against the codes below. Any hit
					// selects a provider by criteria.
					if (platform.indexOf(platformCode) >= 0) {
						useCriteria = true;
						break;
					}
				}
			}

			if (useCriteria) {
				final Criteria criteria = new Criteria();
				// Allows positioning methods that may incur a cost to the user.
				criteria.setCostAllowed(true);
				criteria.setPreferredPowerConsumption(Criteria.NO_REQUIREMENT);
				criteria.setSpeedAndCourseRequired(false);
				criteria.setAltitudeRequired(false);
				criteria.setAddressInfoRequired(false);
				provider = LocationProvider.getInstance(criteria);
			}

			// Nokia phones provide their own location provider
			if (hasNokiaLocationUtil()) {
				// When available, this replaces any provider chosen by criteria above.
				provider = LocationUtil.getLocationProvider(new int[] {393240}, null);
			}
		}

		if (provider == null) {
			return null;
		}
		// Aborts pending getLocation calls on this provider; they end with InterruptedException.
		provider.reset();
		// A null listener clears any listener registered on this provider.
		provider.setLocationListener(null, -1, 30, 0);
		return readLocation(provider);
	}

	private static GeoPoint readLocation(final LocationProvider provider) throws LocationException, InterruptedException {

		// Serialises getLocation calls across threads.
		synchronized (lock) {
			GeoPoint location = null;
			// Blocks for up to 30 seconds; a timeout throws LocationException to the caller.
			final Location fix = provider.getLocation(30);

			final QualifiedCoordinates qualifiedCoordinates = fix
					.getQualifiedCoordinates();
			if (qualifiedCoordinates != null) {
				final double latitude = qualifiedCoordinates.getLatitude();
				final double longitude = qualifiedCoordinates.getLongitude();
				// Accuracy is truncated to whole metres with a floor of 10: 4.7 gives 10, 52.9
				// gives 52, and NaN casts to 0 and gives 10.
				final int accuracy = Math.max((int) qualifiedCoordinates
						.getHorizontalAccuracy(), 10);
				location = new GeoPoint(latitude, longitude, accuracy);
			}
			return location;
		}

	}

	/**
	 * Returns true if JSR-179 is supported.
	 * 
	 * @return false if JSR-179 is not supported.
	 */
	private static boolean hasLocationApi() {
		try {
			Class.forName("javax.microedition.location.Location");
			return true;// True for JSR-179 support
		} catch (ClassNotFoundException ignored) {
		}
		return false;// False for JSR-179 support
	}

	/**
	 * Returns true if the Nokia API com.nokia.mid.location.LocationUtil is supported. 
	 * 
	 * @return false if it is not supported, or if there was an error while deciding if
	 *         it is supported or not.
	 */
	private static boolean hasNokiaLocationUtil() {
		// Only Exceptions are caught; Errors raised while probing still propagate.
		try {
			Class.forName("com.nokia.mid.location.LocationUtil");
			return true;// True LocationUtil support
		} catch (final Exception e) {
		}
		return false;
	}

	private static final String[] platformCodes = {"2710", "6350", "6750",
		"3710", "6700", "6260"};

	/**
	 * This attempts to make LocationProvider thread safe.
	 */
	private static final Object lock = new Object();

}
