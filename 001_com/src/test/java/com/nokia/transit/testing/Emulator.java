package com.nokia.transit.testing;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Config;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Boots MicroEmulator without a display (the large 240x320 device, record stores in files of the
 * emulator's folder for tests, ~/.microemulator/transit-tests, as the window keeps them) and
 * runs one MIDlet from the test classpath in it, as the emulator's window would: its classes are
 * loaded by the emulator's MIDlet class loader in relaxed mode, so the test's own copies of the
 * app's classes are not the MIDlet's (compare class names, or load them through
 * {@link #getMIDletClassLoader()}). Input goes the way the window sends it, through the device's
 * input method and the MIDlet's DisplayAccess, so the platform stand-ins (gestures, TextEditor,
 * PopupList) see it. Points are screen points, as {@link #screenshot()} shows them. Every input
 * call waits until the emulator's event thread has handled it. One emulator runs at a time in a
 * JVM; {@link #stop()} ends it.
 */
public final class Emulator {

	/**
	 * The device the app runs on (from the stubs module): microemu-device-large's large device
	 * (org/microemu/device/large/device.xml), with microedition.locale en-GB and the whole
	 * 240x320 display for screens that are not full-screen.
	 */
	public static final String DEVICE = "stubs/device/device.xml";

	/** The phone's http connection (from the stubs module), registered as the window's run command does. */
	public static final String HTTP = "stubs.device.PhoneHttpConnector";

	/** How long a long press is held: longer than the gesture stand-in's long-press time. */
	public static final long LONG_PRESS_MILLIS = 1200;

	private static final long IDLE_TIMEOUT_MILLIS = 10000;

	private static Emulator running;

	/** The URLs the running MIDlet asked the platform to open, in order. */
	private static final List<String> platformRequests = new ArrayList<String>();

	/** The record stores that {@link #restart()} hands from the stopped MIDlet to the next one. */
	private static RecordStoreManager keptRecordStores;

	private Map<String, String> appProperties;

	private final NoUiDisplayComponent displayComponent;

	private final J2SEInputMethod inputMethod;

	private final java.awt.Component keySource = new java.awt.Canvas();

	private MIDlet midlet;

	private Emulator(NoUiDisplayComponent displayComponent, J2SEInputMethod inputMethod) {
		this.displayComponent = displayComponent;
		this.inputMethod = inputMethod;
	}

	/** Starts the MIDlet class (from the test classpath) and returns once its startApp returned. */
	public static Emulator start(String midletClassName) {
		return start(midletClassName, null);
	}

	/**
	 * Starts the MIDlet class with the given application properties (as a JAD would give them,
	 * e.g. MIDlet-Name and MIDlet-Version; null for none).
	 */
	public static synchronized Emulator start(String midletClassName, Map<String, String> appProperties) {
		if (running != null) {
			throw new IllegalStateException("an emulator is running: stop it first");
		}
		System.setProperty("java.awt.headless", "true");
		final NoUiDisplayComponent displayComponent = new NoUiDisplayComponent();
		final J2SEInputMethod inputMethod = new J2SEInputMethod();
		final FontManager fontManager = new J2SEFontManager();
		EmulatorContext context = new EmulatorContext() {

			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);

			public DisplayComponent getDisplayComponent() {
				return displayComponent;
			}

			public InputMethod getDeviceInputMethod() {
				return inputMethod;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fontManager;
			}

			public InputStream getResourceAsStream(String name) {
				return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				System.out.println("[emulator] platformRequest " + url);
				synchronized (platformRequests) {
					platformRequests.add(url);
				}
				return false;
			}
		};
		Emulator emulator = new Emulator(displayComponent, inputMethod);
		synchronized (platformRequests) {
			platformRequests.clear();
		}
		Common common = new Common(context);
		boolean fresh = keptRecordStores == null;
		if (!fresh) {
			common.setRecordStoreManager(keptRecordStores);
			keptRecordStores = null;
		}
		List<String> params = new ArrayList<String>(Arrays.asList("--id", "transit-tests", "--rms", "file",
				"--device", DEVICE, "--appclassloader", "relaxed", "--impl", HTTP));
		if (appProperties != null) {
			params.add("--propertiesjad");
			params.add(writeJad(appProperties).getPath());
		}
		if (Backend.getSettingsFolder() != null) {
			params.add("--appclasspath");
			params.add(Backend.getSettingsFolder().getPath());
		}
		params.add(midletClassName);
		common.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
				J2SEDevice.class);
		if (fresh) {
			delete(Config.getConfigPath());
		}
		common.initMIDlet(true);
		MIDlet started = MIDletBridge.getCurrentMIDlet();
		if (started == null || !started.getClass().getName().equals(midletClassName)) {
			throw new IllegalStateException("MIDlet " + midletClassName + " did not start");
		}
		emulator.midlet = started;
		emulator.appProperties = appProperties;
		running = emulator;
		emulator.waitForIdle();
		return emulator;
	}

	private static File writeJad(Map<String, String> properties) {
		try {
			File jad = File.createTempFile("emulator", ".jad");
			jad.deleteOnExit();
			Writer out = new OutputStreamWriter(new FileOutputStream(jad), "UTF-8");
			try {
				for (Map.Entry<String, String> entry : properties.entrySet()) {
					out.write(entry.getKey() + ": " + entry.getValue() + "\n");
				}
			} finally {
				out.close();
			}
			return jad;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
		}
		file.delete();
	}

	/** The running MIDlet (an instance of the MIDlet class loader's copy of its class). */
	public MIDlet getMIDlet() {
		return midlet;
	}

	/** The class loader of the MIDlet's classes. */
	public ClassLoader getMIDletClassLoader() {
		return midlet.getClass().getClassLoader();
	}

	/** The screen shown now, or null. */
	public Displayable getCurrent() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** The class name of the screen shown now, or null. */
	public String getCurrentClassName() {
		Displayable current = getCurrent();
		return current == null ? null : current.getClass().getName();
	}

	/** Presses the pointer at x, y on the screen (as {@link #screenshot()} shows it). */
	public void pointerPressed(int x, int y) {
		press(x, y);
		waitForIdle();
	}

	/** Moves the pressed pointer to x, y on the screen. */
	public void pointerDragged(int x, int y) {
		move(x, y);
		waitForIdle();
	}

	/** Releases the pointer at x, y on the screen. */
	public void pointerReleased(int x, int y) {
		release(x, y);
		waitForIdle();
	}

	/** Presses and releases the pointer at x, y on the screen (a tap). */
	public void tap(int x, int y) {
		press(x, y);
		release(x, y);
		waitForIdle();
	}

	/** Presses the pointer at x, y on the screen, holds it for LONG_PRESS_MILLIS and releases it. */
	public void longPress(int x, int y) {
		press(x, y);
		sleep(LONG_PRESS_MILLIS);
		release(x, y);
		waitForIdle();
	}

	/**
	 * Presses at the first point, moves to the second in the given number of even steps over the
	 * given time, and releases there: slowly a drag, quickly (e.g. 100 px in 100 ms) a flick.
	 */
	public void drag(int fromX, int fromY, int toX, int toY, int steps, long millis) {
		press(fromX, fromY);
		for (int i = 1; i <= steps; i++) {
			sleep(millis / steps);
			move(fromX + (toX - fromX) * i / steps, fromY + (toY - fromY) * i / steps);
		}
		release(toX, toY);
		waitForIdle();
	}

	/*
	 * As the emulator's window does, screen points are handed on in the current screen's own
	 * coordinates: those of a screen that is not full-screen start below the status bar.
	 */
	private void press(int x, int y) {
		inputMethod.pointerPressed(x - screenX(), y - screenY());
	}

	private void move(int x, int y) {
		inputMethod.pointerDragged(x - screenX(), y - screenY());
	}

	private void release(int x, int y) {
		inputMethod.pointerReleased(x - screenX(), y - screenY());
	}

	private static int screenX() {
		DeviceDisplay display = DeviceFactory.getDevice().getDeviceDisplay();
		return display.isFullScreenMode() ? 0 : ((J2SEDeviceDisplay) display).getDisplayPaintable().x;
	}

	private static int screenY() {
		DeviceDisplay display = DeviceFactory.getDevice().getDeviceDisplay();
		return display.isFullScreenMode() ? 0 : ((J2SEDeviceDisplay) display).getDisplayPaintable().y;
	}

	/** Types the text as on the desktop keyboard, one key press and release a character. */
	public void type(String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			key(java.awt.event.KeyEvent.getExtendedKeyCodeForChar(c), c);
		}
	}

	/**
	 * Presses and releases one desktop key given by its java.awt.event.KeyEvent code, e.g.
	 * VK_BACK_SPACE, VK_ENTER, VK_UP/VK_DOWN/VK_LEFT/VK_RIGHT, VK_F1 and VK_F2 (the soft keys).
	 */
	public void pressKey(int awtKeyCode) {
		key(awtKeyCode, java.awt.event.KeyEvent.CHAR_UNDEFINED);
	}

	/**
	 * Holds one desktop key down for the given time, as the desktop's key repeat does: the press
	 * comes again every 50 ms (the device turns those into repeats), then the key is released.
	 */
	public void holdKey(int awtKeyCode, long millis) {
		J2SEButton button = button(awtKeyCode);
		long end = System.currentTimeMillis() + millis;
		do {
			inputMethod.buttonPressed(button, '\0');
			sleep(50);
		} while (System.currentTimeMillis() < end);
		inputMethod.buttonReleased(button, '\0');
		sleep(100);
		waitForIdle();
	}

	/** Presses one desktop key (as for pressKey) and leaves it down, without repeats, until keyReleased. */
	public void keyPressed(int awtKeyCode) {
		inputMethod.buttonPressed(button(awtKeyCode), '\0');
		waitForIdle();
	}

	/** Releases a key that keyPressed left down. */
	public void keyReleased(int awtKeyCode) {
		inputMethod.buttonReleased(button(awtKeyCode), '\0');
		sleep(100);
		waitForIdle();
	}

	private J2SEButton button(int awtKeyCode) {
		return inputMethod.getButton(new java.awt.event.KeyEvent(keySource, java.awt.event.KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), 0, awtKeyCode, java.awt.event.KeyEvent.CHAR_UNDEFINED));
	}

	private void key(int awtKeyCode, char c) {
		java.awt.event.KeyEvent event = new java.awt.event.KeyEvent(keySource, java.awt.event.KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), 0, awtKeyCode, c);
		char keyChar = c >= 32 && c != java.awt.event.KeyEvent.CHAR_UNDEFINED ? c : '\0';
		J2SEButton button = inputMethod.getButton(event);
		if (button != null && awtKeyCode >= java.awt.event.KeyEvent.VK_F1 && awtKeyCode <= java.awt.event.KeyEvent.VK_F12) {
			keyChar = '\0';
		}
		inputMethod.buttonPressed(button, keyChar);
		waitForIdle();
		inputMethod.buttonReleased(button, keyChar);
		sleep(100);
		waitForIdle();
	}

	/** Paints the current screen and returns a copy of the whole 240x320 display. */
	public BufferedImage screenshot() {
		DisplayAccess access = displayAccess();
		if (access != null) {
			access.repaint();
		}
		waitForIdle();
		J2SEMutableImage image = (J2SEMutableImage) displayComponent.getDisplayImage();
		if (image == null) {
			throw new IllegalStateException("nothing painted yet");
		}
		java.awt.Image source = image.getImage();
		BufferedImage copy = new BufferedImage(source.getWidth(null), source.getHeight(null), BufferedImage.TYPE_INT_RGB);
		copy.getGraphics().drawImage(source, 0, 0, null);
		return copy;
	}

	/** The URLs the MIDlet has asked the platform to open (platformRequest) since it started. */
	public List<String> getPlatformRequests() {
		synchronized (platformRequests) {
			return new ArrayList<String>(platformRequests);
		}
	}

	/** Pauses the MIDlet (pauseApp), as the emulator's window does when it is minimised. */
	public void pause() {
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		waitForIdle();
	}

	/** Resumes the paused MIDlet (startApp), as the emulator's window does when it is restored. */
	public void resume() {
		try {
			MIDletBridge.getMIDletAccess(midlet).startApp();
		} catch (javax.microedition.midlet.MIDletStateChangeException e) {
			throw new IllegalStateException(e);
		}
		waitForIdle();
	}

	/** True once the MIDlet has been destroyed (it left, or was stopped). */
	public boolean isDestroyed() {
		return MIDletBridge.getMIDletContext(midlet) == null;
	}

	/**
	 * Waits until the emulator's event thread has handled everything queued so far, or the MIDlet
	 * has been destroyed.
	 */
	public void waitForIdle() {
		if (isDestroyed()) {
			return;
		}
		final Object done = new Object();
		final boolean[] ran = new boolean[1];
		Display.getDisplay(midlet).callSerially(new Runnable() {
			public void run() {
				synchronized (done) {
					ran[0] = true;
					done.notifyAll();
				}
			}
		});
		long end = System.currentTimeMillis() + IDLE_TIMEOUT_MILLIS;
		synchronized (done) {
			while (!ran[0] && !isDestroyed()) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					throw new IllegalStateException("the emulator's event thread is busy");
				}
				try {
					done.wait(Math.min(left, 100));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	/** Waits for the given time, then until the event thread is idle (for the app's timers). */
	public void waitFor(long millis) {
		sleep(millis);
		waitForIdle();
	}

	/** Destroys the MIDlet and ends the emulator, so another can start. */
	public void stop() {
		synchronized (Emulator.class) {
			try {
				MIDletAccess access = isDestroyed() ? null : MIDletBridge.getMIDletAccess(midlet);
				if (access != null) {
					access.destroyApp(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				inputMethod.dispose();
				MIDletBridge.clear();
				running = null;
			}
		}
	}

	/**
	 * Stops the MIDlet and starts it again with the same application properties, as a phone
	 * closes and reopens an app: its record stores are kept (a fresh start has none).
	 */
	public Emulator restart() {
		RecordStoreManager stores = MIDletBridge.getRecordStoreManager();
		String name = midlet.getClass().getName();
		stop();
		keptRecordStores = stores;
		return start(name, appProperties);
	}

	private DisplayAccess displayAccess() {
		MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
		return access == null ? null : access.getDisplayAccess();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
