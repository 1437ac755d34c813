/*
 * Stand-in for the desktop map viewer's "DB Browser" plugin (the viewer can't be had): it shows
 * (prints) the table row it is asked to open.
 */
package com.navteq.database_browser;

import com.navteq.RDF_Viewer.Plugin;
import com.navteq.RDF_Viewer.RDFViewerComponent;
import com.navteq.rdf_psf_lite.map_object.MapDisplayObject;

public class Controller implements Plugin {

    public void init1(String name, org.w3c.dom.Element config, java.util.Properties userSessionState) {
    }

    public void init2(RDFViewerComponent mainComponent) {
    }

    public void shutdown() {
    }

    public void switchToTable(String table, String where, boolean select, MapDisplayObject obj) throws Exception {
        System.out.println("DB Browser: table " + table + " where " + where + " for " + obj);
    }
}
