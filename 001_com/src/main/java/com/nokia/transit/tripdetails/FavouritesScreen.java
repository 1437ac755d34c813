/*
 * Shows the saved favourites from TransitDatabase, reloading them and rebuilding every widget each
 * time the screen is shown or a popup choice is made. Event type 1 on an item opens a SearchScreen
 * whose RouteRequest has that favourite as destination, or, in locked mode, toggles it in
 * updatedFavourites. On the add button it opens SearchScreen(null, 4), first showing a reminder
 * alert if the database reports the reminder enabled. Event type 2 on an item opens a popup
 * offering rename, handled by FavouriteEditScreen, or delete, handled here. Delete-all hands this
 * screen's own list object to DeleteAllScreen.
 */
package com.nokia.transit.tripdetails;

import com.nokia.mid.ui.PopupList;
import com.nokia.mid.ui.PopupListItem;
import com.nokia.mid.ui.PopupListListener;
import com.nokia.transit.license.Fonts;
import com.nokia.transit.model.Transfer;
import com.nokia.transit.model.TransferList;
import com.nokia.transit.model2.RouteRequest;
import com.nokia.transit.resources.StringResources;
import com.nokia.transit.tripdetails.alerts.InfoAlert;
import com.nokia.transit.ui.widget.BlackScreen;
import com.nokia.transit.ui.widget.GreenButton;
import com.nokia.transit.ui.widget.ImagePanel;
import com.nokia.transit.ui.widget.MessageView;
import com.nokia.transit.ui.widget.PlaceItem;
import com.nokia.transit.ui.widget.SpacerView;
import com.nokia.transit.ui.widget.TextImageItem;
import com.nokia.transit.ui.widget.Widget;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public class FavouritesScreen
   extends ListCanvas
   implements PopupListListener, ScreenEventListener, CommandListener
{

   private final StringResources strings;
   /**
    * Loaded in the constructor to decide whether delete-all starts present; showNotify replaces it
    * from the database before building the list.
    */
   private TransferList favourites;
   private Vector favouriteItems;
   private Transfer selectedFavourite;
   /**
    * A fresh copy of favourites made at the end of every rebuildList; only locked mode changes it.
    */
   private TransferList updatedFavourites;
   private final Command backCommand;
   private final Command deleteAllCommand;
   /**
    * Set by setPendingMessage while another screen is on top. showNotify sends it once as a push
    * notification and then clears it.
    */
   private String pendingMessage;
   private GreenButton addButton;
   private Image addIcon;
   private Image addIconInactive;

   public FavouritesScreen()
   {
      this.strings = com.nokia.transit.core.TransitApp.getStrings();
      this.favouriteItems = new Vector();
      this.updatedFavourites = new TransferList();
      this.backCommand = new Command("", Command.BACK, 0);
      this.deleteAllCommand = new Command(this.strings.getString("S40_FAVOURITE_DESTINATIONS_DELETE_DESTINATIONS"), Command.ITEM, 1);
      this.pendingMessage = null;
      this.favourites = com.nokia.transit.storage.TransitDatabase.getInstance().getSavedStops();
      this.addCommand(this.backCommand);
      // Checked again in rebuildList, which also removes the command in locked mode or once the
      // list is empty.
      if(this.favourites.getTransferCount() > 0)
      {
         this.addCommand(this.deleteAllCommand);
      }

      this.setCommandListener(this);
      this.setEventListener(this);
   }

   public void showNotify()
   {
      com.nokia.transit.license.Analytics.viewFavorites();
      super.onShow();
      com.nokia.transit.license.MemoryCleaner.collectGarbage();
      if(this.favourites != null)
      {
         // Reloading on every show picks up renames from FavouriteEditScreen and deletions from
         // DeleteAllScreen made while this screen was covered.
         this.favourites = com.nokia.transit.storage.TransitDatabase.getInstance().getSavedStops();
      }

      this.rebuildList();
      // Sent after rebuildList so the message follows the refreshed list; clearing it means later
      // shows skip it.
      if(this.pendingMessage != null)
      {
         com.nokia.transit.core.TransitApp.sendPushNotification(this.pendingMessage);
         this.pendingMessage = null;
      }

   }

   public void hideNotify()
   {
   }

   private void rebuildList()
   {
      // Clears all items first, so each rebuild starts again from the header instead of appending
      // a second copy.
      this.clearItems();
      if(!this.isLockedMode() && this.favourites.getTransferCount() > 0)
      {
         this.addCommand(this.deleteAllCommand);
      } else
      {
         this.removeCommand(this.deleteAllCommand);
      }

      this.setBackground(new BlackScreen(this.getWidth(), this.getHeight()));
      TextImageItem header;
      (header = new TextImageItem(this.strings.getString("S40_FAVORITEDESTINATIONS_TITLE"))).setCacheKey("fav-header");
      this.addItem(header);
      int count;
      if((count = this.favourites.getTransferCount()) > 0)
      {
         for(int index = 0; index < count; ++index)
         {
            Transfer favourite = this.favourites.getTransfer(index);
            PlaceItem item = new PlaceItem(favourite);
            this.favouriteItems.insertElementAt(item, index);
            // Keys are "fav-0", "fav-1" and so on by position, and setKind receives the same
            // index.
            item.setCacheKey((new StringBuffer("fav-")).append(index).toString());
            item.setKind(index);
            this.addItem(item);
         }
      } else
      {
         SpacerView spacer;
         (spacer = new SpacerView()).setHeight(30);
         this.addItem(spacer);
         Image image = com.nokia.transit.license.ImageCache.getInstance().loadImage("/icon_exception_favourite.png");
         this.addItem(new ImagePanel(image));
         MessageView message;
         (message = new MessageView(this.strings.getString("S40_FAVORITEDESTINATIONS_NO_DATA"))).setAlignment(2);
         message.setFont(Fonts.mediumFont);
         message.setTextColor(11316396);
         this.addItem(message);
      }

      this.addIcon = com.nokia.transit.license.ImageCache.getInstance().loadImage("/icon_+_normal.png");
      this.addIconInactive = com.nokia.transit.license.ImageCache.getInstance().loadImage("/icon_+_inactive.png");
      // Example: with 9 favourites the button gets the active icon and is visible; with 10 or more
      // it gets the inactive icon and is hidden, and onEvent ignores a hidden button.
      if(this.favourites.getTransferCount() < 10)
      {
         this.addButton = new GreenButton(this.addIcon);
         this.addButton.setVisible(true);
      } else
      {
         this.addButton = new GreenButton(this.addIconInactive);
         this.addButton.setVisible(false);
      }

      this.addItem(this.addButton);
      // The copy is taken after the list is rebuilt, so locked-mode selection restarts from the
      // full set each time.
      this.copyFavourites(this.favourites);
   }

   /**
    * Always replaces updatedFavourites with a new list; a null source leaves it empty.
    */
   private void copyFavourites(TransferList source)
   {
      this.updatedFavourites = new TransferList();
      if(source != null)
      {
         for(int index = 0; index < source.getTransferCount(); ++index)
         {
            this.updatedFavourites.addTransfer(source.getTransfer(index));
         }
      }

   }

   public void commandAction(Command command, Displayable displayable)
   {
      if(command == this.backCommand)
      {
         com.nokia.transit.core.TransitApp.getScreenManager().goBack();
      } else
      {
         // okCommand and closeCommand come from the InfoAlert shown by the add button, which has
         // this screen as its listener; OK continues to the same SearchScreen the add button opens
         // when no reminder is due.
         if(command == InfoAlert.okCommand)
         {
            SearchScreen searchScreen = new SearchScreen(null, 4);
            com.nokia.transit.core.TransitApp.getScreenManager().show(searchScreen);
         } else if(command == InfoAlert.closeCommand)
         {
            com.nokia.transit.core.TransitApp.getScreenManager().goBack();
         } else if(command == this.deleteAllCommand)
         {
            // Passes this screen's own list, not a copy, so DeleteAllScreen's changes land in it;
            // showNotify still reloads from the database when this screen returns.
            DeleteAllScreen deleteAllScreen = new DeleteAllScreen(this.favourites);
            com.nokia.transit.core.TransitApp.getScreenManager().show(deleteAllScreen);
         }
      }

   }

   public final void onEvent(Widget widget, int eventType)
   {
      switch(eventType)
      {
      case 1:
         if(PlaceItem.class.isAssignableFrom(widget.getClass()))
         {
            Transfer favourite = ((PlaceItem)widget).getRoute();
            com.nokia.transit.license.Analytics.favoriteSelected();
            // In locked mode a tap never opens a search: a focused item leaves updatedFavourites
            // and an unfocused one is added back.
            if(this.isLockedMode())
            {
               if(widget.isFocused())
               {
                  this.updatedFavourites.removeTransfer(favourite);
               } else
               {
                  this.updatedFavourites.addTransfer(favourite);
               }
            } else
            {
               RouteRequest request;
               (request = new RouteRequest()).setDestination(favourite);
               SearchScreen searchScreen = new SearchScreen(request, 2);
               com.nokia.transit.core.TransitApp.getScreenManager().show(searchScreen);
            }
         } else if(widget == this.addButton && this.addButton.isVisible())
         {
            com.nokia.transit.license.Analytics.addFavorite();
            if(com.nokia.transit.storage.TransitDatabase.getInstance().isDestinationsReminderEnabled())
            {
               // The reminder is turned off through the database before the alert is built and
               // shown.
               com.nokia.transit.storage.TransitDatabase.getInstance().disableDestinationsReminder(false);
               String[] args = new String[1];
               com.nokia.transit.storage.TransitDatabase.getInstance();
               // The reminder text gets the literal "10" as its single argument, the same number
               // as the add button's limit in rebuildList.
               args[0] = "10";
               String message = this.strings.getFormattedString("S40_ALERT_FAVOURITE_DESTINATIONS_REMINDER_MESSAGE", args);
               InfoAlert alert = new InfoAlert(message, this);
               com.nokia.transit.core.TransitApp.getScreenManager().showAlert(alert, this);
            } else
            {
               SearchScreen searchScreen = new SearchScreen(null, 4);
               com.nokia.transit.core.TransitApp.getScreenManager().show(searchScreen);
            }
         }
         break;
      case 2:
         if(PlaceItem.class.isAssignableFrom(widget.getClass()))
         {
            // Stored so that itemSelected knows which favourite the popup choice applies to.
            this.selectedFavourite = ((PlaceItem)widget).getRoute();
            PopupList popupList = new PopupList();
            PopupListItem renameItem = new PopupListItem(this.strings.getString("S40_FAVORITES_NAME_FAVORITE"));
            PopupListItem deleteItem = new PopupListItem(this.strings.getString("S40_FAVORITEDESTINATIONS_DELETE_FAVORITE"));
            popupList.appendItem(renameItem);
            popupList.appendItem(deleteItem);
            popupList.setVisible(true);
            popupList.setListener(this);
         }
      }

   }

   public void itemSelected(PopupList list, PopupListItem item)
   {
      // The choice is identified by comparing the item's text with the localized strings, and
      // delete is checked first.
      if(item.getText().equals(this.strings.getString("S40_FAVORITEDESTINATIONS_DELETE_FAVORITE")))
      {
         com.nokia.transit.license.Analytics.favoriteRemoved();
         // Sent at once rather than stored as a pending message, since this screen is the one
         // showing.
         com.nokia.transit.core.TransitApp.sendPushNotification(this.strings.getString("S40_FAVOURITE_DESTINATIONS_DELETED_MESSAGE"));
         // Removed from both the in-memory list and the database, so the rebuild below and the
         // next reload agree.
         this.favourites.removeTransfer(this.selectedFavourite);
         com.nokia.transit.storage.TransitDatabase.getInstance().removeSavedStop(this.selectedFavourite);
      } else if(item.getText().equals(this.strings.getString("S40_FAVORITES_NAME_FAVORITE")))
      {
         Transfer favourite = this.selectedFavourite;
         FavouriteEditScreen editScreen = new FavouriteEditScreen(favourite);
         com.nokia.transit.core.TransitApp.getScreenManager().show(editScreen);
      }

      // Runs for either choice; after a rename, the new name appears when this screen is shown
      // again and reloads from the database.
      this.rebuildList();
      this.repaint();
   }

   public void listDismissed(PopupList list)
   {
   }

   public final void setPendingMessage(String message)
   {
      this.pendingMessage = message;
   }

}
