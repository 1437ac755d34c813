package com.nokia.map;

import com.nokia.maps.service.GeoBounds;
import com.nokia.maps.service.GeoPoint;

import javax.microedition.lcdui.Graphics;

/**
 * MapViewport is the bridge between the MapCanvas and the map rendering.
 */
public abstract class MapViewport {
    public abstract int getZoomLevel();

    // adds a layer drawn over the map
    public abstract void addLayer(MapLayer layer);

    // map scheme: 0 normal, 1 terrain, 2 satellite, 3 hybrid, 4 transit
    public abstract void setMapScheme(int scheme);

    // Touch based zooming
    public abstract void zoomAt(double newZoom, int centerx, int centery);

    // view shift by the distance from one screen point to another
    public abstract void panAndRecenter(ScreenPoint from, ScreenPoint to);

    public abstract void pan(ScreenPoint from, ScreenPoint to);

    // view position
    public abstract void setCenter(GeoPoint center);

    public abstract void moveTo(GeoBounds bounds, boolean keepZoom);

    public abstract GeoPoint getCenter();

    public abstract ScreenPoint toScreen(GeoPoint p);

    // adds a map object (shape or container) drawn into the tiles
    public abstract void addMarker(Locatable marker);

    // image source
    public abstract TileProvider getTileProvider();

    // display
    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * MapCanvas registers itself here to receive repaint requests from the view.
     */
    public abstract void setRepaintListener(Repaintable root);

    /**
     * Final so the order is fixed: tiles first, then overlays drawn over them. Swapping the calls
     * would hide overlays under tiles.
     */
    public final void draw(Graphics g) {
        drawTiles(g);
        drawOverlays(g);
    }

    public abstract void drawTiles(Graphics g);

    public abstract void drawOverlays(Graphics g);

    // minimum zoom level
    public abstract double getMinZoom();

    // maximum zoom level
    public abstract double getMaxZoom();
}
