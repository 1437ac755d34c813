/*
 * Runs a route search for the history screen on a separate thread while a loading overlay spins.
 * The result is stored on the parent HistoryScreen, and the parent's isSearchFailed decides
 * whether to report an error or open a DepartureCanvas with the route. Timeout, parse and network
 * failures become push notifications. After the search and after each caught exception, the parent
 * dismisses the overlay and repaints.
 */
package com.nokia.transit.tripdetails;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

import com.nokia.maps.service.TransitService;
import com.nokia.transit.core.TransitApp;
import com.nokia.transit.exception.NoConnectionException;
import com.nokia.transit.exception.NotFoundException;
import com.nokia.transit.exception.ParseException;
import com.nokia.transit.exception.TimeoutException;
import com.nokia.transit.model.Route;
import com.nokia.transit.model2.RouteRequest;
import com.nokia.transit.ui.widget.LoadingOverlay;

final class HistoryRouteSearchThread extends Thread {

	private final ListCanvas screen;
	/**
	 * The commands and listener go to the LoadingOverlay and are not used directly here.
	 */
	private final Command[] commands;
	private final CommandListener listener;
	private final RouteRequest journeyRequest;
	private final HistoryScreen parent;

	HistoryRouteSearchThread(HistoryScreen parentScreen, ListCanvas screen, Command[] commands, CommandListener commandListener, RouteRequest journeyRequest) {
		this.parent = parentScreen;
		this.screen = screen;
		this.commands = commands;
		this.listener = commandListener;
		this.journeyRequest = journeyRequest;
	}

	public final void run() {
		DepartureCanvas departureCanvas = null;
		// The overlay is a static field on ListCanvas, so this replaces any overlay another screen
		// had set.
		ListCanvas.overlay = new LoadingOverlay(screen, commands, listener);
		ListCanvas.overlay.startSpinner();

		try {
			// The search blocks this thread rather than the UI. Its last result is then copied to
			// the parent so that isSearchFailed can check it.
			Route departureRoute = TransitApp.search(journeyRequest, false);
			HistoryScreen.setSelectedDetail(parent, TransitApp.getLastResult());
			// A true result from parent.isSearchFailed() is the error branch. The backend error on the
			// selected detail is used when there is one, otherwise the generic string.
			if (parent.isSearchFailed()) {
				if (HistoryScreen.getSelectedDetail(parent) != null && HistoryScreen.getSelectedDetail(parent).getSummary() != null) {
					String error = TransitService.getBackendError(HistoryScreen.getSelectedDetail(parent).getSummary().getValue());
					TransitApp.sendPushNotification(error);
				} else {
					TransitApp.sendPushNotification(HistoryScreen.getStrings(parent).getString("S40_BACKEND_ERROR_GENERIC"));
				}
			} else {
				// Results are shown only if the overlay is still up when the search returns.
				if (ListCanvas.isOverlayShown()) {
					// create DepartureCanvas for display the results
					departureCanvas = new DepartureCanvas(departureRoute);
					TransitApp.getScreenManager().show(departureCanvas);
				}
			}
		} catch (NotFoundException e) {
			// A not-found result sends no notification and is only printed.
			e.printStackTrace();
		} catch (TimeoutException e) {
			TransitApp.sendPushNotification(HistoryScreen.getStrings(parent).getString("S40_BACKEND_ERROR_GENERIC"));
			e.printStackTrace();
		} catch (ParseException e) {
			TransitApp.sendPushNotification(HistoryScreen.getStrings(parent).getString("S40_BACKEND_ERROR_GENERIC"));
			e.printStackTrace();
		} catch (NoConnectionException e) {
			// The two network error strings are joined with a single space.
			String error = new StringBuffer().append(HistoryScreen.getStrings(parent).getString("S40_LOCATIONLIST_NETWORK_ERROR1")).append(" ").append(HistoryScreen.getStrings(parent).getString("S40_LOCATIONLIST_NETWORK_ERROR2")).toString();
			TransitApp.sendPushNotification(error);
			e.printStackTrace();
		}

		// Runs after the success path and after each caught exception.
		parent.dismissOverlay();
		parent.repaint();
	}
}
