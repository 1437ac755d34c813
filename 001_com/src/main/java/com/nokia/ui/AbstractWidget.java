package com.nokia.ui;

import com.nokia.map.MapLayer;
import com.nokia.map.MapViewport;
import com.nokia.map.InputListener;

import javax.microedition.lcdui.Graphics;

/**
 * The abstract widget class is a dummy implementation of {@link MapLayer}.
 */
public abstract class AbstractWidget implements MapLayer {
    /** The map viewport the widget is attached into. */
    public MapViewport owner;

    /**
     * Instantiates a new abstract widget.
     *
     * @param name the name
     * @param version the version
     * 
     */
    public AbstractWidget(String name, String version) {
    }

    /**
     * Attaches the widget to the given map view.
     *
     * @param viewport {@inheritDoc}
     */
    public void attach(MapViewport viewport) {
        // Overridable. detach is final and clears owner whatever viewport is passed.
        owner = viewport;
    }

    /**
     * Detaches the widget from the map view.
     *
     * @param viewport {@inheritDoc}
     */
    public final void detach(MapViewport viewport) {
        owner = null;
    }

    /**
     * Renders widget to the map view.
     *
     * @param g {@inheritDoc}
     */
    public void render(Graphics g) {
    }

    /**
     * {@inheritDoc}
     *
     * @return  NULL
     */
    public InputListener getInputListener() {
        // No input listener is supplied by this base class.
        return null;
    }
}
