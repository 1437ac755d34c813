/*
 * Connects two configured map layers, one for transit lines and one for stops, to the database
 * browser plugin. When a clicked map object is a transit link or stop, the browser opens the
 * matching table row. init1 must run before init2, because init2 finds the layers by the table
 * names that init1 reads from the config. init2 also stores the browser reference and registers
 * this object as the click listener, which is what mouseClicked relies on.
 */
package com.nokia.transit;

import com.navteq.RDF_Viewer.Plugin;
import com.navteq.rdf_psf_lite.MapObjectClickListener;
import com.navteq.rdf_psf_lite.map_object.MapDisplayObject;
import com.navteq.rdf_psf_lite.map_object.MapDisplayObjectTransitLink;
import com.navteq.rdf_psf_lite.map_object.MapDisplayObjectTransitStop;

import java.awt.event.MouseEvent;
import java.util.Properties;

import org.apache.log4j.Logger;

public class TransitController extends Thread implements Plugin, MapObjectClickListener {

	private com.navteq.RDF_Viewer.RDFViewerComponent m_ptrRdfViewerComponent;
	private com.navteq.database_browser.Controller m_ptrDbBrowserPlugin;
	
	private String m_strLineTableName;
	private String m_strStopTableName;
	
	private Logger m_ptrLogger;
	
	/**
	 * Takes the text of the first child node of the first <LineTable> and the first <StopTable>
	 * element. Any later duplicates are ignored, and a missing element aborts plugin setup with an
	 * exception.
	 */
	public void init1(String strPluginName, org.w3c.dom.Element config, Properties ptrUserSessionState) throws Exception {
		m_ptrLogger = org.apache.log4j.Logger.getLogger(this.getClass());
		m_ptrLogger.setLevel(org.apache.log4j.Level.ALL);
		
		org.w3c.dom.NodeList ptrNodeList = config.getElementsByTagName("LineTable");
		if (ptrNodeList.getLength() == 0)
			throw new Exception("Plugin " + strPluginName + " requires at least one config element <LineTable>");
		m_strLineTableName = ptrNodeList.item(0).getFirstChild().getNodeValue();
		
		ptrNodeList = config.getElementsByTagName("StopTable");
		if (ptrNodeList.getLength() == 0)
			throw new Exception("Plugin " + strPluginName + " requires at least one config element <StopTable>");
		m_strStopTableName = ptrNodeList.item(0).getFirstChild().getNodeValue();
	}

	public void init2(com.navteq.RDF_Viewer.RDFViewerComponent mainComponent) throws Exception {
		m_ptrRdfViewerComponent = mainComponent;
		// The browser is checked before any layer listener is set, so if this lookup fails, no
		// clicks are routed to this object.
		m_ptrDbBrowserPlugin = (com.navteq.database_browser.Controller) m_ptrRdfViewerComponent.getPluginByName("DB Browser");
		if (m_ptrDbBrowserPlugin == null)
			throw new Exception("Transit plugin requires 'RDF DB Browser' plugin");
		
		// Each one-element array holds the layer looked up by a configured table name, cast to the
		// tile-loader type so its layer-wide click listener can be replaced.
		com.navteq.rdf_psf_lite.layer_tile_loader.LayerTileLoaderMapDisplay[] listLayers = new com.navteq.rdf_psf_lite.layer_tile_loader.LayerTileLoaderMapDisplay[] {
				(com.navteq.rdf_psf_lite.layer_tile_loader.LayerTileLoaderMapDisplay) m_ptrRdfViewerComponent.getMap().layers.getLayerByTableName(m_strLineTableName)
		};
		for (int i = 0; i < listLayers.length; i++) 
			listLayers[i].layerWideClickListener = this;
		
		listLayers = new com.navteq.rdf_psf_lite.layer_tile_loader.LayerTileLoaderMapDisplay[] {
				(com.navteq.rdf_psf_lite.layer_tile_loader.LayerTileLoaderMapDisplay) m_ptrRdfViewerComponent.getMap().layers.getLayerByTableName(m_strStopTableName) 
		};
		for (int i = 0; i < listLayers.length; i++) 
			listLayers[i].layerWideClickListener = this;
	}

	public void shutdown() {
	}

	/**
	 * Routing depends on the runtime type of the clicked object; any other type only triggers the
	 * repaint.
	 */
	public void mouseClicked(MapDisplayObject obj, double lon, double lat, MouseEvent e) {
	
		try {
			if(obj instanceof MapDisplayObjectTransitLink)
			{
				MapDisplayObjectTransitLink ptrTransitLink = (MapDisplayObjectTransitLink)obj;
				
				// A link id above -1 selects one link row, so id 42 opens STL_LINK filtered by
				// "LINK_ID=42". An id of -1 or lower opens the whole line in DCT_LINE by its line
				// id instead.
				if(ptrTransitLink.m_iLinkId > -1)
					m_ptrDbBrowserPlugin.switchToTable("STL_LINK", "LINK_ID=" + ptrTransitLink.m_iLinkId,
						true, ptrTransitLink);
				else
					m_ptrDbBrowserPlugin.switchToTable("DCT_LINE", "LINE_ID=" + ptrTransitLink.m_iLineId,
							true, ptrTransitLink);

			}
			else if(obj instanceof MapDisplayObjectTransitStop)
			{
				MapDisplayObjectTransitStop ptrTransitStop = (MapDisplayObjectTransitStop)obj;
				m_ptrDbBrowserPlugin.switchToTable("DCT_STOP", "STOP_ID=" + ptrTransitStop.m_iStopId,
						true, ptrTransitStop);
			}
		} catch (Exception ex) {
			m_ptrLogger.error("Error happened on clicking transit link or stop.", ex);
		}
	
		m_ptrRdfViewerComponent.getMapComponent().repaint();
	}

}
