/*
 * Stand-in for the desktop map viewer's main component (the viewer can't be had): its registered
 * plugins, its map with the layers, and the component that draws the map.
 */
package com.navteq.RDF_Viewer;

import com.navteq.rdf_psf_lite.MapDisplay;

import java.awt.Component;
import java.util.Hashtable;

public class RDFViewerComponent {

    private final Hashtable<String, Plugin> plugins = new Hashtable<String, Plugin>();
    private final MapDisplay map = new MapDisplay();
    private final Component mapComponent;

    public RDFViewerComponent(Component mapComponent) {
        this.mapComponent = mapComponent;
    }

    /** The viewer registers each plugin it loads under its name. */
    public void addPlugin(String name, Plugin plugin) {
        plugins.put(name, plugin);
    }

    public Plugin getPluginByName(String name) {
        return plugins.get(name);
    }

    public MapDisplay getMap() {
        return map;
    }

    public Component getMapComponent() {
        return mapComponent;
    }
}
