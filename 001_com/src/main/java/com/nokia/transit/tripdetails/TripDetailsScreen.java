/*
 * Shows one itinerary as a list: a summary item, one view per stage and, optionally, provider
 * rows, with commands that depend on whether the journey was saved. Saved journeys offer favourite
 * and new-route commands; unsaved ones offer update. Update shows a yes/no alert, and yes starts a
 * JourneyUpdateThread, which reads the trip and shares the request and strings through the static
 * accessors at the bottom. Tapping a stage opens its map, guarded by a flag that showNotify
 * resets. showNotify also delivers a deferred message and applies the favourite-removal flag.
 */
package com.nokia.transit.tripdetails;

import com.nokia.mid.ui.VirtualKeyboard;
import com.nokia.transit.core.TransitApp;
import com.nokia.transit.resources.StringResources;
import com.nokia.transit.model.Itinerary;
import com.nokia.transit.model.RecordSet;
import com.nokia.transit.model.Stage;
import com.nokia.transit.model2.RouteRequest;
import com.nokia.transit.storage.TransitDatabase;
import com.nokia.transit.tripdetails.alerts.InfoAlert;
import com.nokia.transit.ui.widget.BlackScreen;
import com.nokia.transit.ui.widget.LoadingOverlay;
import com.nokia.transit.ui.widget.MessageView;
import com.nokia.transit.ui.widget.SolidPanel;
import com.nokia.transit.ui.widget.TitleBar;
import com.nokia.transit.ui.widget.TripDetailsItem;
import com.nokia.transit.ui.widget.TripDetailsView;
import com.nokia.transit.ui.widget.Widget;
import com.nokia.transit.license.Analytics;
import com.nokia.transit.license.MemoryCleaner;
import com.nokia.transit.util.Styles;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class TripDetailsScreen extends ListCanvas implements ScreenEventListener, CommandListener {
    
    /**
     * Declared before the commands because their labels read it during field initialisation, which
     * runs in textual order.
     */
    private final StringResources texts = TransitApp.getStrings();

    /**
     * The back command has an empty label. The no and yes commands belong to the update alert, not
     * to this screen.
     */
    private final Command
        newRouteCommand = new Command(texts.getString("S40_ROUTES_NEW_ROUTE"), Command.ITEM, 1),
        favouriteCommand = new Command(texts.getString("S40_TRIPDETAILS_FAVORITE"), Command.ITEM, 0),
        backCommand = new Command("", Command.BACK, 0),
        updateCommand = new Command(texts.getString("S40_TRIPDETAILS_UPDATE"), Command.ITEM, 0),
        noCommand = new Command(texts.getString("S40_NO"), Command.ITEM, 1),
        yesCommand = new Command(texts.getString("S40_YES"), Command.SCREEN, 1);

    /**
     * Contains the Itinerary data to be shown to the user
     */
    protected Itinerary trip;

    /**
     * Stage views in stage order, filled only by addStageItems.
     */
    private Vector tripItems = new Vector();

    private BlackScreen background;

    private RouteRequest request;

    /**
     * The last started update thread; each yes replaces it with a new one.
     */
    private Thread updateThread; 

    /**
     * Set by setPendingMessage and pushed on the next showNotify, then cleared, so each message is sent
     * at most once.
     */
    private String pendingMessage = null;
    
    /**
     * Set when a stage tap opens its map and cleared in showNotify, so taps arriving before the
     * map screen appears are ignored.
     */
    private boolean actionPending = false;
    
    /**
     * Only ever set to true in this class, so once removeFavouriteCommandOnShow runs the favourite
     * command is removed on every later show.
     */
    private boolean removeFavouriteOnShow = false;

    public TripDetailsScreen(Itinerary itinerary, boolean saved) {
        trip = itinerary;

        VirtualKeyboard.hideOpenKeypadCommand(true);
        // The black screen is the backdrop; items are added in this order: summary, then one per
        // stage.
        background = new BlackScreen(getWidth(), getHeight());
        setBackground(background);

        TripDetailsItem info = new TripDetailsItem(trip);
        // The summary's fixed key keeps it apart from stage items, which use tripdet- plus their
        // index.
        info.setCacheKey("tripdet-info");
        addItem(info);

        addStageItems();
        
        if (saved) {
            // Only add these commands for saved journeys
            addCommand(favouriteCommand);
            addCommand(newRouteCommand);
        } else {
            addCommand(updateCommand);
        }

        addCommand(backCommand);
        setCommandListener(this); 
        setEventListener(this);
    }


    /**
     * Adds one item per stage of the itinerary.
     */
    private void addStageItems() {
        for(int i = 0, len = trip.getStageCount(); i < len; i++) {
            Stage stage = trip.getStage(i);
            TripDetailsView item = new TripDetailsView(stage);
            item.setReferenceTime(trip.getSegment().getDate());
            // The clock is enabled only when the trip's uncertainty is exactly zero.
            if (trip.getUncertainty() == 0) {
                item.enableClock(true);
            }

            if (i == 0) {
                item.enableOrigin(true);
                item.setOriginName(trip.getNote());
            }

            // For a single-stage trip both branches apply, so the one item is marked as both
            // origin and destination.
            if (i == trip.getStageCount() - 1) {
                item.enableDestination(true);
                item.setDestinationName(trip.getSummary());
            }
            // For example, the third stage (i = 2) gets the key tripdet-2.
            item.setCacheKey(new StringBuffer().append("tripdet-").append(i).toString());
            tripItems.addElement(item);
            addItem(item);
        }
    }

    public final void addProviderInfo(RecordSet wrappers) {
        // A null set adds nothing. An empty set still adds the separator and caption, with no
        // rows.
        if (wrappers == null) {
            return;
        }

        addItem(new SolidPanel());
        MessageView providedBy = new MessageView(texts.getString("S40_TRIPDETAILS_PROVIDED_BY"));
        providedBy.setStyle(Styles.CAPTION);
        providedBy.setTextColor(0xFFFFFF);
        addItem(providedBy);

        // Each record becomes a title bar named by its code, with its kind as setting key; onEvent
        // saves that setting when the bar sends an event.
        for(int i = 0, len = wrappers.getRecordCount(); i < len; i++) {
            TitleBar record = new TitleBar();
            record.setTitle(wrappers.getRecord(i).getCode());
            record.setSettingKey(wrappers.getRecord(i).getKind());
            addItem(record);
        }
    }

    public void commandAction(Command cmd, Displayable disp) {
        // No appears only on the update alert, where going back closes the alert.
        if (cmd == backCommand || cmd == noCommand) {
            TransitApp.getScreenManager().goBack();

        } else if (cmd == newRouteCommand) {
            Analytics.newRouteSelected();
            TripPlannerForm form = new TripPlannerForm(new RouteRequest());
            TransitApp.getScreenManager().show(form);
            TransitApp.getScreenManager().clear();

        } else if (cmd == favouriteCommand) {
            // While the reminder is enabled, it is disabled and an info alert is shown instead of
            // the editor. The alert's ok and close commands come back here and either open the
            // editor or go back.
            if (TransitDatabase.getInstance().isJourneysReminderEnabled()) {
                TransitDatabase.getInstance().disableJourneysReminder(false);
                InfoAlert alert = new InfoAlert(
                        texts.getFormattedString("S40_ALERT_FAVOURITE_JOURNEYS_REMINDER_MESSAGE",
                                new String[] { "10" }), this);
                TransitApp.getScreenManager().showAlert(alert, this);
            } else {
                FavoriteEditor editor = new FavoriteEditor(trip);
                TransitApp.getScreenManager().show(editor);
            }

        } else if (cmd == updateCommand) {
            // The alert's yes, no and back commands all return to this listener.
            Alert alert = new Alert(texts.getString("S40_ALERT_UPDATE_JOURNEY_TITLE"));
            alert.setString(texts.getString("S40_ALERT_UPDATE_JOURNEY_MESSAGE"));
            alert.addCommand(yesCommand);
            alert.addCommand(noCommand);
            alert.addCommand(backCommand);
            alert.setCommandListener(this);
            TransitApp.getScreenManager().show(alert);

        } else if (cmd == yesCommand) {
            // dismiss alert, show spinner and update journey
            TransitApp.getScreenManager().goBack();

            // We are taking the map screen's overlay
            overlay = new LoadingOverlay(this, new Command[] { backCommand, updateCommand }, this);
            overlay.startSpinner();

            // The thread builds the request and searches, then dismisses this overlay. The
            // overlay's back and update commands also come back to this listener.
            updateThread = new JourneyUpdateThread(this);
            updateThread.start();

        } else if (cmd == InfoAlert.okCommand) {
            FavoriteEditor editor = new FavoriteEditor(trip);
            TransitApp.getScreenManager().show(editor);

        } else if (cmd == InfoAlert.closeCommand) {
            TransitApp.getScreenManager().goBack();
        }
    }

    /*------------------------------------------------------------------*
     * Item events implementation.
     *------------------------------------------------------------------*/

    public final void onEvent(Widget src, int event) {
        if (src instanceof TitleBar) {
            ((TitleBar)src).saveSetting();

        } else if (src instanceof TripDetailsView) {
            // The flag check and set happen under one lock, so two taps cannot both pass before
            // actionPending becomes true.
            synchronized(this) {
                if (!actionPending) {
                    actionPending = true;
                    TripDetailsView view = (TripDetailsView) src;

                    // The second argument is true when the stage is shown as origin or
                    // destination.
                    Analytics.legSelected(view.isWalk(),
                            view.isShowDestination()
                            || view.isShowOrigin());

                    TripDetailsMap details = new TripDetailsMap(view.getStage());
                    TransitApp.getScreenManager().show(details);
                }
            }
        }
    }
    
    /*------------------------------------------------------------------*
     * Overrides
     *------------------------------------------------------------------*/

    public void showNotify() {
        super.showNotify();   
        Analytics.viewTripDetails();

        // Pushed once and then cleared, so a later show does not repeat it.
        if (pendingMessage != null) {
            TransitApp.sendPushNotification(pendingMessage);
            pendingMessage = null;
        }
        
        if (removeFavouriteOnShow) {
            removeCommand(favouriteCommand);
        }
        
        // Re-enables stage taps once this screen is visible again, for example after returning
        // from a stage map.
        actionPending = false;
    }

    /**
     * Frees memory when the screen is hidden.
     */
    protected void hideNotify() {
        MemoryCleaner.collectGarbage();
    }

    /*------------------------------------------------------------------*
     * Public methods implementation.
     *------------------------------------------------------------------*/

    /**
     * Stores a message to be shown the next time the screen is shown.
     */
    public final void setPendingMessage(String message) {
        pendingMessage = message;
    }

    public final void removeFavouriteCommandOnShow(boolean flag) {
        removeFavouriteOnShow = true;
    }

    /* Access methods for JourneyUpdateThread */
    static RouteRequest getRequest(TripDetailsScreen screen) {
        return screen.request;
    }

    static StringResources getTexts(TripDetailsScreen screen) {
        return screen.texts;
    }

    /**
     * setRequest returns the request it stored.
     */
    static RouteRequest setRequest(TripDetailsScreen screen, RouteRequest request) {
        screen.request = request;
        return request;
    }

}
