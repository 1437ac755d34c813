/*
 * Part of the stand-in for the phone's Nokia UI gesture API (not a class of that API): it watches
 * the emulator's pointer calls on the current screen and, where that screen was registered with
 * GestureRegistrationManager, tells its listener of the gestures its zone wants, on the emulator's
 * event thread after the screen's own pointer call:
 * - a tap: pressed and released without moving more than DRAG_THRESHOLD pixels, before a long
 *   press;
 * - a long press: held still for LONG_PRESS_MILLIS (no tap follows on release);
 * - a drag: each move once the pointer has left the press point, with the distance since the last
 *   drag event;
 * - a flick: a drag released while still moving at FLICK_MIN_SPEED pixels a second or faster,
 *   with its speed and direction (radians, 0 right, pi/2 down).
 */
package com.nokia.mid.ui.gestures;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Displayable;

import com.nokia.mid.ui.EmulatorDisplay;

final class GestureRecognizer implements EmulatorDisplay.PointerObserver {

	static final int DRAG_THRESHOLD = 8;

	static final long LONG_PRESS_MILLIS = 800;

	static final int FLICK_MIN_SPEED = 200;

	/** The moves of the last FLICK_WINDOW_MILLIS before release give the flick's speed. */
	static final long FLICK_WINDOW_MILLIS = 100;

	private static final GestureRecognizer instance = new GestureRecognizer();

	private static final int SAMPLES = 16;

	private Timer timer;

	private Displayable container;

	private int press;

	private int startX;

	private int startY;

	private int lastX;

	private int lastY;

	private boolean dragging;

	private boolean longPressed;

	private final long[] sampleTimes = new long[SAMPLES];

	private final int[] sampleXs = new int[SAMPLES];

	private final int[] sampleYs = new int[SAMPLES];

	private int sampleCount;

	/** Starts watching the pointer of the current MIDlet's screens. */
	static void install() {
		if (EmulatorDisplay.get() != null) {
			EmulatorDisplay.setPointerObserver(instance);
		}
	}

	public synchronized void pointerPressed(Displayable current, int x, int y) {
		press++;
		container = null;
		if (GestureRegistrationManager.getZone(current) == null
				|| GestureRegistrationManager.getListener(current) == null) {
			return;
		}
		container = current;
		startX = lastX = x;
		startY = lastY = y;
		dragging = false;
		longPressed = false;
		sampleCount = 0;
		sample(x, y);
		if (GestureRegistrationManager.getZone(current).supports(GestureInteractiveZone.GESTURE_LONG_PRESS)) {
			final int thisPress = press;
			TimerTask task = new TimerTask() {
				public void run() {
					longPress(thisPress);
				}
			};
			if (timer == null) {
				timer = new Timer();
			}
			try {
				timer.schedule(task, LONG_PRESS_MILLIS);
			} catch (IllegalStateException e) {
				// the emulator cancelled the timers of the MIDlet that made this one
				timer = new Timer();
				timer.schedule(task, LONG_PRESS_MILLIS);
			}
		}
	}

	public synchronized void pointerDragged(Displayable current, int x, int y) {
		if (container == null) {
			return;
		}
		sample(x, y);
		if (!dragging && (Math.abs(x - startX) > DRAG_THRESHOLD || Math.abs(y - startY) > DRAG_THRESHOLD)) {
			dragging = true;
		}
		if (dragging && !longPressed && (x != lastX || y != lastY)) {
			deliver(new Event(GestureInteractiveZone.GESTURE_DRAG, startX, startY, x - lastX, y - lastY, 0, 0f));
			lastX = x;
			lastY = y;
		}
	}

	public synchronized void pointerReleased(Displayable current, int x, int y) {
		if (container == null) {
			return;
		}
		press++;
		if (!dragging) {
			if (!longPressed) {
				deliver(new Event(GestureInteractiveZone.GESTURE_TAP, startX, startY, 0, 0, 0, 0f));
			}
		} else if (!longPressed) {
			if (x != lastX || y != lastY) {
				deliver(new Event(GestureInteractiveZone.GESTURE_DRAG, startX, startY, x - lastX, y - lastY, 0, 0f));
			}
			sample(x, y);
			flick();
		}
		container = null;
	}

	private synchronized void longPress(int thisPress) {
		if (thisPress == press && container != null && !dragging) {
			longPressed = true;
			deliver(new Event(GestureInteractiveZone.GESTURE_LONG_PRESS, startX, startY, 0, 0, 0, 0f));
		}
	}

	/** Tells of a flick when the last moves were fast enough. */
	private void flick() {
		long now = sampleTimes[(sampleCount - 1) % SAMPLES];
		int first = sampleCount - 1;
		while (first > 0 && first > sampleCount - SAMPLES && now - sampleTimes[(first - 1) % SAMPLES] <= FLICK_WINDOW_MILLIS) {
			first--;
		}
		long millis = now - sampleTimes[first % SAMPLES];
		if (millis <= 0) {
			return;
		}
		int dx = sampleXs[(sampleCount - 1) % SAMPLES] - sampleXs[first % SAMPLES];
		int dy = sampleYs[(sampleCount - 1) % SAMPLES] - sampleYs[first % SAMPLES];
		int speed = (int) (Math.sqrt((double) dx * dx + (double) dy * dy) * 1000 / millis);
		if (speed >= FLICK_MIN_SPEED) {
			deliver(new Event(GestureInteractiveZone.GESTURE_FLICK, startX, startY, 0, 0, speed, (float) Math.atan2(dy, dx)));
		}
	}

	private void sample(int x, int y) {
		int i = sampleCount++ % SAMPLES;
		sampleTimes[i] = System.currentTimeMillis();
		sampleXs[i] = x;
		sampleYs[i] = y;
	}

	/** Hands the gesture to the container's listener on the event thread, if its zone wants it. */
	private void deliver(final Event event) {
		final Object target = container;
		final GestureInteractiveZone zone = GestureRegistrationManager.getZone(target);
		final GestureListener listener = GestureRegistrationManager.getListener(target);
		EmulatorDisplay display = EmulatorDisplay.get();
		if (zone == null || listener == null || display == null || !zone.supports(event.type)) {
			return;
		}
		display.callSerially(new Runnable() {
			public void run() {
				listener.gestureAction(target, zone, event);
			}
		});
	}

	private static final class Event implements GestureEvent {

		final int type;

		private final int startX;

		private final int startY;

		private final int dragDistanceX;

		private final int dragDistanceY;

		private final int flickSpeed;

		private final float flickDirection;

		Event(int type, int startX, int startY, int dragDistanceX, int dragDistanceY, int flickSpeed,
				float flickDirection) {
			this.type = type;
			this.startX = startX;
			this.startY = startY;
			this.dragDistanceX = dragDistanceX;
			this.dragDistanceY = dragDistanceY;
			this.flickSpeed = flickSpeed;
			this.flickDirection = flickDirection;
		}

		public int getType() {
			return type;
		}

		public int getStartX() {
			return startX;
		}

		public int getStartY() {
			return startY;
		}

		public int getDragDistanceX() {
			return dragDistanceX;
		}

		public int getDragDistanceY() {
			return dragDistanceY;
		}

		public int getFlickSpeed() {
			return flickSpeed;
		}

		public float getFlickDirection() {
			return flickDirection;
		}
	}
}
