/*
 * Builds the legal "more info" menu and routes taps on its entries. The constructor adds a title
 * row and four entries in a fixed order, then registers this screen both as listener for the back
 * command and as event listener for its items. onEvent matches the tapped widget by reference
 * against the stored entries. Three of them push a freshly built subscreen through the app's
 * screen manager, while the terms block handles the tap through its own confirm. The back command
 * asks the manager to go back.
 */
package com.nokia.transit.moreinfo;

import com.nokia.transit.core.TransitApp;
import com.nokia.transit.tripdetails.ListCanvas;
import com.nokia.transit.tripdetails.ScreenEventListener;
import com.nokia.transit.ui.widget.BlackScreen;
import com.nokia.transit.ui.widget.HeaderText;
import com.nokia.transit.ui.widget.TextBlock;
import com.nokia.transit.ui.widget.TextImageItem;
import com.nokia.transit.ui.widget.Widget;
import com.nokia.transit.license.Fonts;
import com.nokia.transit.resources.StringResources;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class MoreInfoScreen
extends ListCanvas
implements ScreenEventListener,
CommandListener {
    private final StringResources strings = TransitApp.getStrings();
    private final Command backCommand = new Command("", Command.BACK, 0);
    /**
     * These entries are kept as fields only so onEvent can tell them apart by reference. The title
     * row is not stored, so a tap on it falls through every branch.
     */
    private HeaderText usefulInfoLink;
    private TextBlock termsLink;
    private HeaderText privacyLink;
    private HeaderText noticesLink;

    public MoreInfoScreen() {
        this.addCommand(this.backCommand);
        this.setCommandListener(this);
        this.setBackground(new BlackScreen(this.getWidth(), this.getHeight()));
        this.addItem(new TextImageItem(this.strings.getString("S40_MOREINFO_TERMS_PRIVACY")));
        this.usefulInfoLink = new HeaderText(this.strings.getString("s40legal_about_useful_information"), this);
        this.addItem(this.usefulInfoLink);
        // Unlike the HeaderText entries, the TextBlock takes no listener argument, so its size,
        // font, text and setting key are set one call at a time.
        this.termsLink = new TextBlock();
        this.termsLink.setSize(240, 40);
        this.termsLink.setFont(Fonts.mediumFont);
        this.termsLink.setText(this.strings.getString("S40_MOREINFO_TERMS"));
        this.termsLink.setSettingKey("http://mobile.example/privacy/services/terms/service");
        this.addItem(this.termsLink);
        this.privacyLink = new HeaderText(this.strings.getString("S40_MOREINFO_PRIVACY"), this);
        this.addItem(this.privacyLink);
        this.noticesLink = new HeaderText(this.strings.getString("S40_MOREINFO_NOTICES"), this);
        this.addItem(this.noticesLink);
        this.setEventListener(this);
    }

    @Override
    public final void onEvent(Widget widget, int eventType) {
        if (widget == this.usefulInfoLink) {
            // A new subscreen is built on every tap, so no state carries over from an earlier
            // visit.
            UsefulInfoScreen usefulInfoScreen = new UsefulInfoScreen();
            TransitApp.getScreenManager().show(usefulInfoScreen);
        } else if (widget == this.termsLink) {
            this.termsLink.confirm();
        } else if (widget == this.privacyLink) {
            PrivacyScreen privacyScreen = new PrivacyScreen();
            TransitApp.getScreenManager().show(privacyScreen);
        } else if (widget == this.noticesLink) {
            NoticesScreen noticesScreen = new NoticesScreen();
            TransitApp.getScreenManager().show(noticesScreen);
        }
    }

    @Override
    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.backCommand) {
            // Only the back command is handled; any other command is ignored.
            TransitApp.getScreenManager().goBack();
        }
    }
}
