package app.map;

import com.nokia.map.ScreenPoint;

/**
 * Pressed and not dragged. A release near the press point is a tap; it starts the double-tap
 * clock and waits in tappedState for a second tap.
 */
final class TouchPressedState extends TouchState {
    TouchPressedState(TouchBehavior behavior) {
        super(behavior);
    }

    void pointerReleased(ScreenPoint point) {
        if (TouchBehavior.isNear(point, behavior.origin)) {
            behavior.elapsedSinceLast();
            behavior.state = behavior.tappedState;
        } else {
            behavior.state = behavior.idleState;
        }
    }
}
