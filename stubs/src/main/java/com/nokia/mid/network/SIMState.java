/*
 * Stand-in for the phone's Nokia network state API (com.nokia.mid.network.SIMState), which no
 * registry serves. The emulator has no SIM card, so every slot reports state 0 (no SIM, no
 * mobile data).
 */
package com.nokia.mid.network;

public class SIMState {

	private static final int SIM_STATE_NOT_AVAILABLE = 0;

	public static int getState(int slot) {
		return SIM_STATE_NOT_AVAILABLE;
	}
}
