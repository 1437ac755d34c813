package com.nokia.transit.ui.widget;

import com.nokia.transit.license.StringCallback;

import java.util.TimerTask;

/**
 * Clears the input field after the close icon was tapped and notifies the
 * host with the resulting text.
 * 
 */
final class SearchDelayTask extends TimerTask 
{
	private final InputField owner;
	
	SearchDelayTask(InputField owner) 
	{
		this.owner = owner;
	}

	public final void run() 
	{
		// Clearing first means the host receives the empty text. The pressed look ends last.
		owner.clearInput();
		((StringCallback) InputField.peekHost(owner)).onCompleted(InputField.peekText(owner));
		owner.setPressed(false);
	}
}
