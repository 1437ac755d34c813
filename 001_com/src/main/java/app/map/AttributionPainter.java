package app.map;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the copyright text of the visible map in the bottom left corner of the view.
 */
public final class AttributionPainter {
    private final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Nothing is drawn while there is no text. The caller's font and colour are restored.
     */
    public final void drawAttribution(Graphics g, int viewHeight, String text) {
        if (text == null || text.length() == 0) {
            return;
        }
        Font savedFont = g.getFont();
        int savedColor = g.getColor();
        g.setFont(font);
        // White text one pixel down and right of the dark text keeps it readable on any tile.
        g.setColor(0xffffff);
        g.drawString(text, 3, viewHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
        g.setColor(0x333333);
        g.drawString(text, 2, viewHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        g.setFont(savedFont);
        g.setColor(savedColor);
    }
}
