package com.nokia.transit.tripdetails;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import com.nokia.transit.core.TransitApp;
import com.nokia.transit.resources.StringResources;
import com.nokia.transit.license.Fonts;
import com.nokia.transit.license.ImageCache;
import com.nokia.transit.license.SelectedPlace;
import com.nokia.transit.model.Service;
import com.nokia.transit.model.Stage;
import com.nokia.transit.storage.TransitDatabase;
import com.nokia.transit.ui.widget.BlackScreen;
import com.nokia.transit.ui.widget.GreenButton;
import com.nokia.transit.ui.widget.ImagePanel;
import com.nokia.transit.ui.widget.MessageView;
import com.nokia.transit.ui.widget.SavedTripItem;
import com.nokia.transit.ui.widget.SpacerView;
import com.nokia.transit.ui.widget.TextImageItem;
import com.nokia.transit.ui.widget.Widget;

/**
 * Lets the user deselect saved favorite trips and delete them, or clear them all.
 */
public final class DeleteJourneysScreen extends ListCanvas implements ScreenEventListener, CommandListener {

    /**
     * Shared by this screen and the delete-all alert, so Back in either place goes back.
     */
    private final Command backCommand = new Command("", Command.BACK, 0);


    private final StringResources localizer = TransitApp.getStrings();
    private final Command noCommand = new Command(localizer.getString("S40_NO"), Command.ITEM, 1);
    private final Command yesCommand = new Command(localizer.getString("S40_YES"), Command.SCREEN, 1);
    private final Command clearAllCommand = new Command(localizer.getString("S40_FAVORITEDESTINATIONS_CLEAR_ALL"), Command.ITEM, 3);
    private SelectedPlace[] favoriteRoutes;
    /**
     * Holds the favorites that are still selected. Entries missing from it, compared with
     * favoriteRoutes, are dropped when Delete is pressed.
     */
    private Vector favoriteList;
    private GreenButton deleteButton;

    public DeleteJourneysScreen() {
        setLocked(true);
        addCommand(backCommand);
        addCommand(clearAllCommand);
        setCommandListener(this);

        BlackScreen background = new BlackScreen(getWidth(), getHeight());
        setBackground(background);

        addItem(new TextImageItem(localizer.getString("S40_FAVORITES_JOUNEYS")));

        // Must run before updateDeleteButton, which reads favoriteList and favoriteRoutes.
        addJourneyItems();

        // Created before updateDeleteButton, which sets its visibility.
        deleteButton = new GreenButton(localizer.getString("S40_DELETE"));
        updateDeleteButton();
        addItem(deleteButton);

        // set the item listener
        setEventListener(this);
    }

    /**
     * Called by the Screen system every time the Screen is shown.
     */
    public final void showNotify() {
        super.onShow();
        updateDeleteButton();
    }

    private void addJourneyItems() {
          // favoriteList starts as a full copy of the saved entries, so nothing is marked for
          // deletion at first.
          favoriteRoutes = TransitDatabase.getInstance().getSavedAddresses();
          favoriteList = new Vector();

          if (favoriteRoutes != null && favoriteRoutes.length > 0) {
              for (int i = 0; i < favoriteRoutes.length; i++) {
                  favoriteList.addElement(favoriteRoutes[i]);
              }
          } else {
              favoriteList = new Vector();
          }

          if (favoriteList != null && favoriteList.size() > 0) {
              for (int i = 0; i < favoriteList.size(); i++) {
                  // Colors are assigned to the stages before the item is built from this place.
                  applyColors(i);
                  SelectedPlace selectedPlace = (SelectedPlace) favoriteList.elementAt(i);
                  SavedTripItem item = new SavedTripItem(selectedPlace.getName(), selectedPlace.getPlace());
                  // Keys follow list position, for example "saved-0", "saved-1".
                  item.setCacheKey("saved-" + i);
                  addItem(item);
              }
          } else {
              // With no saved favorites there is nothing to clear, so only the empty-state view is
              // shown.
              removeCommand(clearAllCommand);

              SpacerView spacerView = new SpacerView();
              spacerView.setHeight(40);
              addItem(spacerView);

              Image image = ImageCache.getInstance().loadImage("/icon_exception_favourite.png");
              addItem(new ImagePanel(image));

              MessageView messageView = new MessageView(localizer.getString("S40_FAVORITEROUTES_NO_DATA"));
              messageView.setAlignment(2);
              messageView.setFont(Fonts.mediumFont);
              messageView.setTextColor(0xACACAC);
              addItem(messageView);

          }

    }

    /**
     * Applies the line colors to all journeys before display
     * @param routeIndex - The index of the route.
     */
    private void applyColors(int routeIndex) {
        // A stage with a time range always gets white. Otherwise a stage keeps a non-negative
        // index. A negative index takes the service's "color" attribute, then the palette entry
        // for the line number, then white.
        final SelectedPlace selectedItem = (SelectedPlace) favoriteList.elementAt(routeIndex);
        int stageCount = selectedItem.getPlace().getStageCount();
        for (int stageIndex = 0; stageIndex < stageCount; stageIndex++) {
            if (selectedItem.getPlace().getStage(stageIndex).getTimeRange() != null) {
                selectedItem.getPlace().getStage(stageIndex).setIndex(0xFFFFFF);
            } else
            // Only assign a color if we don't already have one
            if (selectedItem.getPlace().getStage(stageIndex).getIndex() < 0) {
                // Find the replacement route color
                int color = -1;
                Stage stage = selectedItem.getPlace().getStage(stageIndex);
                Service service = stage.getSegment().getService();
                if (service != null) {
                    // First check if we already have a color for this line
                    int attribCount = service.getAttributeCount();
                    for (int i = 0; i < attribCount; i++) {
                        if (service.getAttribute(i).getName().equals("color")) {
                            String value = service.getAttribute(i).getValue();
                            if (value.charAt(0) == '#') {
                                value = value.substring(1);
                            }
                            // A leading '#' is dropped first, so "#FF8800" gives 0xFF8800.
                            color = Integer.parseInt(value, 16);
                            break;
                        }
                    }
                }
                // If no color was found in the service model object, default to the palette.
                if (color < 0) {
                    int line = service != null ? service.getMode() : -1;
                    // No service, or a line number outside the palette, falls back to white.
                    if (line >= 0 && line < DepartureCanvas.routeColors.length) {
                        color = DepartureCanvas.routeColors[line];
                    } else {
                        // For all other cases, default to white.
                        color = 0xFFFFFF;
                    }
                }
                selectedItem.getPlace().getStage(stageIndex).setIndex(color);
            }
        }
    }

    /**
     * Shows the delete button only when some favorites were deselected.
     */
    private void updateDeleteButton() {
        // Visible only while some favorites are deselected. For example, with 5 saved and 3 still
        // selected, 3 < 5 shows the button. With none saved it stays hidden.
        if (favoriteRoutes != null && favoriteList.size() < favoriteRoutes.length) {
            deleteButton.setVisible(true);
        } else {
            deleteButton.setVisible(false);
        }
    }


    /**
     * Called when action should be handled
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand || command == noCommand) {
            TransitApp.getScreenManager().goBack();
        } else if (command == clearAllCommand) {
            Alert deleteAlert = new Alert("");
            deleteAlert.setString(localizer.getString("S40_ALERT_FAVORITES_DELETE_ALL_MESSAGE2"));
            deleteAlert.addCommand(yesCommand);
            deleteAlert.addCommand(noCommand);
            deleteAlert.addCommand(backCommand);
            deleteAlert.setCommandListener(this);
            TransitApp.getScreenManager().showAlert(deleteAlert, this);
        } else if (command == yesCommand) {
            // Clears both the in-memory list and the stored favorites before the confirmation
            // screen is shown.
            favoriteList.removeAllElements();
            TransitDatabase.getInstance().clearSavedAddresses();

            FavoriteJourneysScreen listScreen = (FavoriteJourneysScreen) TransitApp.getScreenManager().findInHistory(FavoriteJourneysScreen.class);
            if (listScreen != null) {
                listScreen.setPendingMessage(localizer.getString("S40_ALERT_FAVORITES_DELETE_CONFIRMATION_MESSAGE"));
            }
            TransitApp.getScreenManager().goBackBy(2);
            repaint();

        }
        repaint();
    }

    /**
     * Handles user events
     *
     * @param item  - The item that sent the event
     * @param event - The event code
     */
    public final void onEvent(Widget item, int event) {
        switch(event) {
             case 1:{
                // Focus decides the toggle: a focused item is removed from the selection, and an
                // unfocused one is added back. Matching uses both name and place equality.
                if (SavedTripItem.class.isAssignableFrom(item.getClass())) {
                    if (item.isFocused()) {
                        SelectedPlace selectedPlace = new SelectedPlace();
                        selectedPlace.setPlace(((SavedTripItem) item).getTrip());
                        selectedPlace.setName(((SavedTripItem) item).getLabel());
                        for (int i = 0; i < favoriteList.size(); i++) {
                            SelectedPlace selectedItem = (SelectedPlace) favoriteList.elementAt(i);
                            if (selectedItem.getName().equals(selectedPlace.getName()) &&
                                  selectedItem.getPlace().equals(selectedPlace.getPlace())) {
                                favoriteList.removeElementAt(i);
                            }

                        }
                    } else {
                        SelectedPlace selectedPlace = new SelectedPlace();
                        selectedPlace.setPlace(((SavedTripItem) item).getTrip());
                        selectedPlace.setName(((SavedTripItem) item).getLabel());
                        // An entry added back goes to the end of the list, and so to the end of
                        // the stored list when it is rewritten.
                        favoriteList.addElement(selectedPlace);
                    }
                } else if (item == deleteButton) {
                    if (deleteButton.isVisible()) {
                        if (favoriteList.size() >= 0) {
                            // The stored favorites are replaced: all are cleared, then the
                            // selected ones are re-added from last to first, as each add goes
                            // to the front, so they keep the list's order.
                            TransitDatabase.getInstance().clearSavedAddresses();
                            for (int i = favoriteList.size() - 1; i >= 0; i--) {
                                SelectedPlace place = (SelectedPlace) favoriteList.elementAt(i);
                                TransitDatabase.getInstance().addSavedAddress(place.getName(), place.getPlace());
                            }
                        }
                        FavoriteJourneysScreen listScreen = (FavoriteJourneysScreen) TransitApp.getScreenManager().findInHistory(FavoriteJourneysScreen.class);
                        if (listScreen != null) {
                            listScreen.setPendingMessage(localizer.getString("S40_ALERT_FAVORITES_DELETE_CONFIRMATION_MESSAGE"));
                        }
                        TransitApp.getScreenManager().goBack();
                    }
                }
                // Refreshes the button after every select event, so it tracks the current
                // selection.
                updateDeleteButton();
            }
            break;

            default:
                break;
        }
    }
}
