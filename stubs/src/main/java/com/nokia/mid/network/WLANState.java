/*
 * Stand-in for the phone's Nokia network state API (com.nokia.mid.network.WLANState), which no
 * registry serves. The emulator reaches the network through the desktop's own connection, which
 * the stand-in reports as a connected WLAN (state 1).
 */
package com.nokia.mid.network;

public class WLANState {

	private static final int WLAN_STATE_CONNECTED = 1;

	public static int getState() {
		return WLAN_STATE_CONNECTED;
	}
}
