package com.nokia.transit.exception;

/**
 * Runtime exception thrown when persistence store fails due to no more space on device.
 */
public final class PersistenceSpaceException extends RuntimeException {

    /**
     * Always returns the same text; no failure detail is carried.
     */
    public final String getMessage() {
        return "Nokia Transit exception due persistence space exceeded";
    }

}
