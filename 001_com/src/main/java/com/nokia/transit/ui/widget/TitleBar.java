package com.nokia.transit.ui.widget;

import javax.microedition.lcdui.Graphics;

import com.nokia.transit.core.TransitApp;
import com.nokia.transit.license.Fonts;

/**
 * TitleBar for top of a list view.
 */
public final class TitleBar extends Widget {
    private final int barHeight;
	private String settingKey;
	private String title;

    /**
     * Constructor for TitleBar.
     */
    public TitleBar() {
        // The bar is exactly one line of the underlined small font tall.
        barHeight = Fonts.smallUnderlinedFont.getHeight();
        setHeight(barHeight);
        setWidth(240);
    }

    /**
     * Sets the title text.
     * @param title title text to set
     */
    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets the setting key for this TitleBar.
     * @param settingKey setting key to set
     */
    public final void setSettingKey(String settingKey) {
        this.settingKey = settingKey;
    }

    /**
     * Paints this Widget on the specified Graphics context.
     * @param g The graphics context on which this Widget is painted.
     */
    public final void paint(Graphics g) {
        g.setColor(0x00000000);
        // Always fills 240 pixels wide, whatever the widget width.
        g.fillRect(0, 0, 240, barHeight);
        if (isSelected())
            g.setColor(0x0FFFFFFF);
        else
            g.setColor(TransitApp.getScreenManager().getHighlightColor());
        g.setFont(Fonts.smallUnderlinedFont);
        // setTitle must run before the first paint, because drawString rejects a null string.
        g.drawString(title, 10, 0, Graphics.TOP | Graphics.LEFT);
	}

    /**
     * Passes the setting key of this TitleBar to the application.
     */
    public final void saveSetting() {
        
        // Passes the stored key to the application as given; it may be null if never set.
        TransitApp.openUrl(settingKey);
    }

}
