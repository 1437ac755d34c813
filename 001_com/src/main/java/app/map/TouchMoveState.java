package app.map;

import com.nokia.map.MapViewport;
import com.nokia.map.ScreenPoint;

/**
 * Tapped once. A second press near the first tap within DOUBLE_TAP_MILLIS zooms in one level;
 * any other press starts over as a first press.
 */
final class TouchMoveState extends TouchPressState {
    private static final long DOUBLE_TAP_MILLIS = 400;

    TouchMoveState(TouchBehavior behavior) {
        super(behavior);
    }

    void pointerDragged(ScreenPoint point) {
        long elapsed = behavior.elapsedSinceLast();
        MapViewport view = behavior.owner;
        if (elapsed >= 0 && elapsed <= DOUBLE_TAP_MILLIS && TouchBehavior.isNear(point, behavior.origin)
                && view != null && view.getZoomLevel() < view.getMaxZoom()) {
            view.zoomAt(view.getZoomLevel() + 1, point.getX(), point.getY());
            behavior.state = behavior.idleState;
        } else {
            super.pointerDragged(point);
        }
    }
}
