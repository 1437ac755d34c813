package app.map;

import com.nokia.map.MapViewport;
import com.nokia.map.ScreenPoint;

/**
 * Tapped once. A second press near the first tap within DOUBLE_TAP_MILLIS zooms in one level;
 * any other press starts over as a first press.
 */
final class TouchTappedState extends TouchState {
    private static final long DOUBLE_TAP_MILLIS = 400;

    TouchTappedState(TouchBehavior behavior) {
        super(behavior);
    }

    void pointerPressed(ScreenPoint point) {
        long elapsed = behavior.elapsedSinceLast();
        MapViewport view = behavior.owner;
        if (elapsed >= 0 && elapsed <= DOUBLE_TAP_MILLIS && TouchBehavior.isNear(point, behavior.origin)
                && view != null && view.getZoomLevel() < view.getMaxZoom()) {
            view.zoomAt(view.getZoomLevel() + 1, point.getX(), point.getY());
            behavior.state = behavior.idleState;
        } else {
            super.pointerPressed(point);
        }
    }
}
