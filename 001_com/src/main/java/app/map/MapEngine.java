package app.map;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.nokia.map.MapLayer;
import com.nokia.map.MapViewport;

/**
 * Base for the image and graphics operations used to render map tiles.
 */
public abstract class MapEngine {

    public int tileX;
    public int tileY;
    public int zoom;
    public int tileSize;
    public int width;

    /**
     * Stores the tile column, row and zoom that later operations refer to.
     */
    public void setTileInfo(int tx, int ty, int z) {
        tileX = tx; tileY = ty; zoom = z;
    }

    public abstract void setZoomLevel(int z);
    public abstract void invalidate();
    public abstract Image drawBufferOnto(Image target);
    public abstract void fillArc(int x, int y, int width, int height);
    public abstract void fillPolygon(Rect clip, int numPoints, int start, int xStart, int yStart, int hi, int lo);
    public abstract void render(MapViewport vp, MapLayer[] layers, Graphics gfx);
    public abstract Image decodeImage(byte[] data, int offset);
    public abstract Image createBlankImage(int w, int h);
    public abstract Image composite(Image img, Image overlay);
    public abstract void setSize(int width, int height);

    /**
     * World width in pixels at zoom. For example, zoom 2 with tileSize 256 gives 1024.
     */
    public final int getTileSizePixels() {
        return (1 << zoom) * tileSize;
    }
}
