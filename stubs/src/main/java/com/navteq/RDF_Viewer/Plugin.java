/*
 * Stand-in for the desktop map viewer's plugin interface (the viewer can't be had): only the
 * members the transit plugin implements.
 */
package com.navteq.RDF_Viewer;

public interface Plugin {

    /** Configures the plugin from its element of the viewer's configuration. */
    void init1(String name, org.w3c.dom.Element config, java.util.Properties userSessionState) throws Exception;

    /** Attaches the plugin to the viewer once every plugin is configured. */
    void init2(RDFViewerComponent mainComponent) throws Exception;

    void shutdown();
}
