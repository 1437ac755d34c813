package com.nokia.transit.ui.widget;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

import com.nokia.transit.license.ImageCache;
import com.nokia.transit.logging.AsyncLogger;

/**
 * Widget that shows an animated 40x40 sprite centred on the canvas width, advanced by a timer
 * every 125 ms.
 */
public final class SpinnerWidget extends Widget {

    /**
     * The canvas object that should be redrawn when the sprite animation
     * advances one frame.
     */
    private Canvas canvas;
    private LayerManager layers;
    private Sprite spinner;
    private int spinnerX;
    private Timer timer = null;

    public SpinnerWidget(Canvas canvas) {
        this.canvas = canvas;
    	this.layers = new LayerManager();
        
        Image image = ImageCache.getInstance().loadImage("/gauge_40x40_8x.png");
        spinner = new Sprite(image, 40, 40);
        spinner.defineReferencePixel(image.getWidth() / 2, image.getHeight() / 2);
        // Centres one frame on the canvas, e.g. (240 - 40) / 2 = 100.
        spinnerX = (canvas.getWidth() - spinner.getWidth()) / 2;
        setHeight(spinner.getHeight());
        setWidth(240);
    }

    public final void start() {
        timer = new Timer();
        try {
            // First tick after 125 ms, then every 125 ms on the timer's own thread.
            timer.schedule(new SpinnerWidgetTask(this), 125, 125);
        } catch (IllegalStateException e) {
            AsyncLogger.logWarn(e.getMessage(), e);
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so start always creates a new one.
     */
    public final void stop() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Paints the widget.
     * 
     * @param g the Graphics object for the widget.
     */
    protected final void paint(Graphics g) {
        // Background
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());

        // Spinner
        layers.append(spinner);        
        // The frame advances on every paint, not on every tick, so extra repaints speed up the
        // animation.
        spinner.nextFrame();
        layers.paint(g, spinnerX, 0);
        
    }

    /**
     * Called by the spinner timer to animate the spinner to the next frame.
     */
    static void tickFrame(SpinnerWidget widget) {
        // Without invalidate, paintCached would redraw the old buffer and the frame would not
        // change.
        widget.invalidate();
        widget.canvas.repaint();
    }    
}
