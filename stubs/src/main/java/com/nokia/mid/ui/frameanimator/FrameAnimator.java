/*
 * Stand-in for the phone's Nokia UI frame animator API (com.nokia.mid.ui.frameanimator.FrameAnimator),
 * which no registry serves: only the members the app calls. A kinetic scroll moves the animator's
 * position from the given speed (pixels a second) in the given direction, slowing down by the
 * friction, and tells the listener of each frame on a timer (maxFps frames a second, 30 when 0
 * is given) until the speed reaches 0, which is its last frame; stop ends it at once. Inside the
 * emulator the frames are told on its event thread.
 */
package com.nokia.mid.ui.frameanimator;

import java.util.Timer;
import java.util.TimerTask;

import com.nokia.mid.ui.EmulatorDisplay;

public class FrameAnimator {

	public static final int FRAME_ANIMATOR_VERTICAL = 0;

	public static final int FRAME_ANIMATOR_HORIZONTAL = 1;

	public static final int FRAME_ANIMATOR_FREE_ANGLE = 2;

	public static final int FRAME_ANIMATOR_FRICTION_LOW = 0;

	public static final int FRAME_ANIMATOR_FRICTION_MEDIUM = 1;

	public static final int FRAME_ANIMATOR_FRICTION_HIGH = 2;

	/** Slowing down in pixels a second per second, for the friction values LOW, MEDIUM and HIGH. */
	private static final double[] DECELERATION = { 500, 1500, 3000 };

	private static final int DEFAULT_FPS = 30;

	private FrameAnimatorListener listener;

	private int frameMillis;

	private int x;

	private int y;

	private Timer timer;

	/** Counts the animations started and stopped, so that a stale frame is dropped. */
	private int generation;

	public FrameAnimator() {
	}

	public synchronized boolean register(int x, int y, short maxFps, short maxPps, FrameAnimatorListener listener) {
		if (listener == null) {
			throw new NullPointerException();
		}
		if (this.listener != null) {
			throw new IllegalStateException("already registered");
		}
		this.listener = listener;
		this.x = x;
		this.y = y;
		this.frameMillis = 1000 / (maxFps > 0 ? maxFps : DEFAULT_FPS);
		return true;
	}

	public synchronized void unregister() {
		if (listener == null) {
			throw new IllegalStateException("not registered");
		}
		stop();
		listener = null;
	}

	public synchronized boolean isRegistered() {
		return listener != null;
	}

	public synchronized void kineticScroll(int speed, int direction, int friction, float angle) {
		if (listener == null) {
			throw new IllegalStateException("not registered");
		}
		if (direction < FRAME_ANIMATOR_VERTICAL || direction > FRAME_ANIMATOR_FREE_ANGLE
				|| friction < FRAME_ANIMATOR_FRICTION_LOW || friction > FRAME_ANIMATOR_FRICTION_HIGH) {
			throw new IllegalArgumentException();
		}
		stop();
		double cos = direction == FRAME_ANIMATOR_VERTICAL ? 0 : Math.cos(angle);
		double sin = direction == FRAME_ANIMATOR_HORIZONTAL ? 0 : Math.sin(angle);
		final Scroll scroll = new Scroll(++generation, Math.abs(speed), cos, sin, DECELERATION[friction]);
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				scroll.step();
			}
		}, frameMillis, frameMillis);
	}

	public synchronized void stop() {
		if (listener == null) {
			throw new IllegalStateException("not registered");
		}
		generation++;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/** One kinetic scroll: its speed falls by the deceleration until it reaches 0. */
	private final class Scroll {

		private final int id;

		private final double cos;

		private final double sin;

		private final double deceleration;

		private double speed;

		private double fx;

		private double fy;

		private long last = System.currentTimeMillis();

		Scroll(int id, double speed, double cos, double sin, double deceleration) {
			this.id = id;
			this.speed = speed;
			this.cos = cos;
			this.sin = sin;
			this.deceleration = deceleration;
		}

		void step() {
			final FrameAnimatorListener target;
			final int newX;
			final int newY;
			final int dx;
			final int dy;
			final boolean lastFrame;
			synchronized (FrameAnimator.this) {
				if (id != generation || listener == null) {
					return;
				}
				long now = System.currentTimeMillis();
				double seconds = Math.max(1, now - last) / 1000.0;
				last = now;
				double next = Math.max(0, speed - deceleration * seconds);
				double distance = (speed + next) / 2 * seconds;
				speed = next;
				fx += distance * cos;
				fy += distance * sin;
				dx = (int) Math.round(fx);
				dy = (int) Math.round(fy);
				fx -= dx;
				fy -= dy;
				x += dx;
				y += dy;
				newX = x;
				newY = y;
				lastFrame = speed == 0;
				if (lastFrame) {
					generation++;
					timer.cancel();
					timer = null;
				}
				target = listener;
			}
			Runnable frame = new Runnable() {
				public void run() {
					if (!lastFrame && id != generation) {
						return;
					}
					target.animate(FrameAnimator.this, newX, newY, (short) Math.round(Math.sqrt(dx * dx + dy * dy)),
							(short) dx, (short) dy, lastFrame);
				}
			};
			EmulatorDisplay display = EmulatorDisplay.get();
			if (display != null) {
				display.callSerially(frame);
			} else {
				frame.run();
			}
		}
	}
}
