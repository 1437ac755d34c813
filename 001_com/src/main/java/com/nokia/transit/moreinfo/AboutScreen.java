/*
 * Builds a static list screen with the app name, the version and vendor read from the MIDlet
 * properties, and three tappable entries: coverage, support and terms. The constructor adds every
 * item once and registers the screen as both command listener and widget-event listener. onEvent
 * compares the source widget with the stored item references to pick the action: it opens
 * CurrentCityScreen or MoreInfoScreen through the screen manager, or confirms the support link.
 * The actionPending flag is set by the first handled tap and cleared in showNotify, so only one
 * tap acts until the screen is shown again.
 */
package com.nokia.transit.moreinfo;

import com.nokia.transit.core.TransitApp;
import com.nokia.transit.resources.StringResources;
import com.nokia.transit.license.Analytics;
import com.nokia.transit.license.Fonts;
import com.nokia.transit.tripdetails.ListCanvas;
import com.nokia.transit.tripdetails.ScreenEventListener;
import com.nokia.transit.ui.widget.BlackScreen;
import com.nokia.transit.ui.widget.HeaderText;
import com.nokia.transit.ui.widget.MessageView;
import com.nokia.transit.ui.widget.TextBlock;
import com.nokia.transit.ui.widget.TextImageItem;
import com.nokia.transit.ui.widget.Widget;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * About screen. A screen with app info + link to online
 * documents
 */
public final class AboutScreen extends ListCanvas implements ScreenEventListener, CommandListener {

    private final StringResources strings = TransitApp.getStrings();
    private final Command backCommand = new Command("", Command.BACK, 0);
    /**
     * Read once per screen from the MIDlet application properties; under MIDP, getAppProperty
     * gives null when a property is not defined.
     */
    private final String version = TransitApp.getMIDlet().getAppProperty("MIDlet-Version");
    private final String vendor = TransitApp.getMIDlet().getAppProperty("MIDlet-Vendor");
    private HeaderText coverageItem;
    private TextBlock supportLink;
    private HeaderText termsLink;
    /**
     * Set by the first handled tap in onEvent and cleared in showNotify, so repeated taps while
     * the next screen opens do nothing.
     */
    private boolean actionPending = false;

    /**
     * Constructor to create about-screen.
     * 
     */
    public AboutScreen() {
        super();

        addCommand(backCommand);
        setCommandListener(this);


        // A full-size black backdrop is set first, so every item draws over it.
        setBackground(new BlackScreen(getWidth(),
                getHeight()));
        addItem(new TextImageItem(strings.getString("S40_MOREINFO_ABOUT")));

        MessageView item;
        item = new MessageView(strings.getFormattedString("S40_MOREINFO_VERSION", new String[]{version}));
        item.setHeight(40);
        item.setTextColor(0xACACAC);
        addItem(item);
        item = new MessageView(TransitApp.getStrings().getString("S40_MOREINFO_VENDOR") + " " + vendor);
        item.setHeight(40);
        item.setTextColor(0xACACAC);
        addItem(item);

        coverageItem = new HeaderText(strings.getString("S40_MOREINFO_COVERED_LOADING"), this);
        addItem(coverageItem);

        supportLink = new TextBlock();
        supportLink.setSize(240, 40);
        supportLink.setFont(Fonts.mediumFont);
        supportLink.setText(strings.getString("S40_MOREINFO_SUPPORT_HELP"));
        // The link target is kept on the widget as its setting key; onEvent only calls confirm on
        // it.
        supportLink.setSettingKey("http://link.example/support/help");
        addItem(supportLink);

        termsLink = new HeaderText(strings.getString("s40legal_about_terms_privacy"), this);
        addItem(termsLink);

        setEventListener(this);
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        if (cmd == backCommand) {
            TransitApp.getScreenManager().goBack();
        }
    }

    public final void onEvent(Widget source, int eventType) {
        // Locking on the screen makes the check and the set of actionPending one step, so two
        // events cannot both pass the guard.
        synchronized (this) {
            if (actionPending) {
                return;
            }
            actionPending = true;
            if (source == coverageItem) {
                Analytics.aboutOptionSelected("Coverage");
                CurrentCityScreen currentCityScreen = new CurrentCityScreen();
                TransitApp.getScreenManager().show(currentCityScreen);
            } else if (source == supportLink) {
                Analytics.aboutOptionSelected("Support");
                supportLink.confirm();
            } else if (source == termsLink) {
                Analytics.aboutOptionSelected("TermsAndPrivacy");
                MoreInfoScreen moreInfoScreen = new MoreInfoScreen();
                TransitApp.getScreenManager().show(moreInfoScreen);
            } else {
                // A source that matches none of the three entries clears the flag again, so a tap
                // on another item does not block later taps.
                actionPending = false;
            }
        }
    }

    public final void showNotify() {
        Analytics.viewAbout();
        // Clearing here re-arms onEvent when the user returns to this screen.
        actionPending = false;
    }

    public final void hideNotify() {
        releaseResources();
    }

}
