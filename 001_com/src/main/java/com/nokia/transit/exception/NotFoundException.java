/*
 * Checked exception with no message or fields of its own.
 */
package com.nokia.transit.exception;

public final class NotFoundException extends Exception {
    
}
