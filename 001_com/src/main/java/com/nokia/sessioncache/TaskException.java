package com.nokia.sessioncache;

/**
 * @exclude Internal use only
 * @hide Internal use only
 */
final class TaskException extends RuntimeException {
	/**
	 * Thrown by storage calls. The worker logs it and moves on to the next task.
	 */
	TaskException(String what) {
		super(what);
	}
	
	TaskException(String what, Throwable causedby) {
		super(what);
	}
}
