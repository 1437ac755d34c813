package com.nokia.transit.ui.widget;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.nokia.maps.service.TransitService;
import com.nokia.transit.core.TransitApp;

/**
 * Text block item widget.
 */
public final class TextBlock extends Widget {
    private String settingKey;
    private String[] lines;
    private Font font = com.nokia.transit.license.Fonts.smallFont;
    private boolean confirmed = false;

    /**
     * Sets the text of this TextBlock.
     * @param text text of this TextBlock
     */
    public final void setText(String text) {
        // lines stays null until this runs, so setText must precede paint. Wraps at the width
        // minus 20.
        lines = TransitService.wrapText(text, font, getWidth() - 20);
        // An 8-pixel margin above and below the lines. Three lines of a 14-pixel font give 8 + 42
        // + 8 = 58.
        int height = 8 + (lines.length * font.getHeight()) + 8;
        setHeight(height);
        invalidate();
    }

    /**
     * Sets the setting key of this TextBlock.
     * @param settingKey setting key to set
     */
    public final void setSettingKey(String settingKey) {
        this.settingKey = settingKey;
    }

    /**
     * Paints this widget on the specified Graphics context instance.
     * @param g the Graphics context instance
     */
    public final void paint(Graphics g) {
        if (isSelected())
            g.setColor(0x001F1F1F);
        else
            g.setColor(0x00000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        // The selected color wins over the confirmed color.
        if (isSelected())
            g.setColor(0x003264B3);
        else if (confirmed)
            g.setColor(0x00294677);
        else
            g.setColor(0x004989F2);
        g.setFont(font);
        int offsetY = 0;
        int i = 0;
        for (int length = lines.length; i < length; i++) {
            g.drawString(lines[i], 10, 8 + (offsetY * font.getHeight()), Graphics.TOP | Graphics.LEFT);
            offsetY += 1;
        }

    }

    /**
     * Sets the font to this TextBlock.
     * @param font font to set
     */
    public final void setFont(Font font) {
        // Does not rewrap or resize. Call it before setText so the wrapping and height use this
        // font.
        this.font = font;
    }

    /**
     * Confirms an event.
     */
    public final void confirm() {
        // Marked confirmed before the key is passed on.
        confirmed = true;
        TransitApp.openUrl(settingKey);
    }

    /**
     * Marks an event as confirmed.
     * @param state not used; the event is always marked as confirmed
     */
    public final void markConfirmed(boolean state) {
        confirmed = true;
    }

}
