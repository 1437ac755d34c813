package com.nokia.transit.core;

import java.lang.reflect.InvocationTargetException;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.junit.runner.notification.RunNotifier;

import com.nokia.transit.testing.Backend;
import com.nokia.transit.testing.Emulator;

/**
 * Runs a test class inside the emulator, as the app's own code: the stand-in server and the
 * MIDlet start once for the class, and each test method runs on the MIDlet class loader's copy of
 * the test class, so it calls the MIDlet's TransitApp, TransitDatabase and the rest directly.
 * Only the test methods run there (no @Before or @After, no @Test(expected)); the copy's statics
 * live as long as the MIDlet.
 */
public class InEmulator extends BlockJUnit4ClassRunner {

	private Emulator emulator;

	public InEmulator(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	protected Statement classBlock(RunNotifier notifier) {
		final Statement tests = super.classBlock(notifier);
		return new Statement() {
			public void evaluate() throws Throwable {
				Backend.start();
				emulator = Emulator.start(NokiaTransitMIDlet.class.getName());
				try {
					tests.evaluate();
				} finally {
					emulator.stop();
				}
			}
		};
	}

	protected Statement methodInvoker(final FrameworkMethod method, Object test) {
		return new Statement() {
			public void evaluate() throws Throwable {
				Class<?> copy = emulator.getMIDletClassLoader().loadClass(getTestClass().getName());
				try {
					copy.getMethod(method.getName()).invoke(copy.newInstance());
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		};
	}
}
