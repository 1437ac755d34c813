/*
 * Stand-in for the desktop map viewer's click listener (the viewer can't be had).
 */
package com.navteq.rdf_psf_lite;

import com.navteq.rdf_psf_lite.map_object.MapDisplayObject;

public interface MapObjectClickListener {

    void mouseClicked(MapDisplayObject obj, double lon, double lat, java.awt.event.MouseEvent e);
}
