package com.nokia.transit.location;

import com.nokia.maps.service.TransitService;
import com.nokia.transit.license.Analytics;
import com.nokia.transit.logging.AsyncLogger;
import com.nokia.transit.model.GeoPoint;
import com.nokia.transit.model.Transfer;
import com.nokia.transit.model.TransferList;
import com.nokia.transit.model2.Coordinates;
import com.nokia.transit.storage.TransitDatabase;

/**
 * A thread which:
 * <ol>
 * <li>Retrieves coordinates from the location provider.</li>
 * <li>Discards locations that were not fetched successfully or are equal to
 * '0,0'.</li>
 * <li>If the location did not change significantly (and always update is not
 * set), delivers the last known location to its listeners.</li>
 * <li>Otherwise stores the coordinates in the database and requests the
 * reverse geocoding of the location.</li>
 * <li>On success stores the result as the last location and notifies the
 * listeners.</li>
 * <li>On failure notifies failure to its listeners.</li>
 * </ol>
 */
final class LocationFetchThread extends Thread {

	public LocationFetchThread(final ResultListener listener) {
		this.notificationListener = listener;
	}

	public final void run() {
		GeoPoint point = null;
		try {
			// Any exception, including a timeout, leaves point null and is handled as an invalid
			// fix.
			point = LocationFetcher.fetchLocation();
		} catch (final Exception ex) {
			AsyncLogger.logWarn(ex.getMessage(), ex);
		}

		if (LocationService.isValidLocation(point)) {
			LocationService.acceptFlag(true);
			// Otherwise the previous geocoded location is delivered again without a network call.
			// It is non-null on that path.
			if (LocationService.isSignificantChange(point)) {
				// Coordinates are saved before geocoding, so they are kept even if the lookup
				// fails.
				final double latitude = point.getLatitude();
				final double longitude = point.getLongitude();
				// store the coordinates
				TransitDatabase.getInstance().saveLocation(latitude, longitude);

				// reverse geocode the coordinates
				final Coordinates coords = new Coordinates();
				coords.setLatitude(latitude);
				coords.setLongitude(longitude);
				TransferList transferList = null;

				try {
					transferList = TransitService.reverseGeocode(coords);
				} catch (final Exception tciServiceError) {
					LocationService.handleFailure(this.notificationListener);
					// Returns before lastLocation is touched, so the previous location survives a
					// service exception.
					return;
				}

				// Cleared before the result is read, so an empty result leaves it null. The next
				// fix then counts as significant.
				LocationService.setLastLocation(null);
				if (transferList != null && transferList.getTransferCount() > 0) {
					// Only the first result is used.
					final Transfer location = transferList.getTransfer(0);
					LocationService.setLastLocation(location);
					LocationService.getCurrentLocation();
					LocationService.setLastAccuracy(point.getAccuracy());
					// Listeners are notified before the analytics call.
					LocationService.deliverLocation(LocationService.getCurrentLocation(), this.notificationListener);
					Analytics.sendCurrentLocation(LocationService.getCurrentLocation());
				} else {
					LocationService.handleFailure(this.notificationListener);
				}
			} else {
				// not significant change
				LocationService.deliverLocation(LocationService.getCurrentLocation(), this.notificationListener);
			}
		} else {
			// not a valid fix
			{
				LocationService.acceptFlag(false);
				LocationService.handleFailure(this.notificationListener);
			}
		}
	}

	private ResultListener notificationListener;

}
