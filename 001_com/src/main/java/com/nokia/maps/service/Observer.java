package com.nokia.maps.service;

/**
 * Listener type held by {@link ByteCounter}.
 */
public interface Observer {
}
