/*
 * Each stored request becomes a TripResultItem whose kind is its index into entries, and onEvent
 * uses that index to find the request again when the inherited ListCanvas reports a tap. The clear
 * command opens a yes/no alert that reports back to this same listener. Yes wipes the stored
 * recent routes, rebuilds the list in its empty form and goes back from the alert. It also leaves
 * a message that showNotify sends as a push notification. The package-level static accessors give
 * code in this package access to the selected route and the strings.
 */
package com.nokia.transit.tripdetails;

import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import com.nokia.transit.core.TransitApp;
import com.nokia.transit.resources.StringResources;
import com.nokia.transit.license.Fonts;
import com.nokia.transit.license.ImageCache;
import com.nokia.transit.model2.Route;
import com.nokia.transit.model2.RouteRequest;
import com.nokia.transit.storage.TransitDatabase;
import com.nokia.transit.ui.widget.ImagePanel;
import com.nokia.transit.ui.widget.MessageView;
import com.nokia.transit.ui.widget.SpacerView;
import com.nokia.transit.ui.widget.TextImageItem;
import com.nokia.transit.ui.widget.TripResultItem;
import com.nokia.transit.ui.widget.Widget;
import com.nokia.transit.ui.widget.BlackScreen;

/**
 * Lists recent route requests, or a placeholder when there are none; tapping an entry starts
 * HistoryRouteSearchThread for that request.
 */
public final class HistoryScreen extends ListCanvas implements ScreenEventListener, CommandListener {

    private final StringResources strings = TransitApp.getStrings();
    private final Command backCommand = new Command("", Command.BACK, 0);
    private final Command clearCommand = new Command(this.strings.getString("S40_HISTORY_CLEAR"), Command.ITEM, 1);
    private final Command yesCommand = new Command(this.strings.getString("S40_YES"), Command.SCREEN, 1);
    private final Command noCommand = new Command(this.strings.getString("S40_NO"), Command.ITEM, 1);
    /**
     * Set after a clear succeeds and consumed by the next showNotify, which sends it once.
     */
    private String pendingMessage = null;
    /**
     * Indexed by each TripResultItem's kind; null once the history has been cleared.
     */
    private RouteRequest[] entries;
    /**
     * Route stored through setSelectedDetail and judged by isSearchFailed.
     */
    private Route selectedDetail;

    public HistoryScreen(RouteRequest[] requests) {
        this.entries = requests;
        this.buildItems();
        this.addCommand(this.backCommand);
        // Clear is offered only when there is something to clear; with null or empty requests the
        // placeholder is shown instead.
        if(this.entries != null && this.entries.length > 0) {
            this.addCommand(this.clearCommand);
        }

        this.setCommandListener(this);
        super.setEventListener(this);
    }

    private void buildItems() {
        super.clearItems();
        super.setBackground(new BlackScreen(this.getWidth(), this.getHeight()));
        TextImageItem headerItem = new TextImageItem(this.strings.getString("S40_HISTORY_TITLE"));
        super.addItem(headerItem);
        if(this.entries != null && this.entries.length > 0) {
            for(int index = 0; index < this.entries.length; ++index) {
                TripResultItem tripResultItem = new TripResultItem();
                RouteRequest routeRequest = this.entries[index];
                tripResultItem.setTitle(routeRequest.getOrigin().getStartName());
                tripResultItem.setSubtitle(routeRequest.getDestination().getStartName());
                // The kind is the row's position in entries, so the third row gets kind 2 and maps
                // back to entries[2] in onEvent.
                tripResultItem.setKind(index);
                // Keys are recent-0, recent-1 and so on, one per row.
                tripResultItem.setCacheKey(new StringBuffer("recent-").append(index).toString());
                super.addItem(tripResultItem);
            }
        } else {
            SpacerView spacer;
            (spacer = new SpacerView()).setHeight(40);
            this.addItem(spacer);
            ImagePanel imagePanel = new ImagePanel(ImageCache.getInstance().loadImage("/icon_exception_favourite.png"));
            this.addItem(imagePanel);
            MessageView messageView;
            (messageView = new MessageView(this.strings.getString("S40_HISTORY_NO_DATA"))).setAlignment(2);
            messageView.setFont(Fonts.mediumFont);
            messageView.setTextColor(11316396);
            this.addItem(messageView);
        }

    }

    public final void commandAction(Command command, Displayable displayable) {
        // Back and no both call goBack, which leaves whichever of the alert or this screen is on
        // top.
        if(command != this.backCommand && command != this.noCommand) {
            if(command == this.clearCommand) {
                Alert alert;
                (alert = new Alert("")).setString(this.strings.getString("S40_HISTORY_CLEAR_MESSAGE"));
                alert.addCommand(this.yesCommand);
                alert.addCommand(this.noCommand);
                alert.addCommand(this.backCommand);
                alert.setCommandListener(this);
                // The alert uses this screen as its listener, so its yes, no and back commands
                // come back into this method.
                TransitApp.getScreenManager().show(alert);
            } else if(command == this.yesCommand) {
                // Entries are dropped and the command removed before the rebuild, so buildItems
                // takes its empty branch and shows the placeholder.
                this.entries = null;
                this.removeCommand(this.clearCommand);
                TransitDatabase.getInstance().clearRecentRoutes();
                this.buildItems();
                TransitApp.getScreenManager().goBack();
                // The message is stored rather than sent here, so showNotify sends it when this
                // screen is shown again.
                this.pendingMessage = this.strings.getString("S40_HISTORY_CLEAR_SUCCESS");
            }
        } else {
            TransitApp.getScreenManager().goBack();
        }

        super.repaint();
    }

    public final void showNotify() {
        if(this.pendingMessage != null) {
            // Sent at most once; the field is reset below whether or not it was set.
            TransitApp.sendPushNotification(this.pendingMessage);
        }

        this.pendingMessage = null;
    }

    public final void onEvent(Widget item, int eventType) {
        RouteRequest request;
        // Only TripResultItems map to requests, so the title and placeholder widgets are ignored,
        // as are requests lacking an origin or destination.
        if(item instanceof TripResultItem && (request = this.entries[((TripResultItem)item).getKind()]) != null
                && request.getDestination() != null && request.getOrigin() != null) {
            // Mode 0 requests get the current time before searching again; other modes keep their
            // stored time.
            if(request.getMode() == 0) {
                request.setTime(Calendar.getInstance().getTime());
            }

            // The search runs on its own thread, so onEvent returns at once.
            new HistoryRouteSearchThread(this, this, new Command[]{this.backCommand, this.clearCommand}, this, request).start();
        }

    }

    /**
     * True when no route is stored, when the route has a summary, or when it has no legs; success
     * needs no summary and at least one leg.
     */
    public final boolean isSearchFailed() {
        return (this.selectedDetail == null || this.selectedDetail.getSummary() != null
                || this.selectedDetail.getLegCount() == 0);
    }

    /**
     * Returns the route it stored, so callers can assign and use it in one expression.
     */
    static Route setSelectedDetail(HistoryScreen screen, Route detail) {
        screen.selectedDetail = detail;
        return detail;
    }

    static Route getSelectedDetail(HistoryScreen screen) {
        return screen.selectedDetail;
    }

    static StringResources getStrings(HistoryScreen screen) {
        return screen.strings;
    }
}
