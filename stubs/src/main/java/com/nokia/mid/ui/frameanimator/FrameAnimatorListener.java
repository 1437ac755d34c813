/*
 * Stand-in for the phone's Nokia UI frame animator API
 * (com.nokia.mid.ui.frameanimator.FrameAnimatorListener), which no registry serves.
 */
package com.nokia.mid.ui.frameanimator;

public interface FrameAnimatorListener {

	/**
	 * One frame: the new position, the distance moved since the last frame (and its x and y
	 * parts), and whether this is the last frame of the animation.
	 */
	void animate(FrameAnimator animator, int x, int y, short delta, short deltaX, short deltaY,
			boolean lastFrame);
}
