package com.nokia.transit.license;

public class MemoryCleaner {
	/**
	 * While used heap exceeds the threshold, runs System.gc with pauses of up to 100 ms, giving up
	 * after three passes.
	 */
	public static synchronized void collectGarbage() {
		int passes = 0;
		long memory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
		while (memory > 2.831155E06F) {
			System.gc();
			try {
				// waits on this class's own monitor, held by the synchronized method
				MemoryCleaner.class.wait(100L);
			} catch (InterruptedException e) {
				// Do nothing
			}
			passes++;
			memory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
			if (passes > 2) {
				break;
			}
		}
	}
}
