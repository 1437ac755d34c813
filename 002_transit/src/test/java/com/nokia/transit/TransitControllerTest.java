/*
 * Tests the transit click plugin against a viewer whose map component counts repaints and whose DB
 * Browser plugin records each row it is asked to open. Each test configures the plugin with init1
 * from a parsed XML element, then attaches it with init2, which needs the DB Browser already
 * registered. Clicks are then fed straight to the layers' layer-wide listeners. The shared fields
 * collect what the plugin does: the opened rows, the repaint count, and a flag that makes table
 * switching throw.
 */
package com.nokia.transit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.navteq.RDF_Viewer.RDFViewerComponent;
import com.navteq.database_browser.Controller;
import com.navteq.rdf_psf_lite.layer_tile_loader.LayerTileLoaderMapDisplay;
import com.navteq.rdf_psf_lite.map_object.MapDisplayObject;
import com.navteq.rdf_psf_lite.map_object.MapDisplayObjectTransitLink;
import com.navteq.rdf_psf_lite.map_object.MapDisplayObjectTransitStop;

import java.awt.Canvas;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;

public class TransitControllerTest {

    /**
     * Each entry is "table where object" in call order, so a test can compare the whole list as
     * one string.
     */
    private final List<String> opened = new ArrayList<String>();
    private int repaints;
    /**
     * When set, the recording DB Browser throws instead of recording, to check that the plugin
     * survives a failed switch.
     */
    private boolean failSwitch;
    private RDFViewerComponent viewer;
    private final LayerTileLoaderMapDisplay lineLayer = new LayerTileLoaderMapDisplay();
    private final LayerTileLoaderMapDisplay stopLayer = new LayerTileLoaderMapDisplay();
    private final TransitController plugin = new TransitController();

    @Before
    public void setUp() {
        // The anonymous Canvas overrides repaint only to count the calls the plugin makes through
        // the viewer's map component.
        viewer = new RDFViewerComponent(new Canvas() {
            public void repaint() {
                repaints++;
            }
        });
        // Layers are keyed by table name, and the plugin finds its layers by the names given in
        // its config.
        viewer.getMap().layers.add("LINES", lineLayer);
        viewer.getMap().layers.add("STOPS", stopLayer);
    }

    private void addDbBrowser() {
        // Registered under "DB Browser", the name init2 looks up.
        viewer.addPlugin("DB Browser", new Controller() {
            public void switchToTable(String table, String where, boolean select, MapDisplayObject obj) throws Exception {
                if (failSwitch) {
                    throw new Exception("no such table");
                }
                opened.add(table + " " + where + " " + obj);
            }
        });
    }

    private static Element config(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
    }

    private void attach() throws Exception {
        // "OTHER" has no layer on the map, so attaching must tolerate a configured table that has
        // no layer.
        plugin.init1("Transit", config("<Plugin><LineTable>LINES</LineTable><LineTable>OTHER</LineTable>"
                + "<StopTable>STOPS</StopTable></Plugin>"), new Properties());
        // Must come before init2, which fails when the DB Browser is not registered.
        addDbBrowser();
        plugin.init2(viewer);
    }

    @Test
    public void configuresAndAttachesToTheNamedLayers() throws Exception {
        attach();
        assertSame(plugin, lineLayer.layerWideClickListener);
        assertSame(plugin, stopLayer.layerWideClickListener);
    }

    @Test
    public void refusesAConfigWithoutEitherTable() throws Exception {
        assertInit1Fails("<Plugin><StopTable>STOPS</StopTable></Plugin>",
                "Plugin Transit requires at least one config element <LineTable>");
        assertInit1Fails("<Plugin><LineTable>LINES</LineTable></Plugin>",
                "Plugin Transit requires at least one config element <StopTable>");
    }

    private void assertInit1Fails(String xml, String message) throws Exception {
        try {
            new TransitController().init1("Transit", config(xml), new Properties());
            // Reached only if init1 accepted the config.
            fail();
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void refusesAViewerWithoutTheDbBrowser() throws Exception {
        plugin.init1("Transit", config("<Plugin><LineTable>LINES</LineTable><StopTable>STOPS</StopTable></Plugin>"), new Properties());
        try {
            plugin.init2(viewer);
            fail();
        } catch (Exception e) {
            assertEquals("Transit plugin requires 'RDF DB Browser' plugin", e.getMessage());
        }
        // The failed init2 must leave the line layer without a listener.
        assertEquals(null, lineLayer.layerWideClickListener);
    }

    @Test
    public void clicksOpenTheLinkLineOrStopRowAndRepaint() throws Exception {
        attach();
        // Link 12 and link 0 both open STL_LINK by link id, so 0 counts as a real link. Link -1
        // falls back to its line, DCT_LINE LINE_ID=7. The stop opens DCT_STOP, and the plain
        // object opens nothing.
        lineLayer.layerWideClickListener.mouseClicked(new MapDisplayObjectTransitLink(12, 7), 13.4, 52.5, null);
        lineLayer.layerWideClickListener.mouseClicked(new MapDisplayObjectTransitLink(0, 7), 13.4, 52.5, null);
        lineLayer.layerWideClickListener.mouseClicked(new MapDisplayObjectTransitLink(-1, 7), 13.4, 52.5, null);
        stopLayer.layerWideClickListener.mouseClicked(new MapDisplayObjectTransitStop(5), 13.4, 52.5, null);
        stopLayer.layerWideClickListener.mouseClicked(new MapDisplayObject(), 13.4, 52.5, null);
        assertEquals("[STL_LINK LINK_ID=12 transit link 12 of line 7, STL_LINK LINK_ID=0 transit link 0 of line 7, "
                + "DCT_LINE LINE_ID=7 transit link -1 of line 7, DCT_STOP STOP_ID=5 transit stop 5]", opened.toString());
        // Five clicks give five repaints, including the click on the plain object that opened no
        // row.
        assertEquals(5, repaints);
    }

    @Test
    public void aFailingTableSwitchIsLoggedAndStillRepaints() throws Exception {
        attach();
        // Set after attach, so only the click's table switch fails.
        failSwitch = true;
        stopLayer.layerWideClickListener.mouseClicked(new MapDisplayObjectTransitStop(5), 13.4, 52.5, null);
        assertEquals(0, opened.size());
        // The exception does not escape mouseClicked, and the click still repaints once.
        assertEquals(1, repaints);
    }
}
