/*
 * Draws a 240 by 44 pixel button as a frame image with a centered label on top. The frame is
 * picked from the pressed and visible flags inherited from Widget. Widget.paintCached renders it
 * into an offscreen buffer only when one of those flags or the size changes.
 */
package com.nokia.transit.ui.widget;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.nokia.transit.license.Fonts;
import com.nokia.transit.license.ImageCache;

/**
 * Label button with normal, pressed and inactive frames.
 */
public final class LabelButton extends Widget {

    private int backgroundColor = 0;
    private Image normalImage;
    private Image pressedImage;
    private Image inactiveImage;
    private String label;

    public LabelButton(String label) {
        this.label = label;
        // The three frames are loaded once per button through the shared ImageCache, by resource
        // path.
        this.normalImage = ImageCache.getInstance().loadImage("/Bt_Normal.png");
        this.pressedImage = ImageCache.getInstance().loadImage("/Bt_Pressed.png");
        this.inactiveImage = ImageCache.getInstance().loadImage("/Bt_Inactive.png");
        setHeight(44);
        setWidth(240);
    }

    protected final void paint(Graphics g) {
        // Clear area
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());

        // A widget that is not visible is still drawn, in its inactive look: the inactive frame
        // and a grey label. The pressed flag is only checked when the widget is visible.
        if (isVisible()) {
            // Render frame
            if (isPressed()) {
                drawFrame(g, pressedImage);
                drawLabel(g);
            } else {
                drawFrame(g, normalImage);
                drawLabel(g);
            }
        } else {
            drawFrame(g, inactiveImage);
            g.setFont(Fonts.mediumFont);
            g.setColor(0x969696);
            g.drawString(label, getWidth() / 2, 11, Graphics.HCENTER + Graphics.TOP);
        }
    }

    /**
     * Frames are anchored at the top-left corner, so each frame image is expected to fill the 240
     * by 44 area.
     */
    private static void drawFrame(Graphics g, Image image) {
        g.drawImage(image, 0, 0, Graphics.LEFT + Graphics.TOP);
    }

    private void drawLabel(Graphics g) {
        // Render label
        g.setFont(Fonts.mediumFont);
        g.setColor(0xffffff);
        // The label is centered on x 120, half of the 240 width, with its top 11 pixels down.
        g.drawString(label, getWidth() / 2, 11, Graphics.HCENTER + Graphics.TOP);
    }
}
