/*
 * Paints a fixed 240 by 42 px header. It draws a background that changes when selected, a
 * separator line, an optional icon at the right, a title at the left (or the subtitle when the
 * title is null or empty), a fade image just left of the icon, and an optional note below the
 * line. Each setter stores its value, and all but setNote call invalidate. setNote instead raises
 * the height to 60 px so the note row fits under the separator.
 */
package com.nokia.transit.ui.widget;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.nokia.transit.license.Fonts;
import com.nokia.transit.license.ImageCache;
import com.nokia.transit.license.TextUtil;

public final class HeaderBar extends Widget {

    private int padding = 0;

    private Image icon;

    /**
     * Color of the note text drawn below the separator.
     */
    private int accentColor = 0x00aeef;

    /**
     * Background fill used while the widget is selected; otherwise color 0 fills it.
     */
    private int activeColor = 0x1f1f1f;

    private String title;

    private String subtitle;

    private int textColor = 0xacacac;

    private int lineColor = 0x808080;

    private String note = null;

    private Font titleFont = Fonts.mediumFont;

    private Font noteFont = Fonts.smallFont;

    private final Image fadeNormalImage = ImageCache.getInstance()
            .loadImage("/fade_normal.png");

    private final Image fadePressedImage = ImageCache.getInstance()
            .loadImage("/fade_pressed.png");

    public HeaderBar() {
        setHeight(42);
        setWidth(240);
    }

    protected final void paint(Graphics g) {
        g.setColor(isSelected() ? activeColor : 0);
        int y = 0;
        g.fillRect(0, y, getWidth(), getHeight());
        // draw line
        g.setColor(lineColor);
        // The separator sits at y 33 and runs from x 5 to x 235, leaving 5 px free at each side of
        // the 240 px width.
        y += 33;
        g.drawLine(5, y, 235, y);
        // draw icon
        if (icon != null) {
            g.drawImage(icon, 208, 9, Graphics.TOP | Graphics.LEFT);
        }
        // Left edge of the icon column. The fade image ends 9 px left of it, so its x is 208 - 9 -
        // the normal fade image's width, and the pressed image uses that same x.
        final int rightVisibleX = 208;
        // draw title or subtitle
        g.setColor(textColor);
        g.setFont(titleFont);
        // A non-null, non-empty title wins. A null or empty title falls through to the subtitle,
        // and if both are absent no text is drawn.
        if (title != null && title.length() > 0) {
            // Text starts at x 10 and goes to TextUtil.truncateToWidth with a 190 px limit,
            // keeping it clear of the fade and icon area.
            g.drawString(TextUtil.truncateToWidth(title, titleFont, 190), 10, 10,
                    Graphics.LEFT | Graphics.TOP);
        } else {
            if (subtitle != null) {
                g.drawString(TextUtil.truncateToWidth(subtitle, titleFont, 190), 10, 10,
                        Graphics.LEFT | Graphics.TOP);
            }
        }
        // draw fade overlay
        g.drawImage(isSelected() ? fadePressedImage : fadeNormalImage, rightVisibleX - 9
                - fadeNormalImage.getWidth(), 7, Graphics.LEFT | Graphics.TOP);
        // draw note
        if (note != null && note.length() > 0) {
            final int leftVisibleX = 10;
            g.setColor(accentColor);
            g.setFont(noteFont);
            // The note gets a 220 px limit, wider than the title's, since no icon sits beside it
            // below the separator.
            final String noteText = TextUtil.truncateToWidth(note, noteFont, 220);
            g.drawString(noteText, leftVisibleX, 35, Graphics.LEFT | Graphics.TOP);
        }

    }

    public final void setIcon(Image icon) {
        this.icon = icon;
        invalidate();
    }

    public final void setTitle(String title) {
        this.title = title;
        invalidate();
    }

    public final void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public final void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        invalidate();
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        invalidate();
    }

    public final void setNote(String note) {
        this.note = note;
        // A height of 60 px leaves room under the separator at y 33 for the note drawn at y 35.
        setHeight(60);
    }

    public final void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
        invalidate();
    }

}
