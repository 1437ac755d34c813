/*
 * Shows the notices page: a title row, two text blocks that each carry a setting key, and a back
 * command. The constructor registers this screen as command listener first and as event listener
 * only after every item is added. onEvent matches the tapped widget by reference and calls confirm
 * on that block. The back command asks the screen manager to go back.
 */
package com.nokia.transit.moreinfo;

import com.nokia.transit.core.TransitApp;
import com.nokia.transit.tripdetails.ListCanvas;
import com.nokia.transit.tripdetails.ScreenEventListener;
import com.nokia.transit.ui.widget.BlackScreen;
import com.nokia.transit.ui.widget.TextBlock;
import com.nokia.transit.ui.widget.TextImageItem;
import com.nokia.transit.ui.widget.Widget;
import com.nokia.transit.license.Fonts;
import com.nokia.transit.resources.StringResources;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class NoticesScreen
extends ListCanvas
implements ScreenEventListener,
CommandListener {
    private final StringResources strings = TransitApp.getStrings();
    private final Command backCommand = new Command("", Command.BACK, 0);
    /**
     * Stored so onEvent can compare by reference. The title row is not stored, so a tap on it
     * matches neither branch.
     */
    private TextBlock supplierNoticesLink;
    private TextBlock ossNoticesLink;

    public NoticesScreen() {
        this.addCommand(this.backCommand);
        this.setCommandListener(this);
        this.setBackground(new BlackScreen(this.getWidth(), this.getHeight()));
        this.addItem(new TextImageItem(this.strings.getString("S40_MOREINFO_NOTICES")));
        this.supplierNoticesLink = new TextBlock();
        // Both blocks share the same fixed size and the medium font; only their text and setting
        // key differ.
        this.supplierNoticesLink.setSize(240, 40);
        this.supplierNoticesLink.setFont(Fonts.mediumFont);
        this.supplierNoticesLink.setText(this.strings.getString("S40_MOREINFO_NOTICES"));
        this.supplierNoticesLink.setSettingKey("http://legal.example/supplier-notices.html");
        this.addItem(this.supplierNoticesLink);
        this.ossNoticesLink = new TextBlock();
        this.ossNoticesLink.setSize(240, 40);
        this.ossNoticesLink.setFont(Fonts.mediumFont);
        this.ossNoticesLink.setText(this.strings.getString("S40_MOREINFO_OSS_NOTES"));
        this.ossNoticesLink.setSettingKey("http://legal.example/oss-notices.html");
        this.addItem(this.ossNoticesLink);
        this.setEventListener(this);
    }

    @Override
    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.backCommand) {
            // Any other command is ignored.
            TransitApp.getScreenManager().goBack();
        }
    }

    @Override
    public final void onEvent(Widget widget, int eventType) {
        // Any widget other than the two blocks, including the title row, is ignored.
        if (widget == this.supplierNoticesLink) {
            this.supplierNoticesLink.confirm();
        } else if (widget == this.ossNoticesLink) {
            this.ossNoticesLink.confirm();
        }
    }
}
