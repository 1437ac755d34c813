/*
 * Declares an empty final class with no members.
 */
package com.nokia.transit.license;

public final class Placeholder {
}
