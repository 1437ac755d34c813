/*
 * Shows an editable name field seeded with the favourite's current name, the favourite's route,
 * and a save button. The field hands its text back through onCompleted, which stores it in
 * enteredName and shows the save button only when that text is not blank. Saving writes the name
 * onto the Transfer, stores it with updateSavedStop and goes back. The keyboard callbacks drop the
 * header while the keyboard is up and afterwards restore the header and field to the top.
 */
package com.nokia.transit.tripdetails;

import com.nokia.transit.license.StringCallback;
import com.nokia.transit.model.Transfer;
import com.nokia.transit.resources.StringResources;
import com.nokia.transit.tripdetails.alerts.KeyboardListener;
import com.nokia.transit.ui.widget.BlackScreen;
import com.nokia.transit.ui.widget.GreenButton;
import com.nokia.transit.ui.widget.InputField;
import com.nokia.transit.ui.widget.RouteItem;
import com.nokia.transit.ui.widget.TextImageItem;
import com.nokia.transit.ui.widget.Widget;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Renames one favourite. The name is stored in the transfer's favourite name field.
 */
public final class FavouriteEditScreen
   extends ListCanvas
   implements ScreenEventListener, KeyboardListener, StringCallback, CommandListener
{

   private final StringResources strings;
   private TextImageItem header;
   private Transfer favourite;
   private InputField nameField;
   /**
    * Starts empty, so the save button stays hidden until the field first reports text, even though
    * the field already shows savedName.
    */
   private String enteredName;
   private String savedName;
   private final Command backCommand;
   private GreenButton saveButton;

   public FavouriteEditScreen(Transfer favourite)
   {
      this.strings = com.nokia.transit.core.TransitApp.getStrings();
      this.enteredName = "";
      this.backCommand = new Command("", Command.BACK, 0);
      this.favourite = favourite;
      this.setBackground(new BlackScreen(this.getWidth(), this.getHeight()));
      this.header = new TextImageItem(this.strings.getString("S40_FAVORITES_NAME_FAVORITE"));
      this.header.setCacheKey("fav-header");
      this.addItem(this.header);
      // A missing or blank name falls back to the start name
      if(this.favourite.getFavouriteName() == null || this.favourite.getFavouriteName().trim().length() <= 0)
      {
         this.savedName = this.favourite.getStartName();
      } else
      {
         this.savedName = this.favourite.getFavouriteName();
      }

      // The field gets this screen as its StringCallback, which is how onCompleted receives the
      // typed text.
      this.nameField = new InputField(this);
      this.nameField.setText(this.savedName);
      this.nameField.setEditing(true);
      this.nameField.setSelectable(false);
      this.nameField.setListener(this);
      this.nameField.setReportAtOnce(true);
      this.nameField.limitLength(175);
      this.addItem(this.nameField);
      this.addItem(new RouteItem(this.favourite));
      this.saveButton = new GreenButton(this.strings.getString("S40_SAVE"));
      this.updateSaveButton();
      this.addItem(this.saveButton);
      this.setEventListener(this);
      this.addCommand(this.backCommand);
      this.setCommandListener(this);
   }

   private void updateSaveButton()
   {
      // Example: "  " trims to empty and hides the button; " Home " trims to "Home" and shows it.
      if(!this.enteredName.trim().equals(""))
      {
         this.saveButton.setVisible(true);
      } else
      {
         this.saveButton.setVisible(false);
      }

   }

   public final void commandAction(Command command, Displayable displayable)
   {
      if(command == this.backCommand)
      {
         com.nokia.transit.core.TransitApp.getScreenManager().goBack();
      }

   }

   public final void onEvent(Widget widget, int eventType)
   {
      switch(eventType)
      {
      case 1:
         if(widget == this.saveButton && this.saveButton.isVisible())
         {
            if(!this.enteredName.trim().equals(""))
            {
               // The untrimmed text is stored, so " Home " keeps its spaces; a blank entry would
               // leave the previous savedName in place.
               this.savedName = this.enteredName;
            }

            this.favourite.setFavouriteName(this.savedName);
            // The Transfer is changed in place before the database update, so any list holding
            // this same object shows the new name too.
            com.nokia.transit.storage.TransitDatabase.getInstance().updateSavedStop(this.favourite);
            com.nokia.transit.core.TransitApp.getScreenManager().goBack();
         }
      }

   }

   protected final void hideNotify()
   {
      super.onHide();
   }

   public final void showNotify()
   {
      super.showNotify();
      // Calls activate on the field every time the screen is shown, not only the first time.
      this.nameField.activate();
   }

   public final void onKeyboardHidden()
   {
      if(this.nameField.isEditing())
      {
         this.nameField.stopEditing(true);
      }

      // Removing both and inserting the field at 0, then the header at 0, leaves the header first
      // and the field second.
      this.removeItem(this.header);
      this.removeItem(this.nameField);
      this.insertItem(this.nameField, 0);
      this.insertItem(this.header, 0);
      this.repaint();
   }

   public final void onKeyboardShown()
   {
      // Only the header is removed, so the name field moves to the top while the keyboard is
      // shown.
      this.removeItem(this.header);
      this.repaint();
   }

   public final void onCompleted(String text)
   {
      this.enteredName = text;
      this.updateSaveButton();
   }

}
