/*
 * Stand-in for a transit link drawn on the desktop map viewer's map (the viewer can't be had).
 */
package com.navteq.rdf_psf_lite.map_object;

public class MapDisplayObjectTransitLink extends MapDisplayObject {

    public int m_iLinkId;
    public int m_iLineId;

    public MapDisplayObjectTransitLink(int linkId, int lineId) {
        m_iLinkId = linkId;
        m_iLineId = lineId;
    }

    public String toString() {
        return "transit link " + m_iLinkId + " of line " + m_iLineId;
    }
}
