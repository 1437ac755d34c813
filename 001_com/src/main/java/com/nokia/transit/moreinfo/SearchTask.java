/*
 * Runs one station-name search off the UI thread and writes the outcome to a SearchScreen. run
 * skips the fetch when the query is null, empty or no longer equal to the search field's text.
 * Otherwise runQuery fetches locations for a GeoPoint named by the query and shows either the
 * cities or a no-results label. Caught failures are printed, and the four specific ones also send
 * a push notification. On every path the field's query is then restored and the screen repainted.
 */
package com.nokia.transit.moreinfo;

import com.nokia.transit.core.TransitApp;
import com.nokia.transit.exception.NoConnectionException;
import com.nokia.transit.exception.NotFoundException;
import com.nokia.transit.exception.ParseException;
import com.nokia.transit.exception.TimeoutException;
import com.nokia.transit.model2.GeoPoint;
import com.nokia.transit.model2.WaypointList;


final class SearchTask
extends Thread {
    private final SearchScreen screen;
    private final String query;

    SearchTask(SearchScreen screen, String query) {
        this.screen = screen;
        this.query = query;
    }

    @Override
    public final void run() {
        // Only search if the field still holds the same query
        if (this.query != null && this.query.length() > 0 && this.query.equals(SearchScreen.getSearchField(this.screen).getText())) {
            try {
                this.runQuery(this.query);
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
                // A lost connection gets the two network-error strings joined by one space.
                TransitApp.sendPushNotification(new StringBuffer().append(BaseInfoScreen.strings.getString("S40_LOCATIONLIST_NETWORK_ERROR1")).append(" ").append(BaseInfoScreen.strings.getString("S40_LOCATIONLIST_NETWORK_ERROR2")).toString());
                noConnectionException.printStackTrace();
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // Reached whether the search ran, was skipped or failed.
        SearchScreen.restoreQueryOf(this.screen);
        this.screen.repaint();
    }

    /**
     * The lock is the task's own, so separate search tasks do not wait on one another.
     */
    private synchronized void runQuery(String query) throws ParseException, NoConnectionException, TimeoutException, NotFoundException {
        GeoPoint geoPoint = new GeoPoint();
        geoPoint.setName(query);
        WaypointList waypointList = TransitApp.fetchLocations(geoPoint);
        // A null list and an empty list are both shown as no results.
        if (waypointList != null && waypointList.getCityCount() > 0) {
            SearchScreen.removeStatusOf(this.screen);
            SearchScreen.showStationsOf(this.screen, waypointList.getCities());
            return;
        }
        SearchScreen.showStatusOf(this.screen, BaseInfoScreen.strings.getString("S40_LOCATIONLIST_NO_RESULTS"));
    }
}
