/*
 * Off-screen MapEngine built on DirectUtils images. setSize must run first, because setColor sizes
 * a blank mask from the buffer. fillPolygon and fillArc then paint into that mask and set masking.
 * commitShape tints the painted pixels with the fill color, draws them onto the buffer and
 * discards the mask. drawBufferOnto copies the buffer onto a target image, while render draws a
 * viewport and its layers through a frame image.
 */
package app.map;

import com.nokia.map.MapLayer;
import com.nokia.map.MapViewport;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shapes are first drawn in white into a mask image. On commitShape they are tinted with the fill
 * color and drawn onto the buffer.
 */
public final class DirectBuffer extends MapEngine {
    private Image buffer = null;
    /**
     * Full ARGB value from setColor, so its alpha byte carries through to the tinted pixels.
     */
    private int fillColor;
    /**
     * True once a shape has been painted into the current mask; commitShape draws nothing while it
     * is false.
     */
    private boolean masking = false;
    private Image maskImage = null;

    public final void setSize(int width, int height) {
        this.buffer = DirectUtils.createImage(width, height, 0);
        this.fillColor = 0;
    }

    public final void setColor(int color) {
        this.fillColor = color;
        this.masking = false;
        this.maskImage = DirectUtils.createImage(this.buffer.getWidth(), this.buffer.getHeight(), 0);
    }

    public final void commitShape() {
        if (this.masking) {
            Image mask = this.maskImage;
            int[] maskPixels = new int[mask.getWidth() * mask.getHeight()];
            mask.getRGB(maskPixels, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());

            // painted mask pixels take the fill color, all others become transparent
            for(int index = 0; index < maskPixels.length; ++index) {
                // Only the alpha byte decides whether a pixel was painted; the white RGB set while
                // filling is never read.
                if ((-16777216 & maskPixels[index]) != 0) {
                    maskPixels[index] = this.fillColor;
                } else {
                    maskPixels[index] = 0;
                }
            }

            // With alpha processing on, untouched pixels stay transparent and leave the buffer as
            // it was, while a fill color with alpha 0x80 gives half-transparent pixels.
            Image tinted = Image.createRGBImage(maskPixels, mask.getWidth(), mask.getHeight(), true);
            this.buffer.getGraphics().drawImage(tinted, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        // The mask is dropped here, so fillPolygon and fillArc need setColor again before the
        // next shape.
        this.masking = false;
        this.maskImage = null;
    }

    public final void fillPolygon(Rect clip, int x1, int y1, int x2, int y2, int x3, int y3) {
        this.masking = true;
        this.maskImage.getGraphics().setColor(16777215);
        PathClipper triangle;
        (triangle = new PathClipper()).addPoint(new PixelPoint(x1, y1));
        triangle.addPoint(new PixelPoint(x2, y2));
        triangle.addPoint(new PixelPoint(x3, y3));
        PathClipper clipped = triangle.clipTo(clip);
        // One extra slot holds the repeated first vertex that closes the outline.
        int[] xs = new int[clipped.points.size() + 1];
        int[] ys = new int[clipped.points.size() + 1];

        for(int index = 0; index < clipped.points.size(); ++index) {
            xs[index] = clipped.getVertex(index).getX();
            ys[index] = clipped.getVertex(index).getY();
        }

        // close the outline by repeating the first vertex
        xs[xs.length - 1] = xs[0];
        ys[ys.length - 1] = ys[0];
        DirectUtils.getDirectGraphics(this.maskImage.getGraphics()).fillPolygon(xs, 0, ys, 0, xs.length, -1);
    }

    /**
     * Draws onto base itself and returns it, so base must be a mutable image.
     */
    public final Image composite(Image base, Image top) {
        base.getGraphics().drawImage(top, 0, 0, Graphics.TOP | Graphics.LEFT);
        return base;
    }

    public final Image decodeImage(byte[] data, int length) {
        return DirectUtils.createImage(data, 0, length);
    }

    public final Image createBlankImage(int width, int height) {
        return DirectUtils.createImage(width, height, 0);
    }

    public final Image drawBufferOnto(Image target) {
        target.getGraphics().drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        return target;
    }

    public final void fillArc(int x, int y, int width, int height) {
        this.masking = true;
        this.maskImage.getGraphics().setColor(16777215);
        this.maskImage.getGraphics().fillArc(x, y, width, height, 0, 360);
    }

    /**
     * The blank frame comes from the RenderFacade singleton's engine, which need not be this
     * object.
     */
    public final void render(MapViewport viewport, MapLayer[] layers, Graphics graphics) {
        RenderFacade facade;
        // Layers are drawn over the viewport into a fresh image, which is then copied out.
        Image frame = (facade = RenderFacade.getInstance()).createBlankImage(viewport.getWidth(), viewport.getHeight());
        viewport.draw(frame.getGraphics());

        for(int index = 0; index < layers.length; ++index) {
            layers[index].render(frame.getGraphics());
        }

        graphics.drawImage(frame, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
}
