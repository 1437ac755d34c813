/*
 * Part of the stand-ins for the phone's Nokia UI API (not a class of that API): their hook into
 * MicroEmulator. It wraps the current MIDlet's org.microemu.DisplayAccess, through which the
 * emulator hands every key, pointer and paint call to the current screen, so that the stand-ins
 * can take keys and pointer presses (a focused TextEditor, a shown PopupList), watch the pointer
 * (gestures) and draw over the screen after it has painted itself. As the phone does, it offers
 * a full-screen canvas's commands on the soft keys, and runs commandAction on the event thread.
 *
 * With "--appclassloader relaxed" these stand-ins are loaded by the MIDlet's class loader, which
 * would load its own copies of the emulator's org.microemu classes; so the emulator is reached
 * through the class loader of javax.microedition.lcdui.Display (always the emulator's), by
 * reflection and a java.lang.reflect.Proxy.
 */
package com.nokia.mid.ui;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class EmulatorDisplay implements InvocationHandler {

	/** Something shown over the screen that may take keys and pointer presses. */
	public abstract static class Layer {

		/** The screen this layer belongs to; null for whichever screen is current. */
		protected Displayable getOwner() {
			return null;
		}

		/** True when the key was taken (the screen does not see it). */
		protected boolean keyPressed(int keyCode) {
			return false;
		}

		protected boolean keyReleased(int keyCode) {
			return false;
		}

		/** True when the pointer call was taken (the screen does not see it). */
		protected boolean pointerPressed(int x, int y) {
			return false;
		}

		protected boolean pointerDragged(int x, int y) {
			return false;
		}

		protected boolean pointerReleased(int x, int y) {
			return false;
		}

		protected void paint(Graphics g) {
		}
	}

	/** Told of the pointer calls that reach the screen, after the screen has them queued. */
	public interface PointerObserver {

		void pointerPressed(Displayable current, int x, int y);

		void pointerDragged(Displayable current, int x, int y);

		void pointerReleased(Displayable current, int x, int y);
	}

	private static EmulatorDisplay installed;

	private static PointerObserver pointerObserver;

	/** The soft key whose press ran a command: its release is not the screen's either. */
	private int commandKey;

	private final Object target;

	private final Object proxy;

	private final Display display;

	private final Vector layers = new Vector();

	private EmulatorDisplay(Object target, Class displayAccessType, Display display) {
		this.target = target;
		this.display = display;
		this.proxy = Proxy.newProxyInstance(displayAccessType.getClassLoader(), new Class[] { displayAccessType },
				this);
	}

	/** The hook of the current MIDlet, installed on first use; null outside the emulator. */
	public static synchronized EmulatorDisplay get() {
		try {
			ClassLoader emulator = Display.class.getClassLoader();
			Class bridge = Class.forName("org.microemu.MIDletBridge", true, emulator);
			Class accessType = Class.forName("org.microemu.MIDletAccess", true, emulator);
			Class displayAccessType = Class.forName("org.microemu.DisplayAccess", true, emulator);
			Object access = bridge.getMethod("getMIDletAccess", new Class[0]).invoke(null, new Object[0]);
			if (access == null) {
				return null;
			}
			Method getDisplayAccess = accessType.getMethod("getDisplayAccess", new Class[0]);
			Object current = getDisplayAccess.invoke(access, new Object[0]);
			if (installed != null && current == installed.proxy) {
				return installed;
			}
			if (current == null) {
				Display.getDisplay((MIDlet) accessType.getField("midlet").get(access));
				current = getDisplayAccess.invoke(access, new Object[0]);
			}
			if (Proxy.isProxyClass(current.getClass()) && Proxy.getInvocationHandler(current) instanceof EmulatorDisplay) {
				installed = (EmulatorDisplay) Proxy.getInvocationHandler(current);
				return installed;
			}
			Display display = (Display) displayAccessType.getMethod("getDisplay", new Class[0]).invoke(current,
					new Object[0]);
			EmulatorDisplay hook = new EmulatorDisplay(current, displayAccessType, display);
			accessType.getMethod("setDisplayAccess", new Class[] { displayAccessType }).invoke(access,
					new Object[] { hook.proxy });
			installed = hook;
			return hook;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Sets the one observer of pointer calls (the gesture recogniser). */
	public static void setPointerObserver(PointerObserver observer) {
		pointerObserver = observer;
	}

	public Display getDisplay() {
		return display;
	}

	public Displayable getCurrent() {
		return display.getCurrent();
	}

	/** Shows the layer on top of the others. */
	public void addLayer(Layer layer) {
		synchronized (layers) {
			layers.removeElement(layer);
			layers.addElement(layer);
		}
		repaint();
	}

	public void removeLayer(Layer layer) {
		boolean removed;
		synchronized (layers) {
			removed = layers.removeElement(layer);
		}
		if (removed) {
			repaint();
		}
	}

	/** Asks for the whole current screen to be painted again (with the layers over it). */
	public void repaint() {
		call("repaint", new Class[0], new Object[0]);
	}

	/** Runs the task on the emulator's event thread, after the events queued so far. */
	public void callSerially(Runnable task) {
		display.callSerially(task);
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String name = method.getName();
		if (name.startsWith("pointer")) {
			int x = ((Integer) args[0]).intValue();
			int y = ((Integer) args[1]).intValue();
			Layer[] active = activeLayers();
			for (int i = active.length - 1; i >= 0; i--) {
				if (name.equals("pointerPressed") ? active[i].pointerPressed(x, y)
						: name.equals("pointerDragged") ? active[i].pointerDragged(x, y)
								: active[i].pointerReleased(x, y)) {
					return null;
				}
			}
			Object result = forward(method, args);
			PointerObserver observer = pointerObserver;
			Displayable current = getCurrent();
			if (observer != null && current != null) {
				if (name.equals("pointerPressed")) {
					observer.pointerPressed(current, x, y);
				} else if (name.equals("pointerDragged")) {
					observer.pointerDragged(current, x, y);
				} else {
					observer.pointerReleased(current, x, y);
				}
			}
			return result;
		}
		if (name.equals("commandAction")) {
			// MIDP runs commandAction serially with the screens' other calls (showNotify, keys,
			// paint); the emulator runs it at once on the thread of the key press.
			serially(target, method, args);
			return null;
		}
		if (name.equals("keyPressed") || name.equals("keyReleased")) {
			int keyCode = ((Integer) args[0]).intValue();
			Layer[] active = activeLayers();
			for (int i = active.length - 1; i >= 0; i--) {
				if (name.equals("keyPressed") ? active[i].keyPressed(keyCode) : active[i].keyReleased(keyCode)) {
					return null;
				}
			}
			if (name.equals("keyPressed") ? softKeyCommand(keyCode) : keyCode == commandKey) {
				commandKey = name.equals("keyPressed") ? keyCode : 0;
				return null;
			}
			return forward(method, args);
		}
		if (name.equals("paint")) {
			Object result = forward(method, args);
			Graphics g = (Graphics) args[0];
			Displayable current = getCurrent();
			Layer[] active = activeLayers();
			for (int i = 0; current != null && i < active.length; i++) {
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				g.setClip(0, 0, current.getWidth(), current.getHeight());
				try {
					active[i].paint(g);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		return forward(method, args);
	}

	/*
	 * The phone offers a full-screen canvas's commands on its soft keys, where the emulator hands
	 * such a canvas the raw key code: the current screen's commands are laid on the soft keys as
	 * the emulator does for a screen that is not full-screen (a screen being left may have changed
	 * them since), and the one on this key runs (a Menu lists the others). True when one ran.
	 */
	private boolean softKeyCommand(int keyCode) {
		Displayable current = getCurrent();
		if (current == null) {
			return false;
		}
		try {
			ClassLoader emulator = Display.class.getClassLoader();
			Class manager = Class.forName("org.microemu.device.impl.ui.CommandManager", true, emulator);
			Object commandManager = manager.getMethod("getInstance", new Class[0]).invoke(null, new Object[0]);
			java.lang.reflect.Field ui = Displayable.class.getDeclaredField("ui");
			ui.setAccessible(true);
			manager.getMethod("updateCommands", new Class[] { Vector.class }).invoke(commandManager, new Object[] {
					Class.forName("org.microemu.device.ui.DisplayableUI", true, emulator)
							.getMethod("getCommandsUI", new Class[0]).invoke(ui.get(current), new Object[0]) });
			Object device = Class.forName("org.microemu.device.DeviceFactory", true, emulator)
					.getMethod("getDevice", new Class[0]).invoke(null, new Object[0]);
			Vector buttons = (Vector) device.getClass().getMethod("getSoftButtons", new Class[0]).invoke(device, new Object[0]);
			for (int i = 0; i < buttons.size(); i++) {
				Object button = buttons.elementAt(i);
				Command command = (Command) button.getClass().getMethod("getCommand", new Class[0]).invoke(button, new Object[0]);
				Object code = button.getClass().getMethod("getKeyCode", new Class[0]).invoke(button, new Object[0]);
				if (command != null && ((Integer) code).intValue() == keyCode) {
					if (command == manager.getField("CMD_MENU").get(null)) {
						serially(commandManager, manager.getMethod("commandAction", new Class[] { Command.class }),
								new Object[] { command });
					} else {
						serially(target, proxy.getClass().getInterfaces()[0].getMethod("commandAction",
								new Class[] { Command.class, Displayable.class }), new Object[] { command, current });
					}
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void serially(final Object object, final Method method, final Object[] args) {
		display.callSerially(new Runnable() {
			public void run() {
				try {
					method.invoke(object, args);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** The layers that belong to the current screen, bottom first. */
	private Layer[] activeLayers() {
		Displayable current = getCurrent();
		Vector active = new Vector();
		synchronized (layers) {
			for (int i = 0; i < layers.size(); i++) {
				Layer layer = (Layer) layers.elementAt(i);
				Displayable owner = layer.getOwner();
				if (owner == null || owner == current) {
					active.addElement(layer);
				}
			}
		}
		Layer[] result = new Layer[active.size()];
		active.copyInto(result);
		return result;
	}

	private Object forward(Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getTargetException();
		}
	}

	private void call(String name, Class[] types, Object[] args) {
		try {
			Method method = proxy.getClass().getInterfaces()[0].getMethod(name, types);
			method.invoke(target, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
