package com.nokia.sessioncache;

/**
 * @exclude Internal use only
 * @hide Internal use only
 */
final class TaskException extends RuntimeException {
	/**
	 * Thrown by storage calls. The worker logs it and moves on to the next task.
	 */
	TaskException(String message) {
		super(message);
	}
	
	TaskException(String message, Throwable cause) {
		super(message);
	}
}
