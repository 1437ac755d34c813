package com.nokia.transit.ui.widget;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * MenuItem which shows text which
 * is aligned to the left and an icon which is
 * can be selected by touching the screen.
 */
public final class ToggleItem extends TextImageItem {
    private boolean touchEnabled = true;
    private boolean checked = false;
    private Image pressedIcon;
    private Image normalIcon;

    /**
     * Constructor for a ToggleItem.
     */
    public ToggleItem() {
        if (normalIcon == null)
            normalIcon = com.nokia.transit.license.ImageCache.getInstance().loadImage("/ico_selector_normal.png");
        if (pressedIcon == null)
            pressedIcon = com.nokia.transit.license.ImageCache.getInstance().loadImage("/ico_selector_pressed.png");
    }

    /**
     * Paints this Widget on the specified Graphics context.
     * @param g The graphics context on which this Widget is painted.
     */
    protected final void paint(Graphics g) {
        super.paint(g);
        // The icon is right-aligned with a 10-pixel margin in the 240-pixel width and centered in
        // the 40-pixel height, drawn over the parent's paint.
        int iconX = 240 - (normalIcon.getWidth() + 10);
        int iconY = (40 - normalIcon.getHeight()) / 2;
        g.drawImage(checked ? pressedIcon : normalIcon, iconX, iconY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Returns the indication if second selection (by touching the icon) is true.
     * @return true, if touching this Widget
     */
    public final boolean isChecked() {
        return checked;
    }

    /**
     * Sets the indication if selection (by touching the icon) of this Widget is true.
     * @param state true, if selection indication of this Widget is true
     */
    public final void setChecked(boolean state) {
        checked = state;
        invalidate();
    }

    /*
     * @see com.nokia.transit.ui.widget.TextImageItem#onTouch(int, int)
     */
    public final void onTouch(int x, int y) {
        // The parent handles the touch even when touchEnabled is false.
        super.onTouch(x, y);
        if (!touchEnabled)
            return;
        // Every touch clears the state first. Only a touch right of minIconX sets it again. A
        // 20-pixel icon gives minIconX 200, a zone 10 pixels wider than the icon.
        setChecked(false);
        int minIconX = 240 - (normalIcon.getWidth() + 20);
        if (x > minIconX)
            setChecked(true);
    }

}
