package com.nokia.transit.ui.widget;

import java.util.TimerTask;

/**
 * This class is a TimerTask that advances the spinner animation to the next
 * frame and invalidates the InputField so that the animation appears
 * on the screen.
 * 
 */
final class SpinnerTask extends TimerTask 
{
	private final InputField owner;

	SpinnerTask(InputField owner) 
	{
		this.owner = owner;
	}

	public final void run() 
	{
		// Runs every 125 ms on the animation timer thread, not the UI thread.
		InputField.advanceSpinner(owner);
	}
}
