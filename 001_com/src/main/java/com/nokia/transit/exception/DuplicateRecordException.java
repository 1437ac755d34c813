package com.nokia.transit.exception;

/**
 * Runtime exception for a duplicate record.
 */
public final class DuplicateRecordException extends RuntimeException {

    /**
     * Always returns the same text; no record detail is carried.
     */
    public final String getMessage() {
        return "Duplicate Record";
    }

}
