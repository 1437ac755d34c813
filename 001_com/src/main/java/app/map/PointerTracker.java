package app.map;

import com.nokia.map.MapLayer;
import com.nokia.map.InputListener;

import javax.microedition.lcdui.Canvas;

/**
 * Forwards pointer presses, drags and releases to the input listeners of the map layers, front
 * layer first, until one handles the event. A handled event repaints the canvas. Pointer events
 * carry their own position and do not repeat, so unlike KeyEventHandler no timer is used.
 */
public final class PointerTracker {
    private static final int PRESS = 0;
    private static final int DRAG = 1;
    private static final int RELEASE = 2;

    private final Canvas canvas;
    private final ChildList layers;

    public PointerTracker(Canvas canvas, TaskScheduler taskTimer, ChildList layers) {
        this.canvas = canvas;
        this.layers = layers;
    }

    public final boolean onPress(int x, int y) {
        return dispatch(PRESS, x, y);
    }

    public final boolean onDrag(int x, int y) {
        return dispatch(DRAG, x, y);
    }

    public final boolean onRelease(int x, int y) {
        return dispatch(RELEASE, x, y);
    }

    private boolean dispatch(int event, int x, int y) {
        boolean result = false;
        MapLayer[] children = layers.toArray();
        for (int i = 0; i < children.length && !result; i++) {
            InputListener listener = children[i].getInputListener();
            if (listener != null) {
                if (event == PRESS) {
                    result = listener.onPointerPress(x, y);
                } else if (event == DRAG) {
                    result = listener.onPointerDrag(x, y);
                } else {
                    result = listener.onPointerRelease(x, y);
                }
            }
        }

        if (result) {
            canvas.repaint();
        }

        return result;
    }
}
