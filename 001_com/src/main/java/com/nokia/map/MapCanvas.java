package com.nokia.map;

import app.map.ChildList;
import app.map.CrosshairCursor;
import app.map.DownloadIndicator;
import app.map.GestureFilter;
import app.map.MapBehavior;
import app.map.MapView;
import app.map.KeyEventHandler;
import app.map.PointerTracker;
import app.map.RenderFacade;
import app.map.RenderFactory;
import app.map.TaskScheduler;
import app.map.TouchBehavior;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * A Canvas implementation that knows how to render Map object information.
 */
public abstract class MapCanvas extends Canvas implements Repaintable {

    private Display display;

    private ChildList layers;

    private KeyEventHandler keyHandler;

    private PointerTracker pointerHandler;

    private TaskScheduler eventQueue;

    private int paintCount = 0;

    protected MapFactory factory;

    protected MapViewport mapView;

    /**
     * Order matters: the view must exist before its overlays are read into layers, and layers
     * must exist before the two handlers that receive it.
     */
    private MapCanvas(Display display, int tileSize) {
        if (this.display == null) {
            this.display = display;

            // The canvas size at construction seeds the factory. Later size changes arrive through
            // sizeChanged.
            int canvasWidth = getWidth();
            int canvasHeight = getHeight();

            factory = new RenderFactory(tileSize, canvasWidth,
                                                        canvasHeight);
            mapView = factory.createView();
            layers = ((MapView) mapView).getOverlays();
            
            boolean pointerEvents = hasPointerEvents();

            eventQueue = new TaskScheduler();
            keyHandler = new KeyEventHandler(this, eventQueue, layers);
            pointerHandler = new PointerTracker(this, eventQueue, layers);

            mapView.addLayer(new MapBehavior());
            mapView.addLayer(new CrosshairCursor());
            mapView.addLayer(new DownloadIndicator());
            
            // Touch-only layers are added only when the device reports pointer events.
            if (pointerEvents) {
                mapView.addLayer(new TouchBehavior(this));
                mapView.addLayer(new GestureFilter());
            }

            // Registered last, so this canvas receives no repaint requests until all layers and
            // handlers are in place.
            mapView.setRepaintListener(this);
        }
    }

    public MapCanvas(Display display) {
        // RenderFactory receives -1 as the tile size, so the view picks 128 or 256 itself.
        this(display, -1);
    }

    protected void paint(Graphics g) {
        // The view draws its tiles, then each overlay draws over them. paintCount grows by one per
        // paint and wraps after 2^31 calls.
        RenderFacade.getInstance().render(mapView, layers.toArray(), g);

        ++paintCount;
    }

    protected void keyPressed(int keyCode) {
        keyHandler.onPress(keyCode, getGameAction(keyCode));
    }

    protected void keyReleased(int keyCode) {
        keyHandler.onRelease(keyCode, getGameAction(keyCode));
    }

    protected void keyRepeated(int keyCode) {
        keyHandler.onRepeat(keyCode, getGameAction(keyCode));
    }

    protected void pointerDragged(int x, int y) {
        pointerHandler.onDrag(x, y);
    }

    protected void pointerPressed(int x, int y) {
        pointerHandler.onPress(x, y);
    }

    protected void pointerReleased(int x, int y) {
        pointerHandler.onRelease(x, y);
    }

    /**
     * Canvas.repaint only schedules a paint; paint runs later on the UI thread.
     */
    public final void requestRepaint() {
        repaint();
    }

    protected void sizeChanged(int w, int h) {
        // Resizes and repaints only when the size really differs, so repeated notifications with
        // the same size cost nothing.
        if (mapView.getWidth() != w || mapView.getHeight() != h) {
            ((MapView) mapView).setViewSize(w, h);
            repaint();
        }
    }
}
