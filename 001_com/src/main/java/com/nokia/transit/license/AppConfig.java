package com.nokia.transit.license;

import com.nokia.transit.config.ResourceProperties;

public final class AppConfig {
	/**
	 * Loaded once when the class initializes; every getter reads this shared instance.
	 */
	private static ResourceProperties config = ResourceProperties.load("/config.properties");

	public static String getMapsVersion() {
		return config.getProperty("maps.version");
	}

	public static String getPlacesServer() {
		return config.getProperty("server.places");
	}

	public static String getPublicTransportServer() {
		return config.getProperty("server.publictransport");
	}

	public static String getGeocodingServer() {
		return config.getProperty("server.geocoding");
	}

	public static String getTilesServer() {
		return config.getProperty("server.tiles");
	}

	public static boolean isChinaVariant() {
		// Exact, case-sensitive match; the variant property must be present.
		return config.getProperty("variant").equals("cn");
	}
}
