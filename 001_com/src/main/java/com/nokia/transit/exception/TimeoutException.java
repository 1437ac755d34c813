package com.nokia.transit.exception;

/**
 * Exception thrown when a connection request times out.
 */
public final class TimeoutException extends Exception {
    
}
