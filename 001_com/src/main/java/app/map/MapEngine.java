package app.map;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.nokia.map.MapLayer;
import com.nokia.map.MapViewport;

/**
 * Base for the image and graphics operations used to render map tiles.
 */
public abstract class MapEngine {

    public int originX;
    public int originY;
    public int zoom;
    public int tileSize;
    public int maxZoom;

    /**
     * Stores the world pixel origin of the tile and the zoom that later operations refer to.
     */
    public void setTileInfo(int x, int y, int z) {
        originX = x; originY = y; zoom = z;
    }

    public abstract void setColor(int color);
    public abstract void commitShape();
    public abstract Image drawBufferOnto(Image target);
    public abstract void fillArc(int x, int y, int width, int height);
    public abstract void fillPolygon(Rect clip, int x1, int y1, int x2, int y2, int x3, int y3);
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
