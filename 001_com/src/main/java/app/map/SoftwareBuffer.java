/*
 * MapEngine built on plain MIDP images that accumulates shapes into an ARGB array. setSize
 * allocates the drawing buffer and the accumulator, and setTileInfo zeroes the accumulator.
 * setColor clears the buffer to a contrasting color before each shape, and fillPolygon and fillArc
 * draw in the shape color. commitShape folds the drawn pixels into the accumulator with the alpha
 * from setColor. drawBufferOnto then blends the accumulator over a target image, and render draws
 * straight onto the given Graphics.
 */
package app.map;

import com.nokia.map.MapLayer;
import com.nokia.map.MapViewport;
import com.nokia.map.ScreenPoint;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shapes are drawn in one color over a contrasting background. commitShape turns the non-background
 * pixels into ARGB and accumulates them into pixels. drawBufferOnto blends that array onto a
 * target.
 */
public final class SoftwareBuffer extends MapEngine {
    private Image buffer;
    private int backgroundColor;
    private int[] pixels;
    /**
     * Top byte of the last setColor argument, applied to every drawn pixel in commitShape.
     */
    private int alphaBits = 0;
    private Graphics graphics;

    public final void setSize(int width, int height) {
        this.buffer = Image.createImage(width, height);
        this.graphics = this.buffer.getGraphics();
        this.pixels = new int[width * height];
    }

    public final void setTileInfo(int x, int y, int zoom) {
        super.setTileInfo(x, y, zoom);

        // Clears the shapes of the previous tile; setSize must have run first.
        for(int index = 0; index < this.pixels.length; ++index) {
            this.pixels[index] = 0;
        }

    }

    public final void setColor(int color) {
        this.alphaBits = color & -16777216;
        color &= 16777215;
        // the buffer is cleared to a color that differs from the drawing color, kept as 24-bit RGB
        // since commitShape compares it with the RGB of each pixel
        this.backgroundColor = this.graphics.getDisplayColor(~color) & 16777215;
        // Example: for 0x80FF0000, alphaBits is 0x80000000 and the background is 0x00FFFF on a
        // display that shows that color exactly.
        this.graphics.setColor(this.backgroundColor);
        this.graphics.fillRect(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
        this.graphics.setColor(color);
    }

    public final void commitShape() {
        int[] drawn = new int[this.pixels.length];
        this.buffer.getRGB(drawn, 0, this.buffer.getWidth(), 0, 0, this.buffer.getWidth(), this.buffer.getHeight());

        for(int index = 0; index < drawn.length; ++index) {
            int rgb;
            // Example: with alphaBits 0x80000000, a drawn red pixel becomes 0x80FF0000, while
            // background pixels become 0 and blendPixels leaves the accumulator unchanged there.
            if ((rgb = drawn[index] & 16777215) == this.backgroundColor) {
                drawn[index] = 0;
            } else {
                drawn[index] = this.alphaBits | rgb;
            }
        }

        RenderFacade.getInstance();
        // The buffer is not cleared here, so calling commitShape again without setColor blends
        // the same shapes a second time.
        RenderFacade.blendPixels(this.pixels, drawn);
    }

    public final void fillPolygon(Rect clip, int x1, int y1, int x2, int y2, int x3, int y3) {
        PathClipper triangle;
        (triangle = new PathClipper()).addPoint(new PixelPoint(x1, y1));
        triangle.addPoint(new PixelPoint(x2, y2));
        triangle.addPoint(new PixelPoint(x3, y3));
        PathClipper clipped = triangle.clipTo(clip);
        // Clipped vertices become ScreenPoints through copyScaledTo with TiledViewport.maxZoom,
        // and the triangles are filled from those.
        int zoom = TiledViewport.maxZoom;
        Vector vertices = new Vector();
        clipped.copyScaledTo(vertices, zoom);

        // ear clipping: fill one triangle at a time and drop its middle vertex
        int misses = 0;
        int size = vertices.size();
        int current = 0;

        // Stops when fewer than three vertices remain, after size misses in a row, or once current
        // passes the last index, since current is never wrapped to zero.
        while(size > 2 && misses < size && current < size) {
            int next = (current + 1) % size;
            int previous;
            // Only current 0 yields -1 here; with five vertices its previous is index 4.
            if ((previous = (current - 1) % size) < 0) {
                previous = size - 1;
            }

            int currentX = ((ScreenPoint)vertices.elementAt(current)).getX();
            int currentY = ((ScreenPoint)vertices.elementAt(current)).getY();
            int nextX = ((ScreenPoint)vertices.elementAt(next)).getX();
            int nextY = ((ScreenPoint)vertices.elementAt(next)).getY();
            int previousX = ((ScreenPoint)vertices.elementAt(previous)).getX();
            int previousY = ((ScreenPoint)vertices.elementAt(previous)).getY();
            // A zero cross product means the three vertices are collinear, so no triangle is
            // filled there. Example: (0,0), (1,1), (2,2).
            if ((nextX - currentX) * (previousY - currentY) - (nextY - currentY) * (previousX - currentX) == 0) {
                ++current;
                ++misses;
                continue;
            }

            int other = 0;

            while(true) {
                if (other < size) {
                    // The three corners of the candidate ear are not tested against it.
                    if (other == current || other == next || other == previous) {
                        ++other;
                        continue;
                    }

                    ScreenPoint cornerA = (ScreenPoint)vertices.elementAt(previous);
                    ScreenPoint cornerB = (ScreenPoint)vertices.elementAt(current);
                    ScreenPoint cornerC = (ScreenPoint)vertices.elementAt(current);
                    ScreenPoint candidate = (ScreenPoint)vertices.elementAt(other);
                    boolean inside;
                    if (candidate.getX() >= Math.min(cornerA.getX(), Math.min(cornerB.getX(), cornerC.getX()))
                            && candidate.getX() <= Math.max(cornerA.getX(), Math.max(cornerB.getX(), cornerC.getX()))
                            && candidate.getY() >= Math.min(cornerA.getY(), Math.min(cornerB.getY(), cornerC.getY()))
                            && candidate.getY() <= Math.max(cornerA.getY(), Math.max(cornerB.getY(), cornerC.getY()))) {
                        int edgeBCX = cornerC.getX() - cornerB.getX();
                        int edgeBCY = cornerC.getY() - cornerB.getY();
                        int edgeCAX = cornerA.getX() - cornerC.getX();
                        int edgeCAY = cornerA.getY() - cornerC.getY();
                        int edgeABX = cornerB.getX() - cornerA.getX();
                        int edgeABY = cornerB.getY() - cornerA.getY();
                        int fromAX = candidate.getX() - cornerA.getX();
                        int fromAY = candidate.getY() - cornerA.getY();
                        int fromBX = candidate.getX() - cornerB.getX();
                        int fromBY = candidate.getY() - cornerB.getY();
                        int fromCX = candidate.getX() - cornerC.getX();
                        int fromCY = candidate.getY() - cornerC.getY();
                        int crossB = edgeBCX * fromBY - edgeBCY * fromBX;
                        int crossA = edgeABX * fromAY - edgeABY * fromAX;
                        int crossC = edgeCAX * fromCY - edgeCAY * fromCX;
                        // Strict signs on all three cross products mean a vertex lying on an edge
                        // counts as outside; the bounding box check before it only saves the
                        // arithmetic.
                        inside = crossB > 0 && crossA > 0 && crossC > 0 || crossB < 0 && crossA < 0 && crossC < 0;
                    } else {
                        inside = false;
                    }

                    if (!inside) {
                        ++other;
                        continue;
                    }
                }

                // No other vertex blocked the ear, so fill it and drop current, which leaves
                // current on the old next vertex and resets the miss count.
                if (other == size) {
                    this.graphics.fillTriangle(currentX, currentY, nextX, nextY, previousX, previousY);
                    vertices.removeElementAt(current);
                    --size;
                    misses = 0;
                    break;
                }

                // A blocked ear moves on to the next vertex and counts as a miss.
                ++misses;
                ++current;
                break;
            }
        }
    }

    public final Image decodeImage(byte[] data, int length) {
        return Image.createImage(data, 0, length);
    }

    /**
     * A zeroed array with alpha processing gives a fully transparent image.
     */
    public final Image createBlankImage(int width, int height) {
        int[] blank = new int[width * height];
        return Image.createRGBImage(blank, width, height, true);
    }

    /**
     * Returns a new image rather than drawing into base, with both treated as squares of base's
     * height.
     */
    public final Image composite(Image base, Image top) {
        RenderFacade.getInstance();
        return RenderFacade.overlay(base, top);
    }

    /**
     * Returns a new image and leaves target untouched; target is read as a square of its height,
     * so pixels must hold at least that side squared.
     */
    public final Image drawBufferOnto(Image target) {
        RenderFacade.getInstance();
        return RenderFacade.blendWithMask(target, this.pixels);
    }

    public final void fillArc(int x, int y, int width, int height) {
        this.graphics.fillArc(x, y, width, height, 0, 360);
    }

    /**
     * Unlike DirectBuffer, draws straight onto the given Graphics without a frame image.
     */
    public final void render(MapViewport viewport, MapLayer[] layers, Graphics graphics) {
        viewport.draw(graphics);

        for(int index = 0; index < layers.length; ++index) {
            layers[index].render(graphics);
        }

    }
}
