/*
 * Keeps one FrameAnimator per instance and drives it through a single registration. startAnimation
 * replaces any earlier registration with a new one at the given point and listener, and
 * scrollKinetically and stopAnimation then act on it. All three methods are synchronized on the
 * instance, and each logs an IllegalStateException as a warning instead of throwing it.
 */
package com.nokia.transit.core;

import com.nokia.mid.ui.frameanimator.FrameAnimator;
import com.nokia.mid.ui.frameanimator.FrameAnimatorListener;
import com.nokia.transit.logging.AsyncLogger;

/**
 * Instance to control graphics animator.
 * Current implementation allows single animation at the time.
 */
public final class AnimatorController {

    private FrameAnimator animator  = new FrameAnimator();

    public final synchronized void startAnimation(int x, int y, FrameAnimatorListener listener) {
        // Unregistering first lets a new call replace a running animation instead of failing on an
        // existing registration.
        try {
            // If animator is registered, unregister it
            if(animator.isRegistered()) {
                animator.unregister();
            }
        } catch(IllegalStateException ise) {
            AsyncLogger.logWarn("Animator not registered", ise);
        }

        try {
            animator.register(x, y, (short) 0, (short) 0, listener);
        } catch (IllegalStateException ise){
            // A failed registration is only logged
            AsyncLogger.logWarn("Animator already register", ise);
        }
    }

    public final synchronized void scrollKinetically(int speed, float angle) {
        try {
            // Free angle and medium friction are fixed here, so callers vary only speed and angle.
            animator.kineticScroll(speed, FrameAnimator.FRAME_ANIMATOR_FREE_ANGLE, FrameAnimator.FRAME_ANIMATOR_FRICTION_MEDIUM, angle);
        } catch(IllegalStateException ise) {
            AsyncLogger.logWarn("Scrolled not registered animator", ise);
        }
    }

    public final synchronized void stopAnimation() {
        try {
          animator.stop();
        } catch(IllegalStateException ise) {
            AsyncLogger.logWarn("Stopped not registered animator", ise);
        }
    }
}
