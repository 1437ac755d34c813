package com.nokia.sessioncache;

/**
 * Thrown when an HTTP exchange with the configuration or upload server fails, or when a JSON
 * text can't be parsed.
 */
final class JsonException extends Exception {

    JsonException(String message) {
        super(message);
    }
}
