package com.nokia.transit.license;

public class h {
	private static Class lockClass = null;

	/**
	 * While used heap exceeds the threshold, runs System.gc with pauses of up to 100 ms, giving up
	 * after three passes.
	 */
	public static synchronized void collectGarbage() {
		int cont = 0;
		long memory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
		while (memory > 2.831155E06F) {
			System.gc();
			try {
				// waits on this class's own monitor, held by the synchronized method
				if (lockClass == null) {
					lockClass = loadClass(h.class.getName());
				}
				lockClass.wait(100L);
			} catch (InterruptedException e) {
				// Do nothing
			}
			cont++;
			memory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
			if (cont > 2) {
				break;
			}
		}
	}

	private static Class loadClass(String classFullName) {
		try {
			return Class.forName(classFullName);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
