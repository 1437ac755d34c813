/*
 * Shows the privacy page: a title row, a policy block and a supplement block, each with its own
 * setting key, plus a back command. The constructor adds the items in that order and then
 * registers this screen for item events. onEvent calls confirm on whichever block was tapped,
 * matched by reference. The back command asks the screen manager to go back.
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

public final class PrivacyScreen
extends ListCanvas
implements ScreenEventListener,
CommandListener {
    private final StringResources strings = TransitApp.getStrings();
    private final Command backCommand = new Command("", Command.BACK, 0);
    /**
     * Stored so onEvent can compare by reference. The untracked title row matches neither branch.
     */
    private TextBlock privacyPolicyLink;
    private TextBlock privacySupplementLink;

    public PrivacyScreen() {
        this.addCommand(this.backCommand);
        this.setCommandListener(this);
        this.setBackground(new BlackScreen(this.getWidth(), this.getHeight()));
        this.addItem(new TextImageItem(this.strings.getString("S40_MOREINFO_PRIVACY")));
        this.privacyPolicyLink = new TextBlock();
        // Both blocks use the same fixed size and the medium font; only the text and key differ.
        this.privacyPolicyLink.setSize(240, 40);
        this.privacyPolicyLink.setFont(Fonts.mediumFont);
        this.privacyPolicyLink.setText(this.strings.getString("S40_MOREINFO_PRIVACY_POLICY"));
        this.privacyPolicyLink.setSettingKey("http://mobile.example/privacy/policy");
        this.addItem(this.privacyPolicyLink);
        this.privacySupplementLink = new TextBlock();
        this.privacySupplementLink.setSize(240, 40);
        this.privacySupplementLink.setFont(Fonts.mediumFont);
        // getFormattedString fills the supplement text's placeholder from the one-element argument
        // array, unlike the plain getString lookups used for the other rows.
        this.privacySupplementLink.setText(this.strings.getFormattedString("s40legal_about_privacy_supplement", new String[]{"Metro Planner"}));
        this.privacySupplementLink.setSettingKey("http://mobile.example/privacy/services/map-apps");
        this.addItem(this.privacySupplementLink);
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
        // Taps on any other widget, including the title row, do nothing.
        if (widget == this.privacyPolicyLink) {
            this.privacyPolicyLink.confirm();
        } else if (widget == this.privacySupplementLink) {
            this.privacySupplementLink.confirm();
        }
    }
}
