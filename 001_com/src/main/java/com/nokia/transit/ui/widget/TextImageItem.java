package com.nokia.transit.ui.widget;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.nokia.transit.license.TextUtil;

/**
 * MenuItem which shows text which
 * is aligned to the left and an image
 * to the right. The image cannot be
 * selected individually.
 */
public class TextImageItem extends Widget {
   private int textColor = 0x0000AEEF;
   private String text;
   private Font font = com.nokia.transit.license.Fonts.largeBoldFont;
   private Image icon;
   private final Image fadeImage = com.nokia.transit.license.ImageCache.getInstance().loadImage("/fade_normal.png");
   private int margin = 0;

    /**
     * Default constructor for TextImageItem.
     * Item height is set to 40 pixels, item
     * width to 240 pixels.
     */
    public TextImageItem() {
    	setHeight(40);
        setWidth(240);
    }

    /**
     * Constructor for TextImageItem.
     * @param text text to display
     *
     * @see #TextImageItem()
     */
    public TextImageItem(String text) {
        this();
        setText(text);
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (text != null) {
            g.setColor(textColor);
            g.setFont(font);
            // Truncated to 198 pixels starting at x 10, leaving the area from x 208 for the icon.
            String label = TextUtil.truncateToWidth(text, font, 198);
            g.drawString(label, 10, 10, Graphics.TOP | Graphics.LEFT);
            // The fade's right edge ends at x 208, where the icon begins.
            g.drawImage(fadeImage, 208 - fadeImage.getWidth(), 15, Graphics.TOP | Graphics.LEFT);
        }
        if (icon != null)
            g.drawImage(icon, 208, (getHeight() - icon.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Sets the text of this TextImageItem.
     * @param text the text to display in this TextImageItem
     */
    public final void setText(String text) {
        this.text = text;
        invalidate();
    }

    /**
     * Sets the icon shown to the right of this TextImageItem.
     * @param icon the icon to display
     */
    public final void setIcon(Image icon) {
        this.icon = icon;
        invalidate();
    }

    /**
     * Does nothing here. ToggleItem calls this before its own handling.
     */
    public void onTouch(int x, int y) {
    }
}
