/*
 * Lazily created singleton that picks a MapEngine when built and forwards composing, rendering,
 * decoding and blank-image creation to it. Because probeDirectSupport always returns false, that
 * engine is always a SoftwareBuffer. The static helpers work on ARGB pixel arrays: shrinkToCenter
 * and enlargeCenter halve or double an image about its centre, and blendAlphaPixels and
 * blendPixels mix pixels by the top pixel's alpha. getScratchImage caches one filled square image.
 */
package app.map;

import com.nokia.map.MapLayer;
import com.nokia.map.MapViewport;
import com.nokia.maps.service.TransitService;
import com.nokia.maps.service.Utils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RenderFacade {
    private static RenderFacade instance;
    /**
     * Shared across calls and replaced only when a different size is requested.
     */
    private static Image scratchImage = null;
    private final MapEngine delegate;

    public final Image compose(Image base, Image top) {
        return this.delegate.composite(base, top);
    }

    public final void render(MapViewport viewport, MapLayer[] layers, Graphics graphics) {
        this.delegate.render(viewport, layers, graphics);
    }

    public final Image decodeImage(byte[] data, int length) {
        return this.delegate.decodeImage(data, length);
    }

    public final Image createBlankImage(int width, int height) {
        return this.delegate.createBlankImage(width, height);
    }

    private RenderFacade() {
        if (probeDirectSupport()) {
            this.delegate = new DirectBuffer();
        } else {
            this.delegate = new SoftwareBuffer();
        }
    }

    /**
     * Builds a new engine on every call, separate from the singleton's delegate.
     */
    public static MapEngine createDelegate() {
        if (probeDirectSupport()) {
            return new DirectBuffer();
        } else {
            return new SoftwareBuffer();
        }
    }

    public static RenderFacade getInstance() {
        if (instance == null) {
            instance = new RenderFacade();
        }

        return instance;
    }

    /**
     * Sixteen bytes per pixel, so a 240 by 320 image gives 1,228,800.
     */
    public static long estimateBytes(int width, int height) {
        return 16L * height * width;
    }

    public static Image shrinkToCenter(Image image) {
        if (image == null) {
            return null;
        } else {
            int width = image.getWidth();
            int height = image.getHeight();
            int[] source = new int[width * height];
            int[] target = new int[width * height];
            Image background;
            // Every pixel outside the copied block keeps this fill color.
            Graphics graphics = (background = Image.createImage(width, height)).getGraphics();
            graphics.setColor(11579568);
            graphics.fillRect(0, 0, width, height);
            background.getRGB(target, 0, width, 0, 0, width, height);
            image.getRGB(source, 0, width, 0, 0, width, height);
            // Margins are a quarter on each side, with bottom and right excluded. Example: width 8
            // gives left 2 and right 5, so target columns 2 to 4 take source columns 0, 2 and 4.
            int top = height / 4;
            int bottom = height - top - 1;
            int left = width / 4;
            int right = width - left - 1;
            int sourceRow = 0;

            // every second source pixel goes into the centre, giving a half-size copy
            for(int y = top; y < bottom; ++y) {
                int sourceColumn = 0;

                for(int x = left; x < right; ++x) {
                    target[width * y + x] = source[width * sourceRow + sourceColumn];
                    sourceColumn += 2;
                }

                sourceRow += 2;
            }

            return Image.createRGBImage(target, width, height, false);
        }
    }

    public static Image enlargeCenter(Image image) {
        if (image == null) {
            return null;
        } else {
            int width = image.getWidth();
            int height = image.getHeight();
            int[] source = new int[width * height];
            int[] target = new int[width * height];
            image.getRGB(source, 0, width, 0, 0, width, height);

            // stretches the centre quarter of the source over the whole image
            for(int y = 0; y < height; ++y) {
                // Each target pixel reads the source at a quarter offset plus half its own
                // position; for width 8, target columns 0 to 7 read source columns 2, 2, 3, 3, 4,
                // 4, 5, 5.
                int sourceRow = height / 4 + y / 2;

                for(int x = 0; x < width; ++x) {
                    target[width * y + x] = source[width * sourceRow + (width / 4 + x / 2)];
                }
            }

            return Image.createRGBImage(target, width, height, false);
        }
    }

    /**
     * Treats the image as a square whose side is its height; overlayPixels needs at least that
     * side squared entries, and the result is opaque.
     */
    public static Image blendWithMask(Image image, int[] overlayPixels) {
        int size = image.getHeight();
        int[] basePixels = new int[size * size];
        image.getRGB(basePixels, 0, size, 0, 0, size, size);
        blendAlphaPixels(basePixels, overlayPixels);
        return Image.createRGBImage(basePixels, size, size, false);
    }

    /**
     * Same square rule, with both images read at the base's height.
     */
    public static Image overlay(Image base, Image top) {
        int size = base.getHeight();
        int[] topPixels = new int[size * size];
        int[] basePixels = new int[size * size];
        top.getRGB(topPixels, 0, size, 0, 0, size, size);
        base.getRGB(basePixels, 0, size, 0, 0, size, size);
        blendAlphaPixels(basePixels, topPixels);
        return Image.createRGBImage(basePixels, size, size, false);
    }

    // blends the top pixels over the base pixels by the top alpha; the result is opaque RGB
    private static void blendAlphaPixels(int[] base, int[] top) {
        for(int index = 0; index < base.length; ++index) {
            int alpha;
            if ((alpha = top[index] >>> 24) != 0) {
                if (alpha == 255) {
                    base[index] = top[index];
                } else {
                    int topRed = top[index] >> 16 & 255;
                    int topGreen = top[index] >> 8 & 255;
                    int topBlue = top[index] & 255;
                    int baseRed = base[index] >> 16 & 255;
                    int baseGreen = base[index] >> 8 & 255;
                    int baseBlue = base[index] & 255;
                    // Fixed-point mix scaled by alpha over 256 per channel, with the alpha byte
                    // left zero. Example: alpha 128, top green 255 over base green 0 gives 32640,
                    // masked to 0x7F00, so green becomes 127.
                    base[index] = (alpha * (topBlue - baseBlue) >> 8) + baseBlue & 255 | alpha * (topGreen - baseGreen) + (baseGreen << 8) & 65280
                            | (alpha * (topRed - baseRed) << 8) + (baseRed << 16) & 16711680;
                }
            }
        }

    }

    // blends the top pixels over the base pixels by the top alpha, keeping an alpha channel
    public static void blendPixels(int[] base, int[] top) {
        for(int index = 0; index < base.length; ++index) {
            int basePixel = base[index];
            int topPixel = top[index];
            int result;
            int alpha;
            // Alpha 0 keeps the base pixel, and 255 replaces it whole, alpha included.
            if ((alpha = topPixel >>> 24) == 0) {
                result = basePixel;
            } else if (alpha == 255) {
                result = topPixel;
            } else {
                int topRed = topPixel >> 16 & 255;
                int topGreen = topPixel >> 8 & 255;
                int topBlue = topPixel & 255;
                int baseAlpha = basePixel >>> 24;
                int baseRed = basePixel >> 16 & 255;
                int baseGreen = basePixel >> 8 & 255;
                int baseBlue = basePixel & 255;
                // The alpha byte grows from the base alpha toward 255 by the top alpha. Example:
                // top 0x80FF0000 over a zero pixel gives red 127 and alpha 127.
                result = (alpha * (topBlue - baseBlue) >> 8) + baseBlue & 255 | alpha * (topGreen - baseGreen) + (baseGreen << 8) & 65280
                        | (alpha * (topRed - baseRed) << 8) + (baseRed << 16) & 16711680
                        | (alpha * (255 - baseAlpha) << 16) + (baseAlpha << 24) & -16777216;
            }

            base[index] = result;
        }

    }

    /**
     * Returns the same mutable image for repeated calls with one size, so drawing into it affects
     * later callers.
     */
    public static Image getScratchImage(int size) {
        if (scratchImage == null || scratchImage.getHeight() != size || scratchImage.getWidth() != size) {
            Image image;
            Graphics graphics = (image = Image.createImage(size, size)).getGraphics();
            scratchImage = image;
            graphics.setColor(11579568);
            graphics.fillRect(0, 0, size, size);
        }

        return scratchImage;
    }

    private static boolean probeDirectSupport() {
        // The checks only decide whether TransitService.getInstance runs; the result does not
        // depend on them.
        if (!"SunMicrosystems_wtk".equals(System.getProperty("microedition.platform")) && !Utils.hasFreeMemoryInfo() && null != TransitService.loadClass("com.nokia.mid.ui.DirectUtils")) {
            TransitService.getInstance();
        }

        // the DirectUtils based buffer is never selected
        return false;
    }
}
