package com.nokia.transit.ui.widget;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * ImagePanel is a general purpose widget whose function
 * is to display an image.
 */
public final class ImagePanel extends Widget {
   private int padding = 0;
   private Image image = null;
   private int mode = 1;

    /**
     * Constructor for ImagePanel.
     * @param image the image displayed by this panel.
     */
    public ImagePanel(Image image) {
        // A null image is rejected here, because the height below is taken from the image.
        if (image == null)
            throw new IllegalArgumentException("the image paramenter can not be null.");
        this.image = image;
        setHeight(this.image.getHeight());
        setWidth(240);
    }

    /*
     * @see com.nokia.transit.ui.widget.Widget#paint(javax.microedition.lcdui.Graphics)
     */
    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        // Modes 0 and 2 draw at the top left. Any other value, including the default 1, centers
        // the image.
        switch (mode) {
        case 0:
            g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
            break;
        case 2:
            g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
            break;
        default:
            g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
            break;
        }
    }

}
