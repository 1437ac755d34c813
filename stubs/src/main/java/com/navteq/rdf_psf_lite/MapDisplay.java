/*
 * Stand-in for the desktop map viewer's map (the viewer can't be had): the layers it shows, found
 * by the database table each one draws.
 */
package com.navteq.rdf_psf_lite;

import com.navteq.rdf_psf_lite.layer_tile_loader.LayerTileLoaderMapDisplay;

import java.util.Hashtable;

public class MapDisplay {

    public final Layers layers = new Layers();

    public static class Layers {

        private final Hashtable<String, LayerTileLoaderMapDisplay> byTable = new Hashtable<String, LayerTileLoaderMapDisplay>();

        public void add(String tableName, LayerTileLoaderMapDisplay layer) {
            byTable.put(tableName, layer);
        }

        public LayerTileLoaderMapDisplay getLayerByTableName(String tableName) {
            return byTable.get(tableName);
        }
    }
}
