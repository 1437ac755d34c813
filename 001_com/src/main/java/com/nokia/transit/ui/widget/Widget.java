package com.nokia.transit.ui.widget;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base class for the widgets in this package with shared layout, state and
 * cached painting logic.
 */
public abstract class Widget {

    /**
     * The offset of the widget in the parent container's coordinate system.
     */
    private int originX = 0;
    /**
     * The vertical offset inside the parent; paintCached draws the buffer at this y, always at x
     * 0.
     */
    private int y = 0;

    /**
     * The width and height of the widget.
     */
    private int width = 0;
    private int height = 0;

    /**
     * Visibility flag; buttons render their inactive state when it is false.
     */
    private boolean visible = true;

    /**
     * True if the widget is enabled.
     */
    private boolean enabled = true;

    /**
     * True if the widget is selectable.
     */
    private boolean selectable = true;

    /**
     * True if the widget is currently pressed.
     */
    private boolean pressed;

    /**
     * True if the item is marked "selected", such as a selected line of
     * text in a list.
     */
    private boolean selected;

    /**
     * True if the item has the focus.
     */
    private boolean focused;

    /**
     * True if the widget has been sized, false if not.
     */
    private boolean sized;

    /**
     * When non-null, offscreen buffers are shared through imageCache under this key plus the size;
     * when null, each widget keeps a private buffer.
     */
    private String cacheKey;
    /**
     * The offscreen buffer that contains the last paint state of the widget.
     */
    private Image buffer;

    /**
     * Determines if an offscreen redraw is necessary.
     */
    private boolean needsRedraw = false;

    /**
     * Offscreen buffers shared between widgets, keyed by cache key and size.
     */
    private static Hashtable imageCache = new Hashtable();

    /**
     *
     * @return the cacheKey
     */
    public final String getCacheKey() {
        return cacheKey;
    }

    /**
     * Sets cache key to use for image caching
     *
     * @param cacheKey the cacheKey to set
     */
    public final void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    /**
     * Returns the Y position on the canvas.
     *
     * @return the Y position
     */
    public final int getY() {
        return y;
    }

    /**
     * Sets the Y position on the canvas.
     *
     * @param y the Y position to set.
     */
    public void setY(int y) {
        this.y = y;
    }

    /**
     * The width of the widget in pixels.
     *
     * @return the widget's width
     */
    public final int getWidth() {
        return width;
    }

    /**
     * Marks the widget dirty, so the next paintCached repaints and, if the size changed, gets a
     * buffer of the new size.
     */
    public void setWidth(int width) {
        this.width = width;
        needsRedraw = true;
    }

    /**
     * Returns the height of the widget in pixels.
     *
     * @return the widget's height
     */
    public final int getHeight() {
        return height;
    }

    /**
     * Sets the height of the widget to the given value.
     *
     * @param height the new height to set in pixels
     */
    public final void setHeight(int height) {
        this.height = height;
        needsRedraw = true;
    }

    /**
     * Sets the size of the widget.
     *
     * @param width the new width of the widget
     * @param height the new height of the widget
     */
    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        needsRedraw = true;
    }

    /**
     * Returns true if the widget is visible, false otherwise.
     *
     * @return true if visible, false if not
     */
    public final boolean isVisible() {
        return visible;
    }

    /**
     * Sets the visibility of the widget.
     *
     * @param visible the visibility to set
     */
    public final void setVisible(boolean visible) {
        this.visible = visible;
        needsRedraw = true;
    }

    /**
     * This method must be implemented by specialized classes that know
     * how to draw themself.
     */
    protected abstract void paint(Graphics g);

    /**
     * Paints the widget into its offscreen buffer when a redraw is needed
     * and draws the buffer.
     *
     * @param g the Graphics object to be used for rendering the item
     */
    public final void paintCached(Graphics g) {
        // Repaints only when dirty and both sides are positive; a widget with zero width or height
        // never gets a buffer and draws nothing.
        if (needsRedraw && width > 0 && height > 0) {
            // A buffer is fetched or created only when none exists or its size no longer matches;
            // otherwise the same Image is repainted in place.
            if (buffer == null || buffer.getHeight() != height || buffer.getWidth() != width) {
                // At 50 entries the whole table is dropped rather than trimmed; buffers already
                // held by widgets stay in use.
                if (imageCache.size() >= 50) {
                    clearImageCache();
                }

                // The key is the cache key followed by width and height, e.g. "row", 240 and 80
                // give "row24080".
                StringBuffer b = new StringBuffer();
                b.append(cacheKey);
                b.append(width);
                b.append(height);
                String key = b.toString();
                // Widgets with equal key and size get the same Image, so painting one overwrites
                // the pixels the other draws.
                if (cacheKey != null && imageCache.containsKey(key)) {
                    buffer = (Image) imageCache.get(key);
                } else {
                    buffer = Image.createImage(width, height);
                    if (cacheKey != null) {
                        imageCache.put(key, buffer);
                    }
                }
            }
            // Cleared before painting, so a change made meanwhile (from another thread) marks the
            // widget dirty again; if paint throws, the widget stays dirty and is repainted next
            // time.
            needsRedraw = false;
            // Paint & cache
            try {
                paint(buffer.getGraphics());
            } catch (RuntimeException e) {
                needsRedraw = true;
                throw e;
            }
        }

        // Render cached version if it exists
        if (buffer != null) {
            g.drawImage(buffer, 0, y, Graphics.LEFT + Graphics.TOP);
        }
    }

    /**
     * Clears the cache of already loaded widget images.
     */
    public static void clearImageCache() {
        // Replaces the table instead of emptying it, so widgets keep the buffers they already
        // hold.
        imageCache = new Hashtable();
    }

    /**
     * Returns the state of the enabled flag.
     *
     * @return true if the widget is enabled, false if disabled
     */
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets the state of the widget to enabled or disabled.
     *
     * @param enabled the enabled state of the widget
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        needsRedraw = true;
    }

    /**
     * Returns the selectability of the widget.
     *
     * @return true if the widget is selectable, false otherwise
     */
    public final boolean isSelectable() {
        return selectable;
    }

    /**
     * Sets the selectability state of the widget.
     *
     * @param selectable the selectable state of the widget
     */
    public final void setSelectable(boolean selectable) {
        // Unlike the other state setters, this does not force a repaint.
        this.selectable = selectable;
    }

    /**
     * Returns the state of the selected flag.
     *
     * @return the state of the selected flag
     */
    public final boolean isSelected() {
        return selected;
    }

    /**
     * Sets the selected state of the widget.
     *
     * @param selected the selected state of the widget
     */
    public final void setSelected(boolean selected) {
        // Compares first, so setting the same value again does not force an offscreen repaint.
        if (this.selected != selected) {
            this.selected = selected;
            needsRedraw = true;
        }
    }

    /**
     * Returns the state of the pressed flag.
     *
     * @return the state of the pressed flag
     */
    public final boolean isPressed() {
        return pressed;
    }

    /**
     * Sets the pressed state of the widget.
     *
     * @param pressed the pressed state of the widget
     */
    public final void setPressed(boolean pressed) {
        if (this.pressed != pressed) {
            this.pressed = pressed;
            needsRedraw = true;
        }
    }

    /**
     * Returns the focused state of the widget.
     *
     * @return the focused state of the widget
     */
    public final boolean isFocused() {
        return focused;
    }

    /**
     * Sets the focused state of the widget.
     *
     * @param focused the focused state of the widget
     */
    public final void setFocused(boolean focused) {
        if (this.focused != focused) {
            this.focused = focused;
            needsRedraw = true;
        }
    }

    /**
     * Returns the sized flag.
     * @return true if sized, false if not
     */
    public final boolean isSized() {
        return sized;
    }

    /**
     * Marks the widget as sized; the argument is ignored.
     */
    public final void setSized(boolean value) {
        // Always sets the flag to true; there is no way to mark a widget unsized.
        sized = true;
    }

    /**
     * Forces the offscreen buffer to be repainted on the next paint.
     */
    public final void invalidate() {
        needsRedraw = true;
    }
}
