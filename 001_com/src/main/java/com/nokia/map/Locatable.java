package com.nokia.map;

import com.nokia.maps.service.GeoBounds;

/**
 * Locatable gives an object that uses the interface the possibility to describe
 * itself in terms of bounds.
 */
public interface Locatable {

    /**
     * Returns a GeoBounds by which the implementor can be easily located.
     */
    GeoBounds getPosition();

    /**
     * Returns the most sensible zoom-level to view a Locatable.
     */
    int getZoom();
}
