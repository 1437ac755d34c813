/*
 * Stand-in for the phone's Sx API (com.nokia.mid.sx.SxValue), which no registry serves: a value
 * handed to an Sx function.
 */
package com.nokia.mid.sx;

public abstract class SxValue {

	/** The value as text. */
	abstract String text();
}
