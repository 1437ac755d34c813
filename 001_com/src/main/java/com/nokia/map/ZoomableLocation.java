package com.nokia.map;

/**
 * An interface for the user to implement to establish a location with zoom
 * level information for objects that can be interpreted in terms of Lat/Long
 * and a zoom.
 */
public interface ZoomableLocation extends Locatable {

    /**
     * Sets the ARGB colour the shape is drawn with.
     */
    void setColor(int color);
}
