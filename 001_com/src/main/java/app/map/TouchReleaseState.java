package app.map;

import com.nokia.map.ScreenPoint;

/**
 * Pressed and not dragged. A release near the press point is a tap; it starts the double-tap
 * clock and waits in dragState for a second tap.
 */
final class TouchReleaseState extends TouchPressState {
    TouchReleaseState(TouchBehavior behavior) {
        super(behavior);
    }

    void pointerReleased(ScreenPoint point) {
        if (TouchBehavior.isNear(point, behavior.origin)) {
            behavior.elapsedSinceLast();
            behavior.state = behavior.dragState;
        } else {
            behavior.state = behavior.idleState;
        }
    }
}
