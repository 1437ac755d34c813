/*
 * Queues session-cache work as tagged tasks that one background worker thread runs in order, so
 * most write calls return without waiting for storage. Each request method appends a TaggedValue
 * whose integer tag picks the action, then notifies queueLock to wake the worker. getList,
 * loadEvents and removeOngoingSession also block on their own lock until the worker reaches their
 * marker task and sets the matching done flag, so tasks queued before them have been handled by
 * then. The worker calls back through the static accessors, which run the SessionCache base
 * methods directly.
 */
package com.nokia.sessioncache;

import java.security.SecureRandom;
import java.util.Random;
import java.util.Vector;

/**
 * @exclude Internal use only
 * @hide Internal use only
 */
final class TaskQueue extends SessionCache {
	/**
	 * Pending tasks in first-in, first-out order: callers append at the end, and popNext removes
	 * from index 0 on the worker thread.
	 */
	private Vector tasks;

	/**
	 * Created on the first getInstance call, which also starts the worker thread.
	 */
	private static TaskQueue instance = null;

	private boolean started;
	/**
	 * Each blocking request pairs a lock with a done flag. The worker sets the flag under the lock
	 * before notifyAll, and the caller checks it under the same lock, so a notify that comes
	 * before the caller's wait is not lost.
	 */
	private Object queueLock, stopLock, listLock, infoLock;
	private boolean listDone, stopDone, infoDone;

	
	private TaskQueue() {
		this.tasks = new Vector();
		this.started = false;

		this.queueLock = new Object();
		this.stopLock = new Object();
		this.listLock = new Object();
		this.infoLock = new Object();

		this.listDone = false;
		this.stopDone = false;
		this.infoDone = false;

		// The worker is started here, so every TaskQueue gets exactly one worker.
		Worker worker = new Worker(this);
		worker.start();
	}

	/**
	 * On the first call, instance is null and a queue with its worker is built; later calls return
	 * that same object.
	 */
	static TaskQueue getInstance() {
		if (instance == null)
			instance = new TaskQueue();

		return instance;
	}

	/**
	 * Does not trim inline. Tag 31 is handled after every task already queued, and then runs the
	 * base trimStorage on the worker.
	 */
	final void trimStorage() {
		this.tasks.addElement(new TaggedValue(31, null));
		synchronized (this.queueLock) {
			this.queueLock.notify();
		}
	}

	/**
	 * Returns 0 right away, because storing happens later on the worker. The name is the base64
	 * SHA-1 of the current millis followed by several SecureRandom numbers.
	 */
	final synchronized int saveSession(Session session) {
		session.setTimestamp(System.currentTimeMillis());
		String millis = new StringBuffer().append(System.currentTimeMillis()).toString();
		Random rand = new SecureRandom();
		StringBuffer seed = new StringBuffer();
		seed.append(millis);
		seed.append(rand.nextLong());
		seed.append(rand.nextInt());
		seed.append(rand.nextLong());
		seed.append(rand.nextLong());
		seed.append(rand.nextLong());
		seed.append(rand.nextLong());
		seed.append(rand.nextLong());
		session.setName(NacUtils.sha1Base64(seed.toString()));
		// The worker passes tag 1 to the base saveSession; its result and any TaskException stay
		// on the worker thread, where the exception is logged.
		this.tasks.addElement(new TaggedValue(1, session));
		synchronized (this.queueLock) {
			this.queueLock.notify();
		}
		return 0;
	}

	final void removeOngoingSession() {
		// The flag is reset before queuing, so a true value left over from an earlier call cannot
		// let this wait return at once.
		this.stopDone = false;
		this.tasks.addElement(new TaggedValue(2, null));
		synchronized (this.queueLock) {
			this.queueLock.notify();
		}

		synchronized (this.stopLock) {
			// If the worker has already handled tag 2, the wait is skipped. An interrupt ends the
			// wait early and the method returns without further notice.
			if (this.stopDone == false)
				try {
					this.stopLock.wait();
				} catch (InterruptedException e1) {
				}
		}
	}

	/**
	 * The worker stores the record and may then queue a trim if the event count passes the
	 * configured maximum.
	 */
	final synchronized int saveEvent(BaseEvent event, String sessionId) {
		EventRecord eventRecord = new EventRecord(event, sessionId);
		this.tasks.addElement(new TaggedValue(11, eventRecord));
		synchronized (this.queueLock) {
			this.queueLock.notify();
		}
		return 0;
	}

	/**
	 * Tag 12 does no storage work; it is a marker, so the count read afterwards includes events
	 * queued before this call.
	 */
	final int loadEvents() {
		this.infoDone = false;
		this.tasks.addElement(new TaggedValue(12, null));
		synchronized (this.queueLock) {
			this.queueLock.notify();
		}

		synchronized (this.infoLock) {
			if (this.infoDone == false)
				try {
					this.infoLock.wait();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
		}

		// Read on the calling thread once the worker has reached the marker, or right after an
		// interrupt.
		return SessionCache.getEventCount();
	}

	/**
	 * Tag 3 is only a marker; the sessions are then loaded on the calling thread after earlier
	 * queued writes have run.
	 */
	final Vector getList() {
		this.listDone = false;
		this.tasks.addElement(new TaggedValue(3, null));
		synchronized (this.queueLock) {
			this.queueLock.notify();
		}

		synchronized (this.listLock) {
			if (this.listDone == false)
				try {
					this.listLock.wait();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
		}

		// Calls the base loadSessions, because this class does not run the list load on the
		// worker.
		return super.loadSessions();
	}

	final synchronized void clearCurrentSession() {
		this.tasks.addElement(new TaggedValue(21, null));
		synchronized (this.queueLock) {
			this.queueLock.notify();
		}
	}

	/**
	 * Synchronized on this, the same monitor as saveSession, saveEvent and clearCurrentSession. It
	 * returns null when the queue is empty, which ends the worker's drain loop.
	 */
	private synchronized TaggedValue popNext() {
		if (this.tasks.size() > 0) {
			TaggedValue entry = (TaggedValue) this.tasks.elementAt(0);
			this.tasks.removeElementAt(0);
			return entry;
		} else{
			return null;
		}
	}

	// Accessors used by the worker thread; the store* and clear/trim variants
	// run the base implementation directly instead of queueing a new task.

	static boolean isStopped(TaskQueue queue) {
		return false;
	}

	static TaggedValue nextTask(TaskQueue queue) {
		return queue.popNext();
	}

	/**
	 * The worker calls this while holding queueLock, just before deciding whether to wait.
	 */
	static boolean hasTasks(TaskQueue queue) {
		return queue.tasks.size() > 0;
	}

	static int storeSession(TaskQueue queue, Session session) throws TaskException {
		return queue.superSaveSession(session);
	}

	static int storeCustomParam(TaskQueue queue, Parameter param, String value) throws TaskException {
		return queue.superSaveCustomParam(param, value);
	}

	static void endOngoingSession(TaskQueue queue) throws TaskException {
		queue.superRemoveOngoingSession();
	}

	static Object getStopLock(TaskQueue queue) {
		return queue.stopLock;
	}

	static boolean markStopDone(TaskQueue queue, boolean done) {
		queue.stopDone = true;
		return true;
	}

	static int storeEvent(TaskQueue queue, BaseEvent event, String sessionId) throws TaskException, ProcessException {
		return queue.superSaveEvent(event, sessionId);
	}

	static void clearSession(TaskQueue queue) throws TaskException {
		queue.superClearCurrentSession();
	}

	static Object getListLock(TaskQueue queue) {
		return queue.listLock;
	}

	static boolean markListDone(TaskQueue queue, boolean done) {
		queue.listDone = true;
		return true;
	}

	static void trimStoredEvents(TaskQueue queue) throws TaskException {
		queue.superTrimStorage();
	}

	static Object getInfoLock(TaskQueue queue) {
		return queue.infoLock;
	}

	static boolean markInfoDone(TaskQueue queue, boolean done) {
		queue.infoDone = true;
		return true;
	}

	static void initStorage() throws TaskException {
		SessionCache.initStores();
	}

	static Object getQueueLock(TaskQueue queue) {
		return queue.queueLock;
	}

	/**
	 * These private wrappers let the static accessors reach the base methods that this class
	 * overrides with queuing versions.
	 */
	private int superSaveSession(Session session) throws TaskException {
		return super.saveSession(session);
	}

	private int superSaveCustomParam(Parameter param, String value) throws TaskException {
		return super.saveCustomParam(param, value);
	}

	private void superRemoveOngoingSession() throws TaskException {
		super.removeOngoingSession();
	}

	private int superSaveEvent(BaseEvent event, String sessionId) throws TaskException, ProcessException {
		return super.saveEvent(event, sessionId);
	}

	private void superClearCurrentSession() throws TaskException {
		super.clearCurrentSession();
	}

	private void superTrimStorage() throws TaskException {
		super.trimStorage();
	}
}
