/*
 * Leaves a 240 px wide vertical gap filled with color 0. The gap starts 10 px high, and setSpacing
 * replaces that height.
 */
package com.nokia.transit.ui.widget;

import javax.microedition.lcdui.Graphics;

public final class SpacerView extends Widget {

    private int spacing = 0;

    private String caption = null;

    public SpacerView() {
        setHeight(10);
        setWidth(240);
    }

    /**
     * The gap becomes the given number of pixels high.
     */
    public final void setSpacing(int spacing) {
        this.spacing = spacing;
        setHeight(spacing);
    }

    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}
