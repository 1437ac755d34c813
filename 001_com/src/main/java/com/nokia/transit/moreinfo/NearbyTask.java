/*
 * Fetches stations near one position on a background thread and hands them to a NearbyScreen. run
 * stores the fetched list, dismisses the spinner and fills in the rows. Each of the four caught
 * failures instead sends a push notification with a generic or network-error text and prints the
 * stack trace. The spinner is dismissed once more after the try, on both the success path and the
 * caught-failure path.
 */
package com.nokia.transit.moreinfo;

import com.nokia.transit.core.TransitApp;
import com.nokia.transit.exception.NoConnectionException;
import com.nokia.transit.exception.NotFoundException;
import com.nokia.transit.exception.ParseException;
import com.nokia.transit.exception.TimeoutException;
import com.nokia.transit.model.Transfer;

final class NearbyTask
extends Thread {
    private final NearbyScreen screen;
    private final Transfer request;

    NearbyTask(NearbyScreen screen, Transfer position) {
        this.screen = screen;
        this.request = position;
    }

    @Override
    public final void run() {
        try {
            // Order matters here: populateStations reads screen.results, so setResults must come
            // first.
            NearbyScreen.setResults(this.screen, BaseInfoScreen.fetchStationsNear(this.request));
            NearbyScreen.dismissLoader(this.screen);
            NearbyScreen.populateStations(this.screen);
        }
        catch (NotFoundException notFoundException) {
            TransitApp.sendPushNotification(BaseInfoScreen.strings.getString("S40_BACKEND_ERROR_GENERIC"));
            notFoundException.printStackTrace();
        }
        catch (TimeoutException timeoutException) {
            TransitApp.sendPushNotification(BaseInfoScreen.strings.getString("S40_BACKEND_ERROR_GENERIC"));
            timeoutException.printStackTrace();
        }
        catch (ParseException parseException) {
            TransitApp.sendPushNotification(BaseInfoScreen.strings.getString("S40_BACKEND_ERROR_GENERIC"));
            parseException.printStackTrace();
        }
        catch (NoConnectionException noConnectionException) {
            // A lost connection gets the two network-error strings joined by a space, the same
            // text NearbyScreen.onError shows.
            TransitApp.sendPushNotification(new StringBuffer().append(BaseInfoScreen.strings.getString("S40_LOCATIONLIST_NETWORK_ERROR1")).append(" ").append(BaseInfoScreen.strings.getString("S40_LOCATIONLIST_NETWORK_ERROR2")).toString());
            noConnectionException.printStackTrace();
        }
        NearbyScreen.dismissLoader(this.screen);
    }
}
