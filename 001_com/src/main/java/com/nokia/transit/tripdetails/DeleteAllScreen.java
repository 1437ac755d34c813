/*
 * Lets the user pick which of the given favourites to remove, or remove them all at once. The
 * constructor copies the caller's list into keptFavourites. Each event from a PlaceItem drops that
 * favourite from the copy or adds it back, and the delete button shows only while the copy is
 * shorter than the original. Pressing the button rewrites the database's saved stops to the kept
 * set and refills the caller's list object in place. The clear-all command instead asks for
 * confirmation in an Alert and, on yes, empties both the database and that list, leaving a
 * deletion message on screens found in history.
 */
package com.nokia.transit.tripdetails;

import com.nokia.transit.license.Fonts;
import com.nokia.transit.model.Transfer;
import com.nokia.transit.model.TransferList;
import com.nokia.transit.resources.StringResources;
import com.nokia.transit.ui.widget.BlackScreen;
import com.nokia.transit.ui.widget.GreenButton;
import com.nokia.transit.ui.widget.ImagePanel;
import com.nokia.transit.ui.widget.MessageView;
import com.nokia.transit.ui.widget.PlaceItem;
import com.nokia.transit.ui.widget.SpacerView;
import com.nokia.transit.ui.widget.TextImageItem;
import com.nokia.transit.ui.widget.Widget;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class DeleteAllScreen
   extends ListCanvas
   implements ScreenEventListener, CommandListener
{

   private final StringResources strings;
   /**
    * The caller's list, not a copy: both delete paths clear or refill this same object, so the
    * screen that passed it in sees the change.
    */
   private TransferList favourites;
   private Vector favouriteItems;
   /**
    * Starts with every favourite and shrinks as items are deselected; its size compared with
    * favourites decides whether the delete button shows.
    */
   private TransferList keptFavourites;
   private final Command backCommand;
   private final Command clearAllCommand;
   private final Command yesCommand;
   private final Command noCommand;
   private GreenButton deleteButton;

   public DeleteAllScreen(TransferList favourites)
   {
      this.strings = com.nokia.transit.core.TransitApp.getStrings();
      this.favouriteItems = new Vector();
      this.keptFavourites = new TransferList();
      this.backCommand = new Command("", Command.BACK, 0);
      this.clearAllCommand = new Command(this.strings.getString("S40_FAVORITEDESTINATIONS_CLEAR_ALL"), Command.ITEM, 1);
      this.yesCommand = new Command(this.strings.getString("S40_YES"), Command.SCREEN, 1);
      this.noCommand = new Command(this.strings.getString("S40_NO"), Command.ITEM, 1);
      this.favourites = favourites;
      loadFavourites(favourites);
      this.setLocked(true);
      this.addCommand(this.backCommand);
      this.addCommand(this.clearAllCommand);
      this.setCommandListener(this);
      this.setBackground(new BlackScreen(this.getWidth(), this.getHeight()));
      TextImageItem header;
      (header = new TextImageItem(this.strings.getString("S40_FAVORITEDESTINATIONS_TITLE"))).setCacheKey("favrem-header");
      this.addItem(header);
      this.addFavouriteItems();
      this.deleteButton = new GreenButton(this.strings.getString("S40_DELETE"));
      // Right after loadFavourites both lists hold the same count, so this hides the button until
      // at least one favourite is deselected.
      this.updateDeleteButton();
      this.addItem(this.deleteButton);
      this.setEventListener(this);
   }

   /**
    * Appends each transfer of source to keptFavourites in order; a null source replaces it with a
    * new empty list.
    */
   private void loadFavourites(TransferList source)
   {
      if(source != null)
      {
         for(int index = 0; index < source.getTransferCount(); ++index)
         {
            this.keptFavourites.addTransfer(source.getTransfer(index));
         }
         return;
      }

      this.keptFavourites = new TransferList();
   }

   public final void showNotify()
   {
      super.onShow();
      this.updateDeleteButton();
      this.repaint();
   }

   /**
    * Adds one PlaceItem per favourite, keyed "favrem-0", "favrem-1" and so on by position. With no
    * favourites it removes the clear-all command, since there is nothing to clear, and shows a
    * spacer, an icon and a no-data message instead.
    */
   private void addFavouriteItems()
   {
      int count;
      if((count = this.favourites.getTransferCount()) > 0)
      {
         for(int index = 0; index < count; ++index)
         {
            Transfer favourite = this.favourites.getTransfer(index);
            PlaceItem item = new PlaceItem(favourite);
            this.favouriteItems.insertElementAt(item, index);
            item.setCacheKey((new StringBuffer("favrem-")).append(index).toString());
            this.addItem(item);
         }
      } else
      {
         this.removeCommand(this.clearAllCommand);
         SpacerView spacer;
         (spacer = new SpacerView()).setHeight(40);
         this.addItem(spacer);
         Image image = com.nokia.transit.license.ImageCache.getInstance().loadImage("/icon_exception_favourite.png");
         this.addItem(new ImagePanel(image));
         MessageView message;
         (message = new MessageView(this.strings.getString("S40_FAVORITEDESTINATIONS_NO_DATA"))).setAlignment(2);
         message.setFont(Fonts.mediumFont);
         message.setTextColor(11316396);
         this.addItem(message);
      }
   }

   /**
    * Example: with 3 favourites and one deselected, kept holds 2, and 2 < 3 shows the button;
    * adding it back returns kept to 3 and hides the button again.
    */
   private void updateDeleteButton()
   {
      if(this.keptFavourites.getTransferCount() < this.favourites.getTransferCount())
      {
         this.deleteButton.setVisible(true);
      } else
      {
         this.deleteButton.setVisible(false);
      }

   }

   public final void commandAction(Command command, Displayable displayable)
   {
      // Back and No both lead to a single goBack; the confirmation alert also carries backCommand,
      // so pressing it there takes the same path.
      if(command != this.backCommand && command != this.noCommand)
      {
         if(command == this.clearAllCommand)
         {
            Alert alert;
            (alert = new Alert("")).setString(this.strings.getString("S40_ALERT_FAVORITES_DELETE_ALL_MESSAGE"));
            alert.addCommand(this.yesCommand);
            alert.addCommand(this.noCommand);
            alert.addCommand(this.backCommand);
            alert.setCommandListener(this);
            com.nokia.transit.core.TransitApp.getScreenManager().show(alert);
         } else if(command == this.yesCommand)
         {
            com.nokia.transit.license.Analytics.favoriteRemoved();
            FavouritesScreen favouritesScreen;
            // Only screens already in the history receive the message; FavouritesScreen sends it
            // as a notification when it is next shown.
            if((favouritesScreen = (FavouritesScreen)com.nokia.transit.core.TransitApp.getScreenManager().findInHistory(FavouritesScreen.class)) != null)
            {
               favouritesScreen.setPendingMessage(this.strings.getString("S40_FAVOURITE_DESTINATIONS_DELETED_MESSAGE"));
            }

            AddFavouritesScreen addFavouritesScreen;
            if((addFavouritesScreen = (AddFavouritesScreen)com.nokia.transit.core.TransitApp.getScreenManager().findInHistory(AddFavouritesScreen.class)) != null)
            {
               addFavouritesScreen.setPendingMessage(this.strings.getString("S40_FAVOURITE_DESTINATIONS_DELETED_MESSAGE"));
            }

            // Storage is cleared first, then the shared in-memory list is emptied, so both agree
            // that nothing is left.
            com.nokia.transit.storage.TransitDatabase.getInstance().clearSavedStops();
            this.favourites.clear();
            // Goes back two steps here, where every other path in this screen goes back one.
            com.nokia.transit.core.TransitApp.getScreenManager().goBackBy(2);
         }
      } else
      {
         com.nokia.transit.core.TransitApp.getScreenManager().goBack();
      }

   }

   public final void onEvent(Widget widget, int eventType)
   {
      switch(eventType)
      {
      case 1:
         // Selection toggles by focus state: a PlaceItem reporting focus is removed from
         // keptFavourites, and one that does not is added back.
         if(PlaceItem.class.isAssignableFrom(widget.getClass()))
         {
            if(widget.isFocused())
            {
               this.keptFavourites.removeTransfer(((PlaceItem)widget).getRoute());
            } else
            {
               this.keptFavourites.addTransfer(((PlaceItem)widget).getRoute());
            }
         } else if(widget == this.deleteButton && this.deleteButton.isVisible())
         {
            // Acted on only while the button is visible, that is, while at least one favourite is
            // deselected.
            com.nokia.transit.license.Analytics.favoriteRemoved();
            FavouritesScreen favouritesScreen;
            if((favouritesScreen = (FavouritesScreen)com.nokia.transit.core.TransitApp.getScreenManager().findInHistory(FavouritesScreen.class)) != null)
            {
               favouritesScreen.setPendingMessage(this.strings.getString("S40_FAVOURITE_DESTINATIONS_DELETED_MESSAGE"));
            }

            // Storage is cleared and then refilled with the kept set only if any remain; if every
            // item is deselected, the database ends up empty.
            com.nokia.transit.storage.TransitDatabase.getInstance().clearSavedStops();
            if(this.keptFavourites.getTransferCount() > 0)
            {
               com.nokia.transit.storage.TransitDatabase.getInstance().replaceSavedStops(this.keptFavourites);
            }

            // The caller's list is emptied and refilled rather than replaced, so any screen
            // holding it sees the kept set in the same order.
            this.favourites.clear();

            for(int index = 0; index < this.keptFavourites.getTransferCount(); ++index)
            {
               this.favourites.addTransfer(this.keptFavourites.getTransfer(index));
            }

            com.nokia.transit.core.TransitApp.getScreenManager().goBack();
         }

         // Runs after every event of type 1, so the button follows each toggle.
         this.updateDeleteButton();
      }

   }

}
