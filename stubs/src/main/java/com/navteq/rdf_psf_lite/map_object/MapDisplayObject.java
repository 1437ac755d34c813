/*
 * Stand-in for an object drawn on the desktop map viewer's map (the viewer can't be had).
 */
package com.navteq.rdf_psf_lite.map_object;

public class MapDisplayObject {

    public String toString() {
        return getClass().getSimpleName();
    }
}
