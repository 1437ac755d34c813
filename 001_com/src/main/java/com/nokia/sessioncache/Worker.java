/*
 * Runs the background loop that takes TaskQueue tasks in order and chooses storage calls by each
 * task's integer tag through TaskQueue's static accessors. A TaskException or ProcessException
 * from a task is logged and the loop goes on to the next task. Tags 2, 3 and 12 set their done
 * flag under their lock and call notifyAll to release the caller blocked in removeOngoingSession,
 * getList or loadEvents. When no tasks remain, the loop waits on queueLock until a new task
 * notifies it.
 */
package com.nokia.sessioncache;

final class Worker extends Thread {
	private final TaskQueue owner;

	Worker(TaskQueue owner) {
		this.owner = owner;
	}

	public final void run() {
		while (!TaskQueue.isStopped(owner)) {
			TaggedValue entry;
			// Drains every queued task, including ones added while draining, before the loop goes
			// to sleep.
			while ((entry = TaskQueue.nextTask(owner)) != null) {
				switch (entry.getType()) {
				case 1:{
					try {
						TaskQueue.storeSession(owner, (Session) entry.getValue());
					} catch (TaskException ex) {
						Logger.logException(ex.getMessage(), ex);
					}
					break;
				}

				case 2:{
					try {
						TaskQueue.endOngoingSession(owner);
					} catch (TaskException ex) {
						Logger.logException(ex.getMessage(), ex);
					}
					// Runs after the try/catch even when endOngoingSession failed, so the blocked
					// caller is always released.
					synchronized (TaskQueue.getStopLock(owner)) {
						TaskQueue.markStopDone(owner, true);
						TaskQueue.getStopLock(owner).notifyAll();
					}
					break;
				}

				case 3:{
					synchronized (TaskQueue.getListLock(owner)) {
						TaskQueue.markListDone(owner, true);
						TaskQueue.getListLock(owner).notifyAll();
					}
					break;
				}

				case 11:{
					try {
						EventRecord rec = (EventRecord) entry.getValue();
						TaskQueue.storeEvent(owner, rec.getEvent(), rec.getSessionId());
						TaskQueue.getInstance();
						// For example, with a maximum of 100 and a count of 101 after this store,
						// tag 31 is appended behind any tasks already pending.
						if(SessionCache.getEventCount() > Settings.getMaxCacheSize()) {
							owner.trimStorage();
						}
					} catch (TaskException ex) {
						Logger.logException(ex.getMessage(), ex);
					} catch (ProcessException ex) {
						Logger.logException(ex.getMessage(), ex);
					}
					break;
				}

				case 12:{
					synchronized (TaskQueue.getInfoLock(owner)) {
						TaskQueue.markInfoDone(owner, true);
						TaskQueue.getInfoLock(owner).notifyAll();
					}
					
					break;
				}
				
				case 21:{
					try {
						TaskQueue.clearSession(owner);
					} catch (TaskException ex) {
						Logger.logException(ex.getMessage(), ex);
					}
					break;
				}
				
				case 31:{
					try {
						TaskQueue.trimStoredEvents(owner);
					} catch (TaskException ex) {
						Logger.logException(ex.getMessage(), ex);
					}
					break;
				}
				
				case 41:{
					try {
						EmptyHolder holder = (EmptyHolder) entry.getValue();
						TaskQueue.storeCustomParam(owner, null, null);
					} catch (TaskException ex) {
						Logger.logException(ex.getMessage(), ex);
					}
					break;
				}
				
				case 51:{
					try {
						TaskQueue.initStorage();
					} catch (TaskException ex) {
						Logger.logException(ex.getMessage(), ex);
					}
					break;
				}
				
				}
			}

			// The queue is checked again under queueLock: a task queued after the drain above has
			// either been seen here or is notified once this thread waits.
			synchronized (TaskQueue.getQueueLock(owner)) {
				// An interrupt while waiting is ignored; the outer loop then drains the queue
				// again.
				try {
					if (!TaskQueue.hasTasks(owner))
						TaskQueue.getQueueLock(owner).wait();
				} catch (InterruptedException ignored) {
				}
			}
		}
	}
}
