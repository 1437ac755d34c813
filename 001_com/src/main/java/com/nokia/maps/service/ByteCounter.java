/*
 * Keeps one shared, lazily created instance that accumulates read and written byte totals, and
 * getTotal returns their sum; the add methods are synchronized.
 */
package com.nokia.maps.service;

// Counts the bytes read and written over the network.
public final class ByteCounter
{
	private static ByteCounter instance;
	
	private long writtenBytes = 0;
	private long readBytes = 0;
	
	private Observer listener = null;
	
	// can not be instantiated
	private ByteCounter() {
	}
	
	public static ByteCounter getInstance()
	{
		if (instance == null) {
			instance = new ByteCounter();
		}
		return instance;
	}
	
	public synchronized final void addWritten( long val )
	{
		// Only positive amounts count, so zero or negative values leave the totals unchanged.
		if (val > 0) {
			writtenBytes += val;
		}
	}
	
	public synchronized final void addRead( long val )
	{
		if (val > 0) {
			readBytes += val;
		}
	}
	
	public final long getTotal()
	{
		return readBytes + writtenBytes;
	}
}
