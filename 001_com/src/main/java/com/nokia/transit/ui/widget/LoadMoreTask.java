/*
 * Timer task that repaints its LoadMoreHeader on each tick, animating the spinner.
 */
package com.nokia.transit.ui.widget;

import java.util.TimerTask;

final class LoadMoreTask extends TimerTask
{
	private final LoadMoreHeader owner;
	
	LoadMoreTask(final LoadMoreHeader owner) {
		this.owner = owner;
	}
	
	public final void run() {
		LoadMoreHeader.refresh(this.owner);
	}
}
