/*
 * Stand-in for a transit stop drawn on the desktop map viewer's map (the viewer can't be had).
 */
package com.navteq.rdf_psf_lite.map_object;

public class MapDisplayObjectTransitStop extends MapDisplayObject {

    public int m_iStopId;

    public MapDisplayObjectTransitStop(int stopId) {
        m_iStopId = stopId;
    }

    public String toString() {
        return "transit stop " + m_iStopId;
    }
}
