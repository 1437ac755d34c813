/*
 * Example host: does the desktop map viewer's part for the transit plugin (the viewer can't be
 * had). It reads a plugin config file, creates the plugin it names, configures and attaches it
 * beside a DB Browser and the two layers the config names, delivers the clicks given on the
 * command line, and shuts the plugin down.
 *
 * Usage: ExampleHost <config.xml> [--no-db-browser] [link <linkId> <lineId> | stop <stopId> | other]...
 */
package stubs.viewer;

import com.navteq.RDF_Viewer.Plugin;
import com.navteq.RDF_Viewer.RDFViewerComponent;
import com.navteq.database_browser.Controller;
import com.navteq.rdf_psf_lite.layer_tile_loader.LayerTileLoaderMapDisplay;
import com.navteq.rdf_psf_lite.map_object.MapDisplayObject;
import com.navteq.rdf_psf_lite.map_object.MapDisplayObjectTransitLink;
import com.navteq.rdf_psf_lite.map_object.MapDisplayObjectTransitStop;

import java.awt.Canvas;
import java.io.File;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.BasicConfigurator;
import org.w3c.dom.Element;

public class ExampleHost {

    public static void main(String[] args) throws Exception {
        BasicConfigurator.configure();
        Element config = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(args[0])).getDocumentElement();
        String name = config.getAttribute("name");
        Plugin plugin = (Plugin) Class.forName(config.getAttribute("class")).newInstance();
        try {
            plugin.init1(name, config, new Properties());
        } catch (Exception e) {
            System.out.println(e.getMessage());
            System.exit(1);
        }

        RDFViewerComponent viewer = new RDFViewerComponent(new Canvas() {
            public void repaint() {
                System.out.println("map repainted");
            }
        });
        int i = 1;
        if (i < args.length && args[i].equals("--no-db-browser")) {
            i++;
        } else {
            viewer.addPlugin("DB Browser", new Controller());
        }
        viewer.addPlugin(name, plugin);
        LayerTileLoaderMapDisplay lines = new LayerTileLoaderMapDisplay();
        LayerTileLoaderMapDisplay stops = new LayerTileLoaderMapDisplay();
        viewer.getMap().layers.add(text(config, "LineTable"), lines);
        viewer.getMap().layers.add(text(config, "StopTable"), stops);
        try {
            plugin.init2(viewer);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            System.exit(1);
        }

        for (; i < args.length; i++) {
            System.out.println("click: " + args[i]);
            if (args[i].equals("link")) {
                int linkId = Integer.parseInt(args[++i]);
                lines.layerWideClickListener.mouseClicked(new MapDisplayObjectTransitLink(linkId, Integer.parseInt(args[++i])), 0, 0, null);
            } else if (args[i].equals("stop")) {
                stops.layerWideClickListener.mouseClicked(new MapDisplayObjectTransitStop(Integer.parseInt(args[++i])), 0, 0, null);
            } else {
                lines.layerWideClickListener.mouseClicked(new MapDisplayObject(), 0, 0, null);
            }
        }
        plugin.shutdown();
    }

    private static String text(Element config, String tag) {
        return config.getElementsByTagName(tag).item(0).getTextContent();
    }
}
