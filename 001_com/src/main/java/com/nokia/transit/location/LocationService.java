package com.nokia.transit.location;

import com.nokia.transit.model.GeoPoint;
import com.nokia.transit.model.Transfer;

import java.util.Vector;

/**
 * The {@link com.nokia.transit.location.LocationService}
 * can: Get current location. Query if the current location has been resolved.
 * Notify listeners of location changes. Notified through the
 * {@link com.nokia.transit.location.ResultListener} interface.
 * 
 * <p>
 * Works with the {@link LocationFetcher} to get a location fix.
 */
public class LocationService {

	/**
	 * Null before the first geocoded fix, and after a lookup that returned no results.
	 */
	public static Transfer getLastLocation() {
		return lastLocation;
	}

	/**
	 * -1 until a geocoded fix records its accuracy.
	 */
	public static int getLastAccuracy() {
		return lastAccuracy;
	}

	/**
	 * Registers an event listener.
	 * 
	 * @param listener
	 *            to receive events.
	 * @throws NullPointerException
	 *             if listener is null.
	 */
	public static synchronized void addListener(final ResultListener listener) {
		// Same monitor as the synchronized method; the reentrant lock makes this harmless. Null is
		// rejected and duplicates are ignored.
		synchronized (LocationService.class) {
			if (listener == null) {
				throw new NullPointerException();
			}
			if (!listeners.contains(listener)) {
				listeners.addElement(listener);
			}
		}
	}

	/**
	 * Removes an event listener. Will complete silently if the specified
	 * location listener was not previously registered.
	 * 
	 * @param listener
	 *            listener to remove.
	 */
	public static synchronized void removeListener(final ResultListener listener) {
		synchronized (LocationService.class) {
			// Uses equals; an unregistered listener leaves the list unchanged.
			listeners.removeElement(listener);
		}
	}

	/**
	 * Returns the number of active event listeners.
	 * 
	 * @return the number of active event listeners.
	 */
	private static int listenerCount() {
		synchronized (LocationService.class) {
			return listeners.size();
		}
	}

	/**
	 * Requests the LocationService to fetch a location and inform listeners of
	 * the result.
	 */
	public static void requestLocation() {
		requestLocation(null);
	}

	/**
	 * Requests the LocationService to fetch a location and inform the given
	 * listener of the result, or all registered listeners if it is null.
	 * 
	 * @param notificationListener
	 *            the listener to notify, or null for all listeners.
	 */
	public static void requestLocation(final ResultListener notificationListener) {
		// Mode 0 checks the network first, 1 starts the worker directly. Any other value makes the
		// request do nothing.
		switch (mode) {
			case LOCATION_MODE:
				final LocationCheckThread checkThread = new LocationCheckThread(notificationListener);
				checkThread.start();
				break;
			case 1:
				startWorker(notificationListener);
				return;
		}
	}

	/**
	 * Starts the location fetch thread unless one is already running.
	 */
	public static void startWorker(final ResultListener notificationListener) {
		boolean alive = false;
		// Only one worker runs at a time. While one is alive, this request's listener is not
		// passed to it.
		if (worker != null && worker.isAlive()) {
			alive = true;
		}
		if (!alive) {
			worker = new LocationFetchThread(notificationListener);
			worker.start();
		}
	}

	/**
	 * When set LS will always send gps coordinates to listeners even if the
	 * distance is short
	 * 
	 * @param update
	 *            true to always update.
	 */
	public static void setAlwaysUpdate(final boolean update) {
		alwaysUpdate = update;
	}

	/**
	 * Notifies listeners of event failure.
	 * 
	 * @param listener
	 *            note this is the intended recipient of the notification (if
	 *            not null)
	 */
	private static synchronized void notifyFailure(final ResultListener listener) {
		synchronized (LocationService.class) {
			ResultListener callee;
			// A given listener gets the only callback. Otherwise every registered listener is
			// called, all under the class monitor.
			if (listener != null) {
				listener.onError();
			} else {
				final int n = listenerCount();
				for (int i = 0; i < n; i++) {
					callee = (ResultListener) listeners.elementAt(i);
					if (callee != null) {
						callee.onError();
					}
				}
			}
		}
	}

	/**
	 * Notifies listeners of event success.
	 * 
	 * @param location
	 *            the location based for the event message.
	 * @param listener
	 *            note this is the intended recipient of the notification (if
	 *            not null)
	 */
	private static synchronized void notifySuccess(final Transfer location,
			final ResultListener listener) {
		synchronized (LocationService.class) {
			ResultListener callee;
			if (listener != null) {
				listener.onLocation(location);
			} else {
				final int n = listenerCount();
				for (int i = 0; i < n; i++) {
					callee = (ResultListener) listeners.elementAt(i);
					if (callee != null) {
						callee.onLocation(location);
					}
				}
			}
		}
	}

	public static void setMode(final int mode) {
		LocationService.mode = mode;
	}

	static final void handleUnavailable(final ResultListener listener) {
		notifyFailure(listener);
	}

	static final boolean isValidLocation(final GeoPoint location) {
		// (0, 0) is treated as no fix.
		return location != null
				&& (location.getLatitude() != 0.0 || location.getLongitude() != 0.0);
	}

	static final boolean acceptFlag(final boolean usingGps) {
		return usingGps;
	}

	static final void handleFailure(final ResultListener listener) {
		notifyFailure(listener);
	}

	static final boolean isSignificantChange(final GeoPoint location) {
		boolean changeSignificant = false;
		if (location != null) {
			// With no previous location, or with alwaysUpdate set, any non-null fix counts as
			// significant.
			if (!alwaysUpdate && lastLocation != null) {
				final double latDiff = lastLocation.getLatitude()
						- location.getLatitude();
				final double lonDiff = lastLocation.getLongitude()
						- location.getLongitude();
				// Distance is measured in degrees, not metres. Example: differences of 0.003 and
				// 0.004 give exactly 0.005, which is not significant.
				final double distance = Math.sqrt(latDiff * latDiff
						+ lonDiff * lonDiff);
				if (distance > 0.005) {
					changeSignificant = true;
				}
			} else {
				changeSignificant = true;
			}
		}
		return changeSignificant;
	}

	static final Transfer setLastLocation(
			final Transfer lastLocationObject) {
		lastLocation = lastLocationObject;
		return lastLocationObject;
	}

	static final Transfer getCurrentLocation() {
		return lastLocation;
	}

	static final int setLastAccuracy(final int accuracy) {
		lastAccuracy = accuracy;
		return lastAccuracy;
	}

	static final void deliverLocation(final Transfer location,
			final ResultListener listener) {
		notifySuccess(location, listener);
	}

	/**
	 * The last resolved location.
	 */
	private static Transfer lastLocation = null;

	/**
	 * -1 means no accuracy recorded yet.
	 */
	private static int lastAccuracy = -1;

	private static Vector listeners = new Vector();

	private static boolean alwaysUpdate = false;

	private static final int LOCATION_MODE = 0;

	/**
	 * How a request is handled: 0 checks the network first, 1 starts the
	 * worker directly.
	 */
	private static int mode = LOCATION_MODE;

	private static Thread worker;

}
