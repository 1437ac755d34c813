/*
 * Displays a static useful-information page: a title row and a message view filled from the notice
 * text string. Its back command returns through the screen manager. No item events are handled;
 * the screen listens only for commands.
 */
package com.nokia.transit.moreinfo;

import com.nokia.transit.core.TransitApp;
import com.nokia.transit.tripdetails.ListCanvas;
import com.nokia.transit.ui.widget.BlackScreen;
import com.nokia.transit.ui.widget.MessageView;
import com.nokia.transit.ui.widget.TextImageItem;
import com.nokia.transit.resources.StringResources;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class UsefulInfoScreen
extends ListCanvas
implements CommandListener {
    private final StringResources strings = TransitApp.getStrings();
    /**
     * Empty label, Command.BACK, priority 0.
     */
    private final Command backCommand = new Command("", Command.BACK, 0);

    public UsefulInfoScreen() {
        this.addCommand(this.backCommand);
        this.setCommandListener(this);
        this.setBackground(new BlackScreen(this.getWidth(), this.getHeight()));
        // The title row goes first, then the message body. Both strings are looked up once, when
        // the screen is built.
        this.addItem(new TextImageItem(this.strings.getString("S40_MOREINFO_USEFUL_INFORMATION")));
        this.addItem(new MessageView(this.strings.getString("s40legal_notice_text")));
    }

    @Override
    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.backCommand) {
            // Any other command is ignored.
            TransitApp.getScreenManager().goBack();
        }
    }
}
