package com.nokia.transit.ui.widget;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.nokia.maps.service.TransitService;
import com.nokia.transit.license.TextUtil;

/**
 * Label item with wrapping text.
 */
public final class WrappedLabel extends Widget {
	private int anchor = 0;
	private int backgroundColor = 0x001F1F1F;
	private int drawY = 30;
	private Font font = com.nokia.transit.license.Fonts.smallFont;
	private String text;
	private int textColor = 0x00FF0000;
	private int textX;

    /**
     * Constructor for WrappedLabel.
     * @param text the text to display in this WrappedLabel.
     */
    public WrappedLabel(String text) {
        this.text = text;
        invalidate();
        textX = 10;
        setWidth(240);
        // textX and the width must be set first, because availableWidth() reads both. For example,
        // wrapped text 40 pixels tall gives a height of 60.
        setHeight(TextUtil.measureHeight(this.text, font, availableWidth()) + 20);
    }

    private int availableWidth() {
        return getWidth() - textX;
    }

    /**
     * Paints this Widget on the specified Graphics context.
     * @param g The graphics context on which this Widget is painted.
     */
    protected final void paint(Graphics g) {
        // The pressed background shows only while selected; otherwise it is black.
        g.setColor(isSelected() ? backgroundColor : 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (text != null) {
			// Reset on every paint, since the loop below advances it. The first line sits on y 30
			// and each later line 20 below.
			drawY = 30;
            g.setFont(font);
            g.setColor(textColor);
            String[] lines = TransitService.wrapText(text, g.getFont(), availableWidth());
            int length = lines.length;
            for (int i = 0; i < length; i++) {
                g.drawString(lines[i], textX, drawY, Graphics.BOTTOM | Graphics.LEFT);
                drawY += 20;
            }
			// Afterwards drawY holds the last line's y. Three lines give 30, 50, 70, ending at 70.
			drawY -= 20;
        }
    }
}
