/*
 * Stand-in for MicroEmulator's org.microemu.app.util.MIDletTimer (microemu-javase 2.0.4): the
 * java.util.Timer that MicroEmulator's MIDlet class loader puts in the MIDlet's classes, run on a
 * MIDlet thread and ended with the MIDlet. MicroEmulator's own works out how long to wait before
 * it runs a task, and then waits that long after it: a task that the running task schedules on
 * the same timer (as the map's key repeat schedules itself every 100 ms) is not run until some
 * other task is scheduled, whereas a phone's Timer runs it on time. This timer is the same, except
 * that it looks at its tasks again after each run. Its class must come before microemu-javase's
 * on the class path (the stubs JAR first).
 */
package org.microemu.app.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.log.Logger;

public class MIDletTimer extends Timer implements Runnable {

	/** The timers of each MIDlet, so that they end with it. */
	private static final Map midlets = new WeakHashMap();

	private final String name;

	private MIDletContext midletContext;

	/** The scheduled tasks (MIDletTimerTask.cancel removes one from here). */
	List tasks = new ArrayList();

	private boolean cancelled;

	public MIDletTimer() {
		StackTraceElement[] caller = new Throwable().getStackTrace();
		name = caller[1].getClassName() + "." + caller[1].getMethodName();
		new MIDletThread(this).start();
	}

	public void schedule(TimerTask task, Date time) {
		add(task, time.getTime(), -1);
	}

	public void schedule(TimerTask task, Date firstTime, long period) {
		add(task, firstTime.getTime(), period);
	}

	public void schedule(TimerTask task, long delay) {
		add(task, System.currentTimeMillis() + delay, -1);
	}

	public void schedule(TimerTask task, long delay, long period) {
		add(task, System.currentTimeMillis() + delay, period);
	}

	public void scheduleAtFixedRate(TimerTask task, Date firstTime, long period) {
		add(task, firstTime.getTime(), period);
	}

	public void scheduleAtFixedRate(TimerTask task, long delay, long period) {
		add(task, System.currentTimeMillis() + delay, period);
	}

	public void cancel() {
		unregister(this);
		terminate();
	}

	public void run() {
		while (!cancelled) {
			MIDletTimerTask task = null;
			synchronized (tasks) {
				for (Iterator i = tasks.iterator(); i.hasNext();) {
					MIDletTimerTask candidate = (MIDletTimerTask) i.next();
					if (task == null || candidate.time < task.time) {
						task = candidate;
					}
				}
				long wait = task == null ? 0 : task.time - System.currentTimeMillis();
				if (task == null || wait > 0) {
					// A task scheduled meanwhile wakes the thread, which then looks again.
					try {
						tasks.wait(wait);
					} catch (InterruptedException e) {
					}
					continue;
				}
				tasks.remove(task);
				if (task.period > 0) {
					task.oneTimeTaskExcecuted = true;
				}
			}
			try {
				task.run();
			} catch (Throwable t) {
				Logger.debug("MIDletTimerTask throws", t);
			}
			if (task.period > 0) {
				synchronized (tasks) {
					task.time = System.currentTimeMillis() + task.period;
					tasks.add(task);
				}
			}
		}
	}

	private void terminate() {
		synchronized (tasks) {
			cancelled = true;
			tasks.notify();
		}
	}

	private void add(TimerTask task, long time, long period) {
		register(this);
		synchronized (tasks) {
			((MIDletTimerTask) task).timer = this;
			((MIDletTimerTask) task).time = time;
			((MIDletTimerTask) task).period = period;
			tasks.add(task);
			tasks.notify();
		}
	}

	private static void register(MIDletTimer timer) {
		if (timer.midletContext == null) {
			timer.midletContext = MIDletBridge.getMIDletContext();
		}
		if (timer.midletContext == null) {
			Logger.error("Creating Timer with no MIDlet context", new Throwable());
			return;
		}
		synchronized (midlets) {
			Map timers = (Map) midlets.get(timer.midletContext);
			if (timers == null) {
				timers = new HashMap();
				midlets.put(timer.midletContext, timers);
			}
			timers.put(timer, timer.midletContext);
		}
	}

	private static void unregister(MIDletTimer timer) {
		synchronized (midlets) {
			Map timers = timer.midletContext == null ? null : (Map) midlets.get(timer.midletContext);
			if (timers != null) {
				timers.remove(timer);
			}
		}
	}

	/** Ends the timers of a MIDlet that is destroyed. */
	public static void contextDestroyed(MIDletContext midletContext) {
		Map timers;
		synchronized (midlets) {
			timers = midletContext == null ? null : (Map) midlets.remove(midletContext);
		}
		if (timers != null) {
			for (Iterator i = timers.keySet().iterator(); i.hasNext();) {
				MIDletTimer timer = (MIDletTimer) i.next();
				Logger.warn("MIDlet timer created from [" + timer.name + "] still running");
				timer.terminate();
			}
		}
	}
}
