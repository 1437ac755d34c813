/*
 * Timer task that asks its MapView to repaint on each tick.
 */
package com.nokia.transit.ui.widget;

import java.util.TimerTask;

final class MapRefreshTask extends TimerTask
{
	private final MapView owner;
	
	MapRefreshTask(final MapView owner) {
		this.owner = owner;
	}
	
	public final void run() {
		MapView.refresh(this.owner);
	}
}
