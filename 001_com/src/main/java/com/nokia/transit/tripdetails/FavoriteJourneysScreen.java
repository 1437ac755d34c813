/*
 * Lists the user's saved journeys and lets the user open, rename or delete one. showNotify
 * rebuilds the list from TransitDatabase each time the screen is shown. It purges entries with an
 * empty name, summary or note and fills in stage colours before creating a SavedTripItem for each
 * entry. Each item's kind is its position in the journeys array, which deleteJourney and
 * FavoriteEditor use to find the stored entry, so that array has to match storage when they run.
 * Event 1 on an item opens TripDetailsScreen and event 2 opens a rename and delete popup; a
 * pending message from this or another screen is pushed on the next showNotify.
 */
package com.nokia.transit.tripdetails;

import com.nokia.mid.ui.PopupList;
import com.nokia.mid.ui.PopupListItem;
import com.nokia.mid.ui.PopupListListener;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import com.nokia.transit.core.TransitApp;
import com.nokia.transit.license.Fonts;
import com.nokia.transit.license.ImageCache;
import com.nokia.transit.license.SelectedPlace;
import com.nokia.transit.model.Itinerary;
import com.nokia.transit.model.Service;
import com.nokia.transit.model.Stage;
import com.nokia.transit.storage.TransitDatabase;
import com.nokia.transit.resources.StringResources;
import com.nokia.transit.ui.widget.BlackScreen;
import com.nokia.transit.ui.widget.ImagePanel;
import com.nokia.transit.ui.widget.MessageView;
import com.nokia.transit.ui.widget.SavedTripItem;
import com.nokia.transit.ui.widget.SpacerView;
import com.nokia.transit.ui.widget.TextImageItem;
import com.nokia.transit.ui.widget.Widget;

public class FavoriteJourneysScreen extends ListCanvas implements PopupListListener, ScreenEventListener, CommandListener {
	private final StringResources strings = TransitApp.getStrings();
	private final Command backCommand = new Command("", Command.BACK, 0);
	private final Command noCommand = new Command(this.strings.getString("S40_NO"), Command.ITEM, 1);
	private final Command deleteCommand = new Command(this.strings.getString("S40_FAVORITES_OFFLINE_DELETE"), Command.ITEM, 1);
	/**
	 * Snapshot of storage taken by the last showNotify; positions in this array are the item
	 * kinds.
	 */
	private SelectedPlace[] journeys;
	private String pendingMessage = null;
	/**
	 * Item whose popup is open; itemSelected reads it back.
	 */
	private SavedTripItem selectedItem = null;

	public FavoriteJourneysScreen() {
		this.addCommand(this.backCommand);
		this.addCommand(this.deleteCommand);
		this.setCommandListener(this);
		this.setEventListener(this);
	}

	public void showNotify() {
		// The list is rebuilt from scratch on every show, so renames and deletions made on other
		// screens appear when the user returns here.
		this.clearItems();
		this.setBackground(new BlackScreen(this.getWidth(), this.getHeight()));

		// add the favorite journeys section header
		this.addItem(new TextImageItem(this.strings.getString("S40_FAVORITES_JOUNEYS")));
		this.journeys = TransitDatabase.getInstance().getSavedAddresses();

		if (this.journeys != null) {
			for (int i = 0; i < this.journeys.length; i++) {
				// An entry that lacks a name, summary or note is removed from storage instead of
				// being listed.
				if (!this.journeys[i].getName().equals("") && !this.journeys[i].getPlace().getSummary().equals("") && !this.journeys[i].getPlace().getNote().equals("")) {
					SavedTripItem item;
					for (int j = 0; j < this.journeys[i].getPlace().getStageCount(); j++) {
						// A stage with a time range is set to white (0xFFFFFF) directly. Other
						// stages get a colour only while their index is still negative, so a
						// colour set on an earlier pass is kept.
						if (this.journeys[i].getPlace().getStage(j).getTimeRange() != null) {
							this.journeys[i].getPlace().getStage(j).setIndex(16777215);
						} else if (this.journeys[i].getPlace().getStage(j).getIndex() < 0) {
							int transportColor = -1;

							Stage stage = this.journeys[i].getPlace().getStage(j);
							String savedColor;
							Service service = stage.getSegment().getService();
							if (service != null) {
								for (int colorIndex = 0; colorIndex < service.getAttributeCount(); colorIndex++) {
									if (service.getAttribute(colorIndex).getName().equals("color")) {
										savedColor = service.getAttribute(colorIndex).getValue();
										// The first attribute named color wins, and a leading # is
										// dropped; e.g. "#FF8000" and "FF8000" both parse to
										// 16744448.
										if (savedColor.charAt(0) == '#') {
											transportColor = Integer.parseInt(savedColor.substring(1), 16);
											break;
										}

										transportColor = Integer.parseInt(savedColor, 16);
										break;
									}
								}
							}
							// Without a colour attribute, the service number picks an entry from
							// DepartureCanvas.routeColors. No service, or a number outside that
							// table, falls back to 0xFFFFFF.
							if (transportColor < 0) {
								int serviceNumber = service != null ? service.getMode() : -1;
								if (serviceNumber >= 0 && serviceNumber < DepartureCanvas.routeColors.length) {
									transportColor = DepartureCanvas.routeColors[serviceNumber];
								} else {
									transportColor = 16777215;
								}
							}

							this.journeys[i].getPlace().getStage(j).setIndex(transportColor);
						}
					}
					item = new SavedTripItem(this.journeys[i].getName(), this.journeys[i].getPlace());

					// Kind records the array position for rename and delete, and the cache key
					// differs per position, e.g. saved-2.
					item.setKind(i);
					item.setCacheKey(new StringBuffer("saved-").append(i).toString());
					this.addItem(item);
				} else {
					this.deleteJourney(i);
				}
			}
		} else {
			// With nothing stored there is nothing to delete, so the delete command is taken off.
			// An empty but non-null array skips this branch and shows only the header.
			this.removeCommand(this.deleteCommand);
			final SpacerView spacer = new SpacerView();
			spacer.setHeight(40);
			this.addItem(spacer);
			this.addItem(new ImagePanel(ImageCache.getInstance().loadImage("/icon_exception_favourite.png")));
			// nothing in storage msg
			final MessageView emptyMessage = new MessageView(this.strings.getString("S40_FAVORITEROUTES_NO_DATA"));
			emptyMessage.setAlignment(2);
			emptyMessage.setFont(Fonts.mediumFont);
			emptyMessage.setTextColor(11316396);
			this.addItem(emptyMessage);

		}

		// A message set by setPendingMessage is shown once, on the next showNotify, and then cleared.
		if (pendingMessage != null) {
			TransitApp.sendPushNotification(pendingMessage);
			pendingMessage = null;
		}
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == this.backCommand) {
			TransitApp.getScreenManager().goBack();
		} else if (command == noCommand) {
			TransitApp.getScreenManager().goBack();
		} else if (command == deleteCommand) {
			// Deleting several journeys at once is handled by DeleteJourneysScreen.
			DeleteJourneysScreen deleteJourneysScreen = new DeleteJourneysScreen();
			TransitApp.getScreenManager().show(deleteJourneysScreen);
		}
		repaint();
	}

	public final void onEvent(Widget widget, int eventType) {
		if (widget instanceof SavedTripItem) {
			// Event 1 opens the trip's details, and event 2 offers rename and delete in a popup.
			switch (eventType) {
				case 1:
					Itinerary travelRoute = ((SavedTripItem) widget).getTrip();
					TripDetailsScreen detailsScreen = new TripDetailsScreen(travelRoute, false);
					TransitApp.getScreenManager().show(detailsScreen);
					break;
				case 2:
					this.selectedItem = (SavedTripItem) widget;

					PopupList list = new PopupList();
					PopupListItem renameItem = new PopupListItem(strings.getString("S40_FAVORITES_NAME_FAVORITE"));
					PopupListItem deleteItem = new PopupListItem(strings.getString("S40_FAVORITES_DELETE_FAVORITE"));
					list.appendItem(renameItem);
					list.appendItem(deleteItem);
					list.setListener(this);
					list.setVisible(true);
					break;
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.nokia.mid.ui.PopupListListener#listDismissed(com.nokia.mid.ui.PopupList)
	 */
	public void listDismissed(PopupList list) {
	}

	/* (non-Javadoc)
	 * @see com.nokia.mid.ui.PopupListListener#itemSelected(com.nokia.mid.ui.PopupList, com.nokia.mid.ui.PopupListItem)
	 */
	public void itemSelected(PopupList list, PopupListItem item) {
		// The chosen entry is matched by its localized text, using the same strings that built the
		// popup.
		if (item.getText().equals(this.strings.getString("S40_FAVORITES_NAME_FAVORITE"))) {

			if (selectedItem != null) {
				int kind = selectedItem.getKind();
				FavoriteEditor editor = new FavoriteEditor(this.selectedItem.getLabel(), this.selectedItem.getTrip(), kind);
				TransitApp.getScreenManager().show(editor);
			}

		} else if (item.getText().equals(this.strings.getString("S40_FAVORITES_DELETE_FAVORITE"))) {

			if (selectedItem != null) {
				// Kind indexes the journeys array from the last showNotify, which still matches
				// storage here.
				deleteJourney(selectedItem.getKind());
			}

			String confirmAlertMessage = this.strings.getString("S40_ALERT_FAVORITES_DELETE_CONFIRMATION_MESSAGE");
			this.setPendingMessage(confirmAlertMessage);
			// Calling showNotify directly rebuilds the list from the updated storage and pushes
			// the confirmation right away.
			this.showNotify();
			this.repaint();
		}
	}

	// rewrites the stored list without the entry at the given position
	private void deleteJourney(int kind) {
		// This method reads this.journeys rather than storage, so showNotify must have run first.
		// Storage is cleared and every other entry is added back from last to first; e.g. with 3
		// entries and kind 1, entries 2 and 0 are written back.
		TransitDatabase.getInstance().clearSavedAddresses();
		for (int i = journeys.length - 1; i >= 0; i--) {
			if (i != kind) {
				TransitDatabase.getInstance().addSavedAddress(journeys[i].getName(), journeys[i].getPlace());
			}
		}
	}

	public final void setPendingMessage(String message) {
		this.pendingMessage = message;
	}

}
