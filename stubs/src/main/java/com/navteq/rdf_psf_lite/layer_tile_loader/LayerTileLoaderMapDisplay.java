/*
 * Stand-in for a layer of the desktop map viewer (the viewer can't be had): a click on any of its
 * objects goes to its layer-wide listener.
 */
package com.navteq.rdf_psf_lite.layer_tile_loader;

import com.navteq.rdf_psf_lite.MapObjectClickListener;

public class LayerTileLoaderMapDisplay {

    public MapObjectClickListener layerWideClickListener;

}
