package com.nokia.transit.ui.widget;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.nokia.transit.license.Fonts;
import com.nokia.transit.license.ImageCache;

/**
 * Implements the green button with a label or an icon. The button area is
 * 240 pixels wide and 62 pixels tall.
 */
public final class GreenButton extends Widget {

    /**
     * The background color of the button.
     */
    private int backgroundColor = 0x2d2d2d;

    /**
     * The label displayed inside the button.
     */
    private String label;

    /**
     * The normal state image.
     */
    private Image normalImage;

    /**
     * The pressed state image.
     */
    private Image pressedImage;

    /**
     * The inactive state image.
     */
    private Image inactiveImage;

    /**
     * When set, the icon is drawn instead of the label in every state; the label constructor
     * leaves it null.
     */
    private Image iconImage;

    public GreenButton(String label) {
        this.label = label;
        // Green buttons are never selectable and count as already sized.
        setSelectable(false);
        setSized(true);

        // Load images
        loadImages();

        // Height and width
        applySize();
    }

    /**
     * iconImage must be non-null; with null, paint would fall back to drawing the null label.
     */
    public GreenButton(Image iconImage) {
        this.iconImage = iconImage;
        setSelectable(false);
        setSized(true);

        // Load images
        loadImages();

        // Height and width
        applySize();
    }

    private void loadImages() {
        normalImage = ImageCache.getInstance().loadImage("/bt_gr_normal.png");
        pressedImage = ImageCache.getInstance().loadImage("/bt_gr_pressed.png");
        inactiveImage = ImageCache.getInstance().loadImage("/bt_gr_inactive.png");
    }

    private void applySize() {
        // Matches the 240x62 area given in the class comment.
        setHeight(62);
        setWidth(240);
    }

    protected final void paint(Graphics g) {
        // Clear area
        g.setColor(backgroundColor);
        g.fillRect(0, 0, getWidth(), getHeight());

        if (isVisible()) {
            // Render frame
            if (isPressed()) {
                drawCentered(g, pressedImage);
                if (iconImage != null) {
                    drawIcon(g);
                } else {
                    drawLabel(g);
                }
            } else {
                drawCentered(g, normalImage);
                if (iconImage != null) {
                    drawIcon(g);
                } else {
                    drawLabel(g);
                }
            }
        } else {
            // The inactive frame still shows the icon unchanged; only the label turns grey.
            drawCentered(g, inactiveImage);
            if (iconImage != null) {
                drawIcon(g);
            } else {

                g.setFont(Fonts.mediumFont);
                g.setColor(0x969696);
                g.drawString(label, getWidth() / 2, 10, Graphics.HCENTER + Graphics.TOP);
            }
        }
    }

    private void drawCentered(Graphics g, Image image) {
        // Frames are centred horizontally, with their top 4 pixels down.
        g.drawImage(image, getWidth() / 2, 4, Graphics.HCENTER + Graphics.TOP);
    }

    private void drawIcon(Graphics g) {
        // The icon is centred with its top 7 pixels down, 3 below the frame.
        g.drawImage(iconImage, getWidth() / 2, 7, Graphics.HCENTER + Graphics.TOP);
    }

    private void drawLabel(Graphics g) {
        // Render label
        g.setFont(Fonts.mediumFont);
        g.setColor(0xffffff);
        // Label top is 10 pixels down in both the active and inactive states.
        g.drawString(label, getWidth() / 2, 10, Graphics.HCENTER + Graphics.TOP);
    }
}
