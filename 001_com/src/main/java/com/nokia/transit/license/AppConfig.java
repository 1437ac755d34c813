/*
 * Reads /config.properties once, when the class loads, into a static ResourceProperties; each
 * static getter returns the value of one fixed key. No getter caches or validates the value, so
 * every call looks it up again.
 */
package com.nokia.transit.license;

import com.nokia.transit.config.ResourceProperties;

public final class AppConfig {
	/**
	 * Loaded in the static initializer, so an exception thrown by load surfaces as a
	 * class-initialization error on first use of any getter.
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

	public static String getProbeServer() {
		return config.getProperty("server.probe");
	}

	/**
	 * Compares the variant value with cn by calling equals on that value, so the key's value must
	 * be non-null.
	 */
	public static boolean isChinaVariant() {
		return config.getProperty("variant").equals("cn");
	}

	/**
	 * The analytics configuration (CCS) URL, without its query string.
	 */
	public static String getAnalyticsServer() {
		return config.getProperty("server.analytics");
	}

	public static String getMapTileServer() {
		return config.getProperty("server.maptile");
	}

	public static String getCopyrightServer() {
		return config.getProperty("server.copyright");
	}

	public static String getMapInfoServer() {
		return config.getProperty("server.mapinfo");
	}

	public static String getRoutingServer() {
		return config.getProperty("server.routing");
	}
}
