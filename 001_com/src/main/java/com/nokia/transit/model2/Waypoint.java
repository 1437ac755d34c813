/*
 * Wraps one Transfer reference, which is null until setStop is called.
 */
package com.nokia.transit.model2;

import com.nokia.transit.model.Transfer;

public final class Waypoint {
	private Transfer stop;

	public final Transfer getStop() {
		return this.stop;
	}

	public final void setStop(Transfer aStop) {
		this.stop = aStop;
	}
}
