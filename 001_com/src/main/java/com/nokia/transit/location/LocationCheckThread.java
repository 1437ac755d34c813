package com.nokia.transit.location;

import com.nokia.transit.http.RequestManager;

/**
 * Checks whether the network is available and then either starts the
 * location worker or reports a failure.
 */
final class LocationCheckThread extends Thread {
	LocationCheckThread(final ResultListener listener) {
		this.listener = listener;
	}

	public final void run() {
		boolean hasNetwork = false;
		RequestManager.getInstance();

		// Runs on this thread so the caller is not blocked by the network check.
		if (RequestManager.isNetworkAvailable()) {
			hasNetwork = true;
		}

		// After one successful check, later requests skip it. After a failure the mode stays 0, so
		// the next request checks again.
		if (hasNetwork) {
			LocationService.startWorker(this.listener);
			LocationService.setMode(1);
		} else {
			LocationService.handleUnavailable(this.listener);
			LocationService.setMode(0);
		}
	}

	private final ResultListener listener;
}
