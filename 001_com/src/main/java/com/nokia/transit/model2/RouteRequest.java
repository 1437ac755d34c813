/*
 * Holds a route query: origin and destination Transfers, a mode number and an optional time.
 */
package com.nokia.transit.model2;

import com.nokia.transit.model.Transfer;

import java.util.Date;

public final class RouteRequest {

	private Transfer origin;
	
	private Transfer destination;
	
	/**
	 * The mode starts at 0 and the time at null until they are set.
	 */
	private int mode = 0;
	
	private Date time = null;

	public final Transfer getOrigin() {
		return this.origin;
	}

	public final void setOrigin(Transfer origin) {
		this.origin = origin;
	}

	public final Transfer getDestination() {
		return this.destination;
	}

	public final void setDestination(Transfer destination) {
		this.destination = destination;
	}

	public final int getMode() {
		return this.mode;
	}

	public final void setMode(int aMode) {
		// Any value other than 0, 1 or 2 throws IllegalArgumentException and leaves the stored
		// mode as it was.
		if(aMode != 0 && aMode != 1 && aMode != 2) {
			throw new IllegalArgumentException ("The avaiable mode are RouteRequest.LIVE_NOW, RouteRequest.LEAVE_AT or RouteRequest.ARRIVE_AT");
		}
		this.mode = aMode;
	}

	public final Date getTime() {
		return this.time;
	}

	public final void setTime(Date aTime) {
		this.time = aTime;
	}
}
