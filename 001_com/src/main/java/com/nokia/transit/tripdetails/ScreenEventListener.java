package com.nokia.transit.tripdetails;

import com.nokia.transit.ui.widget.Widget;

/**
 * Listeners for custom screen events.
 */
public interface ScreenEventListener {
    /**
     * Event from a screen item.
     *
     * @param source The item of the screen that triggered an event.
     * @param event  The event to handle.
     */
    public void onEvent(Widget source, int event);
}
