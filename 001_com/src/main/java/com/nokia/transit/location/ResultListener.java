package com.nokia.transit.location;

import com.nokia.transit.model.Transfer;

/**
 * Handles arrival of location information.
 */
public interface ResultListener {

	/**
	 * Callback to handle the status of the location detection.
	 * 
	 * @param location
	 *            can be null if location could not be located.
	 */
	public void onLocation(Transfer location);

	/**
	 * Callback to handle exceptional events.
	 */
	public void onError();
}
