package app.map;

import com.nokia.map.ScreenPoint;

/**
 * The idle state of TouchBehavior, and the base of its other touch states. A press makes its
 * point the origin that dragging pans from. Dragging itself is handled by TouchBehavior, which
 * returns to this state.
 */
class TouchState {
    final TouchBehavior behavior;

    TouchState(TouchBehavior behavior) {
        this.behavior = behavior;
    }

    /**
     * The pointer is pressed at point.
     */
    void pointerPressed(ScreenPoint point) {
        behavior.origin = point;
        behavior.state = behavior.pressState;
    }

    /**
     * The pointer is released at point.
     */
    void pointerReleased(ScreenPoint point) {
        behavior.state = behavior.idleState;
    }
}
