/*
 * Checks network availability off the UI thread and, when it is unavailable, sends a push
 * notification made of two localized error strings joined by a space.
 */
package com.nokia.transit.tripdetails;

import com.nokia.transit.core.TransitApp;

final class NetworkCheckThread extends Thread {

    /**
     * Only its strings field is read, for the localized error text.
     */
    private final TripDetailsMap screen;

    NetworkCheckThread(TripDetailsMap screen) {
        this.screen = screen;
    }

    public final void run() {
        boolean isNetworkAvailable = TransitApp.isAvailable();
        if (!isNetworkAvailable) {
            String payload = new StringBuffer().append(screen.strings.getString("S40_LOCATIONLIST_NETWORK_ERROR1")).append(" ").append(
                    screen.strings.getString("S40_LOCATIONLIST_NETWORK_ERROR2")).toString();
            TransitApp.sendPushNotification(payload);
        }
    }
}
