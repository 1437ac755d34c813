package com.nokia.map;

/**
 * An interface that signals to an object it's time to repaint itself if it has
 * a canvas representation.
 */
public interface Repaintable {

    /**
     * Notifies the Repaintable object that it needs to repaint itself.
     */
    void requestRepaint();
}
