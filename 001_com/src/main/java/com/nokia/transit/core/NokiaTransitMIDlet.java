/*
 * Runs the application lifecycle. The first startApp sets up analytics, starts TransitApp and
 * loads push notification support. pauseApp closes the analytics session and sets a flag, and
 * destroyApp reports the close, clears the database and notifies the platform.
 */
package com.nokia.transit.core;

import com.nokia.sessioncache.CloseReason;
import com.nokia.mid.sx.SxUtils;
import com.nokia.transit.license.Analytics;
import com.nokia.transit.storage.TransitDatabase;

import javax.microedition.midlet.MIDlet;

public class NokiaTransitMIDlet extends MIDlet {

    private boolean paused = false;

    @Override
    public void destroyApp(boolean unconditional) {
        //Report application close
        Analytics.closeApplication();

        Analytics.sendEvents(CloseReason.APP_CLOSE);
        TransitDatabase.getInstance().clear();
        notifyDestroyed();
    }

    @Override
    protected void pauseApp() {
        //Report application close
        Analytics.closeApplication();
        Analytics.sendEvents(CloseReason.SESSION_CLOSE);
        paused = true;
    }

    @Override
    protected void startApp() {
        // After a pause the flag is reset and set-up is skipped, so TransitApp.start is not
        // repeated on resume.
        if (!paused) {
            //Initialize the Analytics application
            Analytics.initialize(getAppProperty("MIDlet-Name"), getAppProperty("MIDlet-Version"));

            //Report application open
            Analytics.openApplication();

            TransitApp.start(this);

            // Initialize the Push notification service
            SxUtils.load("com/nokia/transit/sx/notification");
            TransitApp.showPushScreen();
        } else {
            paused = false;
        }
    }
}
