package com.nokia.transit.util;

/**
 * One distinct line served at a station, as collected for a StationItem's attached items.
 */
public final class LineInfo {
}
