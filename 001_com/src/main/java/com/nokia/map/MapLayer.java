package com.nokia.map;

import javax.microedition.lcdui.Graphics;

/**
 * An interface for rendering a Map.
 */
public interface MapLayer {

    /**
     * A layer is given its viewport through attach and released through detach.
     */
    void attach(MapViewport mapView);

    void detach(MapViewport mapView);

    void render(Graphics g);

    /**
     * Returns the layer's input listener, or null when the layer takes no input.
     */
    InputListener getInputListener();
}
