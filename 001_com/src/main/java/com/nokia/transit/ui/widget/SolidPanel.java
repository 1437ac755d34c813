/*
 * Widget that fills its whole rectangle with fillColor on each paint, starting as a strip 240
 * pixels wide and 1 pixel high.
 */
package com.nokia.transit.ui.widget;

import javax.microedition.lcdui.Graphics;

/**
 * Simple panel with solid color
 */
public final class SolidPanel extends Widget {

    private int fillColor = 0x0000AEEF;

    //! Constructor.

    public SolidPanel() {
        setHeight(1);
        setWidth(240);    
    }    
    
    
    /**
     * Paint.
     */
    protected final void paint(Graphics g) {
        g.setColor(fillColor);
        g.fillRect(0, 0, getWidth(), getHeight());        
    }
}
