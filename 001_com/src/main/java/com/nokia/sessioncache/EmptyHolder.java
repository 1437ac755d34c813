package com.nokia.sessioncache;

/**
 * An empty placeholder class.
 */
final class EmptyHolder {
}
