/*
 * Timer task that, when run, passes the string given at construction to a StringCallback; a null
 * listener makes run do nothing.
 */
package com.nokia.transit.license;

import java.util.TimerTask;

public final class CallbackTask extends TimerTask {
	private String value;
	private StringCallback listener;

	public CallbackTask(String value, StringCallback listener) {
		this.value = value;
		this.listener = listener;
	}

	public final void run() {
		if (this.listener != null) {
			this.listener.onCompleted(this.value);
		}
	}
}
