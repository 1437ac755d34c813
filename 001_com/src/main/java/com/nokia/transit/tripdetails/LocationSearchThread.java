/*
 * Background thread that looks up stops for a query typed in a search screen, then fills the
 * screen with the results or an error message. A query that no longer matches the search field's
 * text is abandoned, both before the lookup and before results are shown, so only the latest
 * typing reaches the screen. An empty or null query instead restores the screen's default items:
 * places, history and the current item. Every path ends by refreshing the search item and
 * repainting.
 */
package com.nokia.transit.tripdetails;

import com.nokia.transit.core.TransitApp;
import com.nokia.transit.exception.NoConnectionException;
import com.nokia.transit.exception.NotFoundException;
import com.nokia.transit.exception.ParseException;
import com.nokia.transit.exception.TimeoutException;
import com.nokia.transit.logging.AsyncLogger;
import com.nokia.transit.model.TransferList;
import com.nokia.transit.ui.widget.MessageView;
import com.nokia.transit.license.Analytics;

final class LocationSearchThread extends Thread {
    private final SearchScreen resultsScreen;
    private final String query;

    LocationSearchThread(SearchScreen resultsScreen, String query) {
        this.resultsScreen = resultsScreen;
        this.query = query;
    }

    public final void run() {
        if(this.query != null && this.query.length() > 0) {
            // Checked before the network call so that a query already replaced by further typing
            // is never sent.
            if(this.query.equals(SearchScreen.getSearchField(this.resultsScreen).getText())) {
                try {
                    TransferList result = TransitApp.findStops(query);

                    // Search and history items are refreshed as soon as the lookup returns, before
                    // the result is examined.
                    SearchScreen.refreshSearchOf(resultsScreen);
                    SearchScreen.refreshHistoryOf(resultsScreen);

                    if(result != null) {
                        // Checked again because the user may have typed during the lookup; a stale
                        // result is dropped without changing the list.
                        if(this.query.equals(SearchScreen.getSearchField(this.resultsScreen).getText())) {
                            if(result.getTransferCount() > 0) {
                                SearchScreen.populatePlaces(resultsScreen, result);
                            } else {
                                // An empty result records a NoResults analytics event, restores
                                // places and history, and shows a no-results message as the
                                // pending item.
                                Analytics.searchError("NoResults");
                                SearchScreen.refreshPlacesOf(this.resultsScreen);
                                SearchScreen.refreshHistoryOf(this.resultsScreen);
                                this.showError(SearchScreen.getStrings(this.resultsScreen).getString("S40_TRIPPLANNERSEARCH_NO_RESULTS"));
                            }
                        }
                    }
                } catch (NotFoundException notFoundException) {
                    AsyncLogger.logWarn(notFoundException.getMessage(), notFoundException);
                } catch (TimeoutException timeoutException) {
                    // Each backend failure records its own analytics tag before the error message
                    // is shown and the exception logged.
                    Analytics.searchError("Timeout");
                    this.showError(SearchScreen.getStrings(this.resultsScreen).getString("S40_BACKEND_ERROR_GENERIC"));
                    AsyncLogger.logWarn(timeoutException.getMessage(), timeoutException);
                } catch (ParseException parseException) {
                    Analytics.searchError("ParseException");
                    this.showError(SearchScreen.getStrings(this.resultsScreen).getString("S40_BACKEND_ERROR_GENERIC"));
                    AsyncLogger.logWarn(parseException.getMessage(), parseException);
                } catch (NoConnectionException noConnectionException) {
                    Analytics.searchError("NoConnection");
                    this.showError((SearchScreen.getStrings(this.resultsScreen).getString("S40_LOCATIONLIST_NETWORK_ERROR1") + " " + SearchScreen.getStrings(this.resultsScreen).getString("S40_LOCATIONLIST_NETWORK_ERROR2")));
                    AsyncLogger.logWarn(noConnectionException.getMessage(), noConnectionException);
                }
            }
        } else {
            // Locks on the SearchScreen class object, so this rebuild does not interleave with
            // other code synchronizing on that class.
            synchronized (SearchScreen.class) {
                SearchScreen.refreshPlacesOf(this.resultsScreen);
                SearchScreen.refreshHistoryOf(this.resultsScreen);
                // The pending item, such as an earlier error message, is removed before the
                // default items are shown again.
                this.resultsScreen.removeItem(SearchScreen.getPendingItem(this.resultsScreen));
                SearchScreen.showCurrentItemOf(this.resultsScreen);
                SearchScreen.showHistoryItemsOf(this.resultsScreen);
            }
        }

        SearchScreen.refreshSearchOf(this.resultsScreen);
        this.resultsScreen.repaint();
    }

    /**
     * Swaps the screen's pending item for a message view with a fixed text color, so each error
     * replaces the one shown before.
     */
    private void showError(String message) {
        this.resultsScreen.removeItem(SearchScreen.getPendingItem(this.resultsScreen));
        SearchScreen.setPendingItem(this.resultsScreen, new MessageView(message));
        SearchScreen.getPendingItem(this.resultsScreen).setTextColor(16711680);
        this.resultsScreen.addItem(SearchScreen.getPendingItem(this.resultsScreen));
    }
}
