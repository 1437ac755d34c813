/*
 * Paints a header text wrapped to the widget width as a list item, with the height following the
 * number of wrapped lines. The constructor and setWidth run the same steps (rewrap, recompute the
 * height, invalidate), so the cached lines and the height always match the current width, and
 * paint only reads them.
 */
package com.nokia.transit.ui.widget;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.nokia.maps.service.TransitService;

/**
 * Header text item widget with wrapped text.
 */
public final class HeaderText extends ItemBase {
	
    private final Font font = com.nokia.transit.license.Fonts.mediumFont;
    private String text;
    private String[] lines;

    public HeaderText(String text, Displayable listView) {
        // The width comes from the displayable so the first wrap fits the screen; the 40 height is
        // replaced by updateHeight right after.
        setSize(listView.getWidth(), 40);
        this.text = text;
        updateLines();
        updateHeight();
        invalidate();
    }

    /*
     * @see com.nokia.transit.ui.widget.Widget#setWidth(int)
     */
    public final void setWidth(int width) {
        super.setWidth(width);
        // updateHeight reads lines, so the rewrap must come first.
        updateLines();
        updateHeight();
        invalidate();
    }

    /*
     * @see com.nokia.transit.ui.widget.Widget#paint(javax.microedition.lcdui.Graphics)
     */
    protected final void paint(Graphics g) {
        if (isSelected())
            g.setColor(0x001F1F1F);
        else
            g.setColor(0x00000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setFont(font);
        g.setColor(0x00FFFFFF);
        int offsetY = 0;
        int i = 0;
        for (int length = lines.length; i < length; i++) {
            g.drawString(lines[i], 10, offsetY + 10, Graphics.TOP | Graphics.LEFT);
            offsetY += 20;
        }

    }

    private void updateLines() {
        // Leaves a 10 px margin on each side, matching the x=10 that paint draws at.
        int maxWidth = getWidth() - 20;
        lines = TransitService.wrapText(text, font, maxWidth);
    }

    private void updateHeight() {
        // Adds 10 px padding above and below plus 20 px per line, matching paint's row step: 3
        // lines give 20 + 60 = 80.
        setHeight(20 + (lines.length * 20));
    }

    /*
     * @see com.nokia.transit.ui.widget.ItemBase#refresh()
     */
    public final void refresh() {
    }

}
