/*
 * Shows a block of text wrapped to 220 px inside a 240 px wide widget, with a height that fits its
 * lines. setText wraps the text into lines, and updateLayout derives the height from their count.
 * Changing the font goes back through setText so the text is wrapped again. paint draws each line
 * in the chosen alignment, one font height apart.
 */
package com.nokia.transit.ui.widget;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.nokia.maps.service.TransitService;
import com.nokia.transit.license.Fonts;
import com.nokia.transit.util.Styles;

public final class MessageView extends Widget {

    private int offset = 0;

    private int textColor = 0xffffff;

    private Font font = Fonts.smallFont;

    private String[] lines;

    private String text;

    // 0: left, 1: right, 2: centered
    private int alignment = 0;

    public MessageView(String text) {
        setText(text);
        updateLayout();
    }

    private void updateLayout() {
        // Adds 5 px of padding above and below the lines. For example, 3 lines of a 14 px font
        // give 5 + 42 + 5 = 52 px.
        int height = 5 + lines.length * font.getHeight() + 5;
        setHeight(height);
        setWidth(240);
    }

    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setFont(font);
        g.setColor(textColor);
        // draw text lines
        int marginX = 10;
        int y = 0;
        y += 5;
        int centerX = 120;
        final int length = lines.length;
        for (int i = 0; i < length; i++) {
            // Alignment 0 draws at x 10, 1 right-aligns at width minus 10, and 2 centers at x 120,
            // half of 240. Any other value draws nothing.
            switch (alignment) {
                case 0:
                    g.drawString(lines[i], marginX, y, Graphics.LEFT | Graphics.TOP);
                    y += font.getHeight();
                    break;
                case 1:
                    g.drawString(lines[i], getWidth() - marginX, y, Graphics.RIGHT | Graphics.TOP);
                    y += font.getHeight();
                    break;
                case 2:
                    g.drawString(lines[i], centerX, y, Graphics.HCENTER | Graphics.TOP);
                    y += font.getHeight();
                    break;
                default:
                    break;
            }
        }
    }

    public final void setFont(Font font) {
        this.font = font;
        // A new font changes how many lines fit in 220 px, so the text is wrapped again and the
        // height recomputed.
        if (text != null) {
            // re-layout
            setText(text);
        }
    }

    public final void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    private void setText(String text) {
        this.text = text;
        lines = TransitService.wrapText(text, font, 220);
        updateLayout();
        invalidate();
    }

    public final void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /**
     * Styles.CAPTION shows the text in the small bold font.
     */
    public final void setStyle(int style) {
        // Any style other than Styles.CAPTION leaves the font unchanged.
        if (style == Styles.CAPTION) {
            setFont(Fonts.smallBoldFont);
        }
    }
}
