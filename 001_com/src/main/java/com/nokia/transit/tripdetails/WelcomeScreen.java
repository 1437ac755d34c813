/*
 * Two-page welcome screen. Page one shows legal notices, three link blocks and an Accept button;
 * page two shows a thank-you, a loading-info link and a Continue button. Each page is built by
 * clearing the list and re-adding a background, title, gaps and items, and each page swaps in its
 * own command. Back on page two rebuilds page one, and exit on page one quits the app. Continue
 * calls markFirstLaunchDone, goes back from this screen and shows the main screen.
 */
package com.nokia.transit.tripdetails;

import com.nokia.transit.core.TransitApp;
import com.nokia.transit.resources.StringResources;
import com.nokia.transit.storage.TransitDatabase;
import com.nokia.transit.moreinfo.CurrentCityScreen;
import com.nokia.transit.ui.widget.BlackScreen;
import com.nokia.transit.ui.widget.LabelButton;
import com.nokia.transit.ui.widget.MessageView;
import com.nokia.transit.ui.widget.SpacerView;
import com.nokia.transit.ui.widget.TextBlock;
import com.nokia.transit.ui.widget.TextImageItem;
import com.nokia.transit.ui.widget.Widget;
import com.nokia.transit.license.Analytics;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class WelcomeScreen extends ListCanvas implements ScreenEventListener, CommandListener {
    private final StringResources texts = TransitApp.getStrings();
    private final Command exitCommand;
    private final Command backCommand;
    private TextImageItem titleItem;
    private TextBlock serviceTermsLink;
    private TextBlock privacyLink;
    private TextBlock privacyPolicyLink;
    private TextBlock loadingInfoLink;
    private LabelButton acceptButton;
    private LabelButton continueButton;

    public WelcomeScreen() {
        // Only one of the two is attached at a time.
        this.exitCommand = new Command("", Command.EXIT, 0);
        this.backCommand = new Command("", Command.BACK, 0);
        // Full-screen mode is off so the exit and back commands stay reachable.
        this.setFullScreenMode(false);
        // Page one is built before the listener is set.
        this.showFirstPage();
        this.setEventListener(this);
        this.setCommandListener(this);
    }

    private void showFirstPage() {
        // Clearing first lets page one be rebuilt in place when the back command is used.
        this.clearItems();
        // Page one offers exit, not back; removing a command that is not attached has no effect in
        // a MIDP Displayable.
        this.removeCommand(this.backCommand);
        this.addCommand(this.exitCommand);
        this.setBlackBackground();
        this.addTitle();
        this.addLargeGap();
        MessageView textView = new MessageView(this.texts.getString("s40legal_notice_text"));
        MessageView textView2 = new MessageView(this.texts.getString("s40legal_notice_text_safety"));
        this.addItem(textView);
        this.addItem(textView2);
        this.addSmallGap();
        // Each link is created only on the first build of page one; later rebuilds add the same
        // objects again.
        if (this.serviceTermsLink == null) {
            this.serviceTermsLink = new TextBlock();
            this.serviceTermsLink.setSize(240, 40);
            this.serviceTermsLink.setText(this.texts.getString("s40legal_nokia_service_terms"));
            this.serviceTermsLink.setSettingKey("http://legal.example/terms/service");
        }

        this.addItem(this.serviceTermsLink);
        if (this.privacyPolicyLink == null) {
            this.privacyPolicyLink = new TextBlock();
            this.privacyPolicyLink.setSize(240, 40);
            this.privacyPolicyLink.setText(this.texts.getString("S40_MOREINFO_PRIVACY_POLICY"));
            this.privacyPolicyLink.setSettingKey("http://legal.example/privacy/apps");
        }

        this.addItem(this.privacyPolicyLink);
        if (this.privacyLink == null) {
            this.privacyLink = new TextBlock();
            this.privacyLink.setSize(240, 40);
            this.privacyLink.setText(this.texts.getFormattedString("s40legal_about_privacy_supplement", new String[]{"Route Planner Preview"}));
            this.privacyLink.setSettingKey("http://legal.example/privacy/policy");
        }

        this.addItem(this.privacyLink);
        this.addLargeGap();
        // The accept button is recreated on every build, and onEvent compares against the newest
        // instance.
        this.acceptButton = new LabelButton(this.texts.getString("S40_ACCEPT"));
        this.acceptButton.setVisible(true);
        this.addItem(this.acceptButton);
        this.repaint();
        // The page-one view is recorded on every build, including the return through the back
        // command.
        Analytics.viewWelcomePart1();
    }

    private void setBlackBackground() {
        // A new background sized to the canvas's current width and height is made each time a page
        // is built.
        this.setBackground(new BlackScreen(this.getWidth(), this.getHeight()));
    }

    private void addTitle() {
        this.titleItem = new TextImageItem(this.texts.getString("S40_WELCOME_TITLE"));
        this.addItem(this.titleItem);
    }

    private void addSmallGap() {
        SpacerView gap = new SpacerView();
        gap.setSpacing(5);
        this.addItem(gap);
    }

    private void addLargeGap() {
        SpacerView gap = new SpacerView();
        gap.setSpacing(12);
        this.addItem(gap);
    }

    public final void onEvent(Widget widget, int event) {
        // Widgets are matched by reference; loadingInfoLink stays null until page two is built, so
        // no page-one widget matches it.
        if (widget == this.serviceTermsLink) {
            Analytics.nokiaTermsSelected();
            ((TextBlock)widget).confirm();
        } else if (widget == this.privacyPolicyLink) {
            Analytics.privacyPolicySelected();
            ((TextBlock)widget).confirm();
        } else if (widget == this.privacyLink) {
            Analytics.privacyInHereSelected();
            ((TextBlock)widget).confirm();
        } else if (widget == this.loadingInfoLink) {
            // Marked confirmed before the current-city screen is opened.
            this.loadingInfoLink.markConfirmed(true);
            CurrentCityScreen currentCityScreen = new CurrentCityScreen();
            TransitApp.getScreenManager().show(currentCityScreen);
        } else if (widget == this.acceptButton) {
            // Accept builds page two in place, in the same order as page one: clear, swap
            // commands, background, title, gap, then the items.
            this.clearItems();
            this.removeCommand(this.exitCommand);
            this.addCommand(this.backCommand);
            this.setBlackBackground();
            this.addTitle();
            this.addLargeGap();
            this.addItem(new MessageView(this.texts.getString("S40_WELCOME_THANKS")));
            this.addSmallGap();
            // Unlike the page-one links, this link is recreated each time page two is built.
            this.loadingInfoLink = new TextBlock();
            this.loadingInfoLink.setSize(240, 40);
            this.loadingInfoLink.setText(this.texts.getString("S40_MOREINFO_COVERED_LOADING"));
            this.addItem(this.loadingInfoLink);
            this.addLargeGap();
            this.continueButton = new LabelButton(this.texts.getString("S40_WELCOME_CONTINUE"));
            this.continueButton.setVisible(true);
            this.addItem(this.continueButton);
            this.repaint();
            Analytics.viewWelcomePart2();
        } else if (widget == this.continueButton) {
            // Calls markFirstLaunchDone with false, then goes back from this screen before the
            // main screen is shown.
            TransitDatabase.getInstance().markFirstLaunchDone(false);
            TransitApp.getScreenManager().goBack();
            TransitApp.showMainScreen();
        }

    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.exitCommand) {
            TransitApp.exitApp();
        } else if (command == this.backCommand) {
            // Back rebuilds page one, which swaps the exit command in again.
            this.showFirstPage();
        }

    }
}
