/*
 * Timer task that, after scheduleAction's delay, passes its item and gesture type to the canvas's
 * releaseItem, which unmarks the item and notifies the listener.
 */
package com.nokia.transit.tripdetails;

import com.nokia.transit.ui.widget.Widget;

import java.util.TimerTask;

final class ReleaseItemTask extends TimerTask {

    private final Widget item;
    private final int type;
    private final ListCanvas screen;

    ReleaseItemTask(ListCanvas screen, Widget item, int type) {
        this.screen = screen;
        this.item = item;
        this.type = type;
    }

    public final void run() {
        ListCanvas.releaseItemAsync(this.screen, this.item, this.type);
    }
}
