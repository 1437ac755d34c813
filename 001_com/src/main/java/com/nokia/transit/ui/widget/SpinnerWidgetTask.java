package com.nokia.transit.ui.widget;

import java.util.TimerTask;

/**
 * The scheduled timer task for the animation timer that makes the spinner
 * widget repaint with its next sprite frame.
 */
final class SpinnerWidgetTask extends TimerTask {

    /**
     * The widget that owns the spinner sprite to be animated
     * when the task runs.
     */
    private final SpinnerWidget widget;

    /**
     * Creates an instance of {@link SpinnerWidgetTask}.
     * 
     * @param widget the widget
     */
    SpinnerWidgetTask(SpinnerWidget widget) {
        this.widget = widget;
    }

    /**
     * The overridden run() method of the {@link TimerTask} class that is
     * invoked each time the timer is triggered. It invalidates and repaints
     * the spinner widget.
     */
    public final void run() {
        // Runs on the Timer thread; repaint only requests a paint, and the drawing happens later
        // on the UI thread.
        SpinnerWidget.tickFrame(widget);
    }
}
