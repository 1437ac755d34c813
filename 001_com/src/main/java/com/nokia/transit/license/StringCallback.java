/*
 * Receives one string result; CallbackTask calls it when its timer fires.
 */
package com.nokia.transit.license;

public interface StringCallback {
	void onCompleted(String string);
}
