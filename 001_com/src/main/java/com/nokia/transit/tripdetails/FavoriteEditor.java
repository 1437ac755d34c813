/*
 * Lets the user name a saved journey and store it, either as a new entry or by renaming an
 * existing one. The constructors set the name and build a list of header, name field, hidden
 * journey preview and save button, and this screen listens to its own widgets, keyboard and
 * commands. onCompleted tracks the typed name and hides the save button while it is blank. onEvent
 * writes the entry to TransitDatabase and flags the screens below it to show a saved message. The
 * keyboard callbacks remove and restore the header, and a storage-full failure is reported in an
 * alert whose OK or close goes back two screens.
 */
package com.nokia.transit.tripdetails;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import com.nokia.transit.core.TransitApp;
import com.nokia.transit.exception.PersistenceSpaceException;
import com.nokia.transit.license.ImageCache;
import com.nokia.transit.license.SelectedPlace;
import com.nokia.transit.license.StringCallback;
import com.nokia.transit.model.Itinerary;
import com.nokia.transit.storage.TransitDatabase;
import com.nokia.transit.resources.StringResources;
import com.nokia.transit.tripdetails.alerts.KeyboardListener;
import com.nokia.transit.tripdetails.alerts.TitledAlert;
import com.nokia.transit.ui.widget.BlackScreen;
import com.nokia.transit.ui.widget.GreenButton;
import com.nokia.transit.ui.widget.InputField;
import com.nokia.transit.ui.widget.SavedTripItem;
import com.nokia.transit.ui.widget.TextImageItem;
import com.nokia.transit.ui.widget.Widget;

public final class FavoriteEditor extends ListCanvas implements ScreenEventListener, KeyboardListener, StringCallback, CommandListener {
	private final StringResources strings = TransitApp.getStrings();
	private final Command backCommand = new Command("", Command.BACK, 0);
	private InputField nameField;
	private Itinerary journey;
	/**
	 * Text from the last onCompleted call; while it is empty, saving keeps the original name.
	 */
	private String newName = "";
	private String name;
	/**
	 * -1 marks a new favourite; a non-negative value selects the stored entry that onEvent
	 * renames.
	 */
	private int index = -1;
	private TextImageItem headerItem;
	private SavedTripItem journeyItem;
	private GreenButton saveButton;

	public FavoriteEditor(Itinerary journey) {
		// The default name is the date and time of the first stage's segment, so the itinerary
		// needs at least one stage.
		name = com.nokia.transit.license.DateFormatter.formatDateTime(journey.getStage(0).getSegment().getDate());
		this.journey = journey;
		buildItems();
	}

	/**
	 * For an edit, index is the entry's position in the array that getSavedAddresses returns.
	 * FavoriteJourneysScreen passes the item's kind here.
	 */
	public FavoriteEditor(String name, Itinerary journey, int index) {
		this.name = name;
		this.journey = journey;
		this.index = index;
		buildItems();
	}

	private void buildItems() {
		final Image clearIcon;
		this.setBackground(new BlackScreen(this.getWidth(), this.getHeight()));
		this.headerItem = new TextImageItem();
		this.headerItem.setText(this.strings.getString("S40_FAVORITES_NAME_FAVORITE"));
		this.addItem(this.headerItem);

		clearIcon = ImageCache.getInstance().loadImage("/ico_formfield_close_Normal.png");
		this.nameField = new InputField(this);
		this.nameField.setText(this.name);
		this.nameField.setEditing(false);
		this.nameField.setListener(this);
		this.nameField.setHintColor(this.nameField.getAccentColor());
		// The initial name also serves as the hint; onKeyboardShown clears it, and
		// onKeyboardHidden clears it when nothing was typed.
		this.nameField.setHint(this.name);
		this.nameField.setActionIcon(clearIcon);
		this.nameField.setState(5);
		this.nameField.setReportAtOnce(true);
		addItem(this.nameField);

		this.journeyItem = new SavedTripItem(this.journey);
		// Items are added in display order: header, name field, hidden journey item, save button.
		// onKeyboardHidden restores this same order.
		this.journeyItem.setVisible(false);
		this.addItem(this.journeyItem);

		this.saveButton = new GreenButton(this.strings.getString("S40_SAVE"));
		this.saveButton.setVisible(true);
		this.addItem(this.saveButton);

		this.addBackCommand();
		this.setEventListener(this);
		this.setCommandListener(this);
	}

	private void addBackCommand() {
		this.addCommand(this.backCommand);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == this.backCommand) {
			TransitApp.getScreenManager().goBack();
		} else {
			// Reached from the no-space alert, which onEvent creates with this screen as its
			// listener.
			if (command == TitledAlert.okCommand || command == TitledAlert.closeCommand) {
				TransitApp.getScreenManager().goBackBy(2);
			}
		}

	}

	public final void onEvent(Widget widget, int eventType) {
		if (widget == this.saveButton) {
			// onCompleted hides the button for a blank name, so this check is what keeps a blank
			// name from being saved.
			if (this.saveButton.isVisible()) {
				try {
					if (!this.newName.equals("")) {
						this.name = this.newName;
					}
					if (index < 0) {
						TransitDatabase.getInstance().addSavedAddress(this.name, journey);
					} else {
						// rewrite the stored list, renaming the entry being edited
						SelectedPlace[] dbEntries;
						int i;
						// The whole list is read, cleared and written back from last to first, and
						// only the entry at index takes the new name; e.g. with 3 entries and
						// index 1, entries 2, 1 (renamed) and 0 are added in that order.
						dbEntries = TransitDatabase.getInstance().getSavedAddresses();
						TransitDatabase.getInstance().clearSavedAddresses();
						for (i = dbEntries.length - 1; i >= 0; i--) {
							if (i != index) {
								TransitDatabase.getInstance().addSavedAddress(dbEntries[i].getName(), dbEntries[i].getPlace());
							} else {
								TransitDatabase.getInstance().addSavedAddress(this.name, dbEntries[i].getPlace());
							}
						}
					}
					// Screens still on the stack get the saved message. FavoriteJourneysScreen only
					// pushes it when it is shown again.
					TripDetailsScreen detailsScreen = (TripDetailsScreen) TransitApp.getScreenManager().findInHistory(TripDetailsScreen.class);
					if (detailsScreen != null) {
						detailsScreen.removeFavouriteCommandOnShow(true);
						detailsScreen.setPendingMessage(this.strings.getString("S40_ALERT_FAVORITES_OFFLINE_SAVED_TITLE"));
					}
					FavoriteJourneysScreen listScreen = (FavoriteJourneysScreen) TransitApp.getScreenManager().findInHistory(FavoriteJourneysScreen.class);
					if (listScreen != null) {
						listScreen.setPendingMessage(this.strings.getString("S40_ALERT_FAVORITES_OFFLINE_SAVED_TITLE"));
					}
					TransitApp.getScreenManager().goBack();
				} catch (PersistenceSpaceException e) {
					String noSpaceMessage = this.strings.getString("S40_ALERT_FAVORITES_OFFLINE_NOSPACE_MESSAGE");
					String noSpaceTitle = this.strings.getString("S40_ALERT_FAVORITES_NOSPACE_TITLE");
					// This screen is passed as the alert's listener, so the alert's OK or close
					// command arrives in commandAction.
					TitledAlert alert = new TitledAlert(noSpaceTitle, noSpaceMessage, this);
					TransitApp.getScreenManager().showAlert(alert, this);
				}
			}
		}
	}

	public final void onCompleted(String newText) {
		this.newName = newText;
		// The check uses trimmed text, so a name made only of spaces also hides the save button.
		if (!this.newName.trim().equals("")) {
			this.saveButton.setVisible(true);
		} else {
			this.saveButton.setVisible(false);
		}
	}

	public final void onKeyboardHidden() {
		if (this.newName.equals("")) {
			this.nameField.setHint("");
		}

		// Editing is stopped before the field text is read below.
		if (this.nameField.isEditing()) {
			this.nameField.stopEditing(true);
		}
		if (this.nameField != null && this.nameField.getText().trim().length() != 0) {
			this.addBackCommand();
		}
		// Removing all four items before adding them back is what returns the header, which
		// onKeyboardShown removed, to its place above the field.
		this.removeItem(this.saveButton);
		this.removeItem(this.nameField);
		this.removeItem(this.headerItem);
		this.removeItem(this.journeyItem);
		this.addItem(this.headerItem);
		this.addItem(this.nameField);
		this.addItem(this.journeyItem);	
		this.addItem(this.saveButton);	
	}

	public final void onKeyboardShown() {
		this.nameField.setHint("");
		this.removeItem(this.headerItem);
		this.repaint();
	}
}
