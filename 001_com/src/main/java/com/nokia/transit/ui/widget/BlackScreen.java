/*
 * Widget that fills its whole area with black on each paint, sized 240 by 320 by default or by the
 * width and height the caller passes.
 */
package com.nokia.transit.ui.widget;

import javax.microedition.lcdui.Graphics;

/**
 * Solid black screen.
 */
public final class BlackScreen extends Widget {

    private int flags = 0;
    
    //! Constructor.

    public BlackScreen() {
        setWidth(240);
        setHeight(320);
    }

    public BlackScreen(int width, int height) {
        setWidth(width);
        setHeight(height);
    }
    
    
    /**
     * Paint.
     */
    public final void paint(Graphics g) {
        g.setColor(0x00000000);
        g.fillRect(0, 0, getWidth(), getHeight());        
    }
}
