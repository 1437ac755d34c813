package com.nokia.transit.ui.widget;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.nokia.maps.service.TransitService;
import com.nokia.transit.license.Fonts;

/**
 * Custom widget for text with title and subtitle.
 */
public final class TwoLineLabel extends Widget {

    private int backgroundColor = 0;

    /**
     * The X offset of the item text within the widget area.
     */
    private int textLeft;

    /**
     * The background color to use when drawing selected items.
     */
    private int selectedBackground = 0x1f1f1f;

    /**
     * The color of the title text.
     */
    private int titleColor = 0x00ffffff;

    /**
     * The color of the subtitle text.
     */
    private int subtitleColor = 0x00aeef;

    /**
     * The y position of the next text line while painting.
     */
    private int drawY = 30;

    private Font titleFont;

    private Font subtitleFont;

    private String title;
    private String subtitle;

    public TwoLineLabel(String title, String subtitle) {
        this.subtitleFont = Fonts.smallFont;
        this.titleFont = Fonts.smallFont;

        this.title = title;
        invalidate();

        this.subtitle = subtitle;
        invalidate();

        textLeft = 10;
        setWidth(240);

        // Both parts are wrapped at 220 pixels (240 - 20). The height follows paint: the first
        // title line ends at y 30, each further line of either part is 24 lower, and the last
        // subtitle line starts 5 below the title's last line plus 24 per line before it.
        int titleLines = TransitService.wrapText(title, titleFont, getWidth() - 20).length;
        int subtitleLines = TransitService.wrapText(subtitle, subtitleFont, getWidth() - 20).length;
        setHeight(30 + 5 + (titleLines + subtitleLines - 2) * 24 + subtitleFont.getHeight());
    }

    protected final void paint(Graphics g) {
        g.setColor(isSelected() ? selectedBackground : 0);
        g.fillRect(0, 0, getWidth(), getHeight());

        if (title != null) {
            // Title lines are bottom-anchored, so the first line ends at y 30; each further line
            // is 24 lower.
            drawY = 30;
            g.setFont(titleFont);
            g.setColor(titleColor);
            String wrapped[] = TransitService.wrapText(title, titleFont, getWidth() - 20);
            for (String line : wrapped) {
                g.drawString(line, textLeft, drawY, Graphics.BOTTOM + Graphics.LEFT);
                drawY += 24;
            }
            // Steps back so drawY holds the position of the last title line.
            drawY -= 24;
        }

        if (subtitle != null) {
            // The subtitle is top-anchored 5 pixels below that, e.g. after one title line it
            // starts at y 35.
            drawY += 5;
            g.setFont(subtitleFont);
            g.setColor(subtitleColor);
            String wrapped[] = TransitService.wrapText(subtitle, subtitleFont, getWidth() - 20);
            for (String line : wrapped) {
                g.drawString(line, textLeft, drawY, Graphics.LEFT + Graphics.TOP);
                drawY += 24;
            }
            drawY -= 24;
        }
    }
}
