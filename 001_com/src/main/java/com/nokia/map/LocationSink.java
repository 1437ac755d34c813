package com.nokia.map;

/**
 * A LocationSink is a simple (push) bucket that will accept locations from
 * other objects though addLocation, and calculate a Locatable from them.
 */
public interface LocationSink extends Locatable {
    /**
     * Each call adds one more Locatable; getPosition and getZoom are calculated from all locations
     * added so far.
     */
    void addLocation(Locatable location);
}
