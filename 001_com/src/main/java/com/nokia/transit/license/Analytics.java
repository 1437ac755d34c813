/*
 * Sends usage events to a ReportingSession analytics library, with one static method per reported
 * event. initialize stores the app name and version, opts in when logging is off, and starts the
 * session. sendEvents later stops the session under the same stored name, so initialize must run
 * first. Each event method either forwards a fixed tag and name through sendEventIfEnabled, or
 * builds a Hashtable of parameters for sendEventWithParams. Both senders check isLoggingEnabled
 * first and log any AnalyticsException as a warning instead of throwing it. Tables are filled
 * before that try, and Hashtable rejects null values, so a null argument throws to the caller.
 */
package com.nokia.transit.license;

import com.nokia.maps.service.TransitService;
import com.nokia.sessioncache.AnalyticsException;
import com.nokia.sessioncache.CloseReason;
import com.nokia.sessioncache.EventType;
import com.nokia.sessioncache.ReportingSession;
import com.nokia.mid.network.SIMState;
import com.nokia.mid.network.WLANState;
import com.nokia.transit.storage.TransitDatabase;
import com.nokia.transit.location.LocationService;
import com.nokia.transit.logging.AsyncLogger;
import com.nokia.transit.model.Transfer;

import java.util.Hashtable;

public final class Analytics {
	private static String language;
	/**
	 * Set by initialize and reused by sendEvents so that stopSession names the same session; it is
	 * null until initialize runs.
	 */
	private static String appName;
	private static String appVersion;
	/**
	 * Flips to true after the first sendCurrentLocation call and is never reset, so the location
	 * is reported at most once per class load.
	 */
	private static boolean locationSent = false;

	static {
		// Resolved once at class load and passed as the language to startSession.
		language = TransitService.getLocaleTag();
	}

	public static void initialize(String applicationName, String applicationVersion) {
		appName = applicationName;
		appVersion = applicationVersion;
		// isEnabled also returns false when the check itself throws, so a failed check leads to an
		// opt-in attempt too.
		if (!isEnabled()) {
			try {
				ReportingSession.optIn();
			} catch (AnalyticsException e) {
				AsyncLogger.logWarn(e.getMessage(), e);
			}
		}
		// Kept in a separate try so a failed opt-in still lets the session start; within this
		// block, a failure in startSession skips the two calls after it.
		try {
			ReportingSession.startSession(appName, "YOUR_ANALYTICS_APP_ID", language, appVersion, null);
			ReportingSession.setMinBundleSize(2);
			ReportingSession.enableNetwork();
		} catch (AnalyticsException e) {
			AsyncLogger.logWarn(e.getMessage(), e);
		}
	}

	/**
	 * Uses the appName stored by initialize; unlike the event senders, it does not check
	 * isLoggingEnabled first.
	 */
	public static void sendEvents(CloseReason reason) {
		try {
			ReportingSession.stopSession(appName, reason);
		} catch (AnalyticsException e) {
			AsyncLogger.logWarn(e.getMessage(), e);
		}
	}

	/**
	 * When logging is off, events without parameters are dropped with no trace; a library failure
	 * is logged with the event name as a prefix.
	 */
	private static void sendEventIfEnabled(String tag, String eventName) {
		try {
			if (isEnabled()) {
				ReportingSession.logEvent(tag, eventName, EventType.EVENT);
			}
		} catch (AnalyticsException e) {
			AsyncLogger.logWarn(eventName + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Same gate and error handling as sendEventIfEnabled, passing the caller's table as is.
	 */
	private static void sendEventWithParams(String tag, String eventName, Hashtable params) {
		try {
			if (isEnabled()) {
				ReportingSession.logEvent(tag, eventName, EventType.EVENT, params);
			}
		} catch (AnalyticsException e) {
			AsyncLogger.logWarn(eventName + ": " + e.getMessage(), e);
		}
	}

	/**
	 * A failing check counts as disabled, which makes both senders skip the event and makes
	 * initialize attempt an opt-in.
	 */
	private static boolean isEnabled() {
		try {
			return ReportingSession.isLoggingEnabled();
		} catch (AnalyticsException e) {
			AsyncLogger.logWarn(e.getMessage(), e);
		}
		return false;
	}

	public static void sendCurrentLocation(Transfer place) {
		// The flag is set after the send even if logging was off and nothing went out, so a call
		// made while disabled uses up the single report.
		if (!locationSent) {
			Hashtable params = new Hashtable(4);
			// City falls back to Unknown when the end name is null or empty; place itself must be
			// non-null.
			String city = "Unknown";
			if (place.getEndName() != null && place.getEndName().length() > 0) {
				city = place.getEndName();
			}
			params.put("City", city);
			params.put("Location", place.getLatitude() + "|" + place.getLongitude());
			params.put("Accuracy", String.valueOf(LocationService.getLastAccuracy()));
			// The label depends on whether WLANState.getState() and SIMState.getState(0) equal 1:
			// both give WiFiAndData, only WLAN gives WiFi, only SIM slot 0 gives Data, and neither
			// gives NoConectivity.
			params.put("ConnectivityType",
					WLANState.getState() == 1 ? (SIMState.getState(0) == 1 ? "WiFiAndData" : "WiFi")
							: (SIMState.getState(0) == 1 ? "Data" : "NoConectivity"));
			sendEventWithParams("HERE Transit", "CurrentLocation", params);
			locationSent = true;
		}
	}

	public static void openMap(String tag) {
		sendEventIfEnabled(tag, "OpenMap");
	}

	public static void timeOptionsUsed(int option, boolean changeDate, boolean changeTime, String presetOptionName) {
		Hashtable params = new Hashtable(4);
		// Option 1 maps to leave and every other value to arrive. The two flags are stored as
		// Boolean objects, unlike the String values of other events, and presetOptionName must be
		// non-null.
		params.put("Mode", option == 1 ? "leave" : "arrive");
		params.put("ChangedDate", new Boolean(changeDate));
		params.put("ChangedTime", new Boolean(changeTime));
		params.put("PresetOption", presetOptionName);
		sendEventWithParams("Settings", "TimeOptionsUsed", params);
	}

	public static void openApplication() {
		Hashtable params = new Hashtable(1);
		// Reports the platform locale property, not the language tag resolved in the static block;
		// if the property is absent, System.getProperty returns null and the put throws
		// NullPointerException.
		params.put("Language", System.getProperty("microedition.locale"));
		sendEventWithParams("LandingPage", "OpenApplication", params);
	}

	public static void closeApplication() {
		Hashtable params = new Hashtable(2);
		TransitDatabase instance = TransitDatabase.getInstance();
		// A null saved-address array or saved-stop list counts as 0. For example, three saved
		// addresses and no saved stops give NumberOfflineJourneys 3 and NumberFavorites 0.
		int offlineJourneys = instance.getSavedAddresses() != null ? instance.getSavedAddresses().length : 0;
		params.put("NumberFavorites",
				String.valueOf(instance.getSavedStops() != null ? instance.getSavedStops().getTransferCount() : 0));
		params.put("NumberOfflineJourneys", String.valueOf(offlineJourneys));
		sendEventWithParams("HERE Transit", "CloseApplication", params);
	}

	/**
	 * The argument-free methods from here on forward a fixed tag and event name through
	 * sendEventIfEnabled.
	 */
	public static void viewLandingPage() {
		sendEventIfEnabled("LandingPage", "PageView_LandingPage");
	}

	public static void startingAddressSelected() {
		sendEventIfEnabled("LandingPage", "StartingAddressSelected");
	}

	public static void destinationAddressSelected() {
		sendEventIfEnabled("LandingPage", "DestinationAddressSelected");
	}

	public static void timeOptionsSelected() {
		sendEventIfEnabled("LandingPage", "TimeOptionsSelected");
	}

	public static void findRouteSelected() {
		sendEventIfEnabled("LandingPage", "FindRouteSelected");
	}

	public static void viewLocationSearch(String source) {
		Hashtable params = new Hashtable(1);
		params.put("Source", source);
		sendEventWithParams("LocationSearch", "PageView_LocationSearch", params);
	}

	public static void addressSelected(String source, Transfer place) {
		Hashtable params = new Hashtable(2);
		params.put("Source", source);
		params.put("TypeofSelectedResult", place.getType());
		sendEventWithParams("LocationSearch", "AddressSelected", params);
	}

	public static void searchError(String errorMessage) {
		Hashtable params = new Hashtable(1);
		params.put("TypeOfErrorMessage", errorMessage);
		sendEventWithParams("LocationSearch", "SearchError", params);
	}

	public static void viewTripResults() {
		sendEventIfEnabled("TripResults", "PageView_TripResults");
	}

	public static void journeySelected(int journey, int time) {
		Hashtable params = new Hashtable(2);
		// Both ints are sent as decimal strings; for example, journey 2 and time -5 give 2 and -5.
		params.put("NumberJourneySelected", String.valueOf(journey));
		params.put("MinutesOffActualTime", String.valueOf(time));
		sendEventWithParams("TripResults", "JourneySelected", params);
	}

	public static void swapLocationsSelected() {
		sendEventIfEnabled("TripResults", "SwapLocationsSelected");
	}

	public static void journeyError(String errorType) {
		Hashtable params = new Hashtable(1);
		params.put("ErrorType", errorType);
		sendEventWithParams("LandingPage", "JourneyError", params);
	}

	public static void viewTripDetails() {
		sendEventIfEnabled("TripDetails", "PageView_TripDetails");
	}

	public static void viewSettings() {
		sendEventIfEnabled("Settings", "PageView_Settings");
	}

	public static void legSelected(boolean walk, boolean first) {
		Hashtable params = new Hashtable(2);
		// first true gives Terminal and false gives Intermediate; walk true gives Walk and false
		// gives Transport.
		params.put("Rank", first ? "Terminal" : "Intermediate");
		params.put("Type", walk ? "Walk" : "Transport");
		sendEventWithParams("TripDetails", "LegSelected", params);
	}

	public static void newRouteSelected() {
		sendEventIfEnabled("TripResults", "NewRouteSelected");
	}

	public static void viewFavorites() {
		sendEventIfEnabled("FavoriteDestinations", "PageView_FavoriteDestinations");
	}

	public static void addFavorite() {
		sendEventIfEnabled("FavoriteDestinations", "AddFavorite");
	}

	public static void favoriteSelected() {
		sendEventIfEnabled("FavoriteDestinations", "FavoriteSelected");
	}

	public static void favoriteRemoved() {
		sendEventIfEnabled("FavoriteDestinations", "FavoriteRemoved");
	}

	public static void viewCoverageDomain() {
		sendEventIfEnabled("CoverageCurrent", "PageView_CoverageDomain");
	}

	public static void coverageCityType(String type) {
		Hashtable params = new Hashtable(1);
		params.put("Type", type);
		sendEventWithParams("CoverageCurrent", "TypeofCoverageCurrentCity", params);
	}

	public static void viewNearbyCoverage() {
		sendEventIfEnabled("CoverageNearby", "PageView_NearbyCoverage");
	}

	public static void viewCoverageSearch() {
		sendEventIfEnabled("CoverageSearch", "PageView_CoverageSearch");
	}

	public static void viewWelcomePart1() {
		sendEventIfEnabled("Welcome", "PageView_WelcomePart1");
	}

	public static void viewWelcomePart2() {
		sendEventIfEnabled("Welcome", "PageView_WelcomePart2");
	}

	public static void nokiaTermsSelected() {
		sendEventIfEnabled("Welcome", "NokiaServiceTermsSelected");
	}

	public static void privacyPolicySelected() {
		sendEventIfEnabled("Welcome", "PrivacyPolicySelected");
	}

	public static void privacyInHereSelected() {
		sendEventIfEnabled("Welcome", "YourPrivacyInHereTransitSelected");
	}

	public static void viewNps() {
		sendEventIfEnabled("NPS", "PageView_NPS");
	}

	public static void viewAbout() {
		sendEventIfEnabled("About", "PageView_About");
	}

	/**
	 * option is sent unchanged under the Option key.
	 */
	public static void aboutOptionSelected(String option) {
		Hashtable params = new Hashtable(1);
		params.put("Option", option);
		sendEventWithParams("About", "OptionSelected", params);
	}
}
