/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.PopupList), which no registry serves: a
 * list drawn over the current screen. While it shows it takes the pointer and the keys: a tap on
 * an item (or up/down and select) picks it, a tap outside the list (or the right soft key, back
 * or Escape) dismisses it, and its PopupListListener is told on the emulator's event thread.
 */
package com.nokia.mid.ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class PopupList {

	private static final int ROW = 40;

	private static final int NO_PRESS = -2;

	private final Vector items = new Vector();

	private PopupListListener listener;

	private final Layer layer = new Layer();

	private EmulatorDisplay shownOn;

	private Displayable owner;

	private int highlighted = -1;

	public PopupList() {
	}

	public void appendItem(PopupListItem item) {
		if (item == null) {
			throw new NullPointerException();
		}
		items.addElement(item);
		if (shownOn != null) {
			shownOn.repaint();
		}
	}

	public void setListener(PopupListListener listener) {
		this.listener = listener;
	}

	public synchronized void setVisible(boolean visible) {
		if (visible && shownOn == null) {
			EmulatorDisplay display = EmulatorDisplay.get();
			if (display != null) {
				owner = display.getCurrent();
				highlighted = -1;
				layer.pressed = NO_PRESS;
				shownOn = display;
				display.addLayer(layer);
			}
		} else if (!visible && shownOn != null) {
			shownOn.removeLayer(layer);
			shownOn = null;
		}
	}

	/** Hides the list and tells the listener of the pick (item null: dismissed). */
	private void close(final PopupListItem item) {
		final EmulatorDisplay display = shownOn;
		setVisible(false);
		if (display == null) {
			return;
		}
		System.out.println("[PopupList] " + (item == null ? "dismissed" : "picked: " + item.getText()));
		display.callSerially(new Runnable() {
			public void run() {
				PopupListListener target = listener;
				if (target == null) {
					return;
				}
				if (item == null) {
					target.listDismissed(PopupList.this);
				} else {
					target.itemSelected(PopupList.this, item);
				}
			}
		});
	}

	private final class Layer extends EmulatorDisplay.Layer {

		/** The item pressed (-1: outside the items), or NO_PRESS before a press on the list. */
		private int pressed = NO_PRESS;

		protected Displayable getOwner() {
			return owner;
		}

		/** The list's box: x, y, width, height, centred on the owner screen. */
		private int[] box() {
			int width = owner == null ? 240 : owner.getWidth();
			int height = owner == null ? 320 : owner.getHeight();
			int boxWidth = width - 24;
			int boxHeight = Math.max(1, items.size()) * ROW;
			return new int[] { 12, Math.max(0, (height - boxHeight) / 2), boxWidth, boxHeight };
		}

		private int itemAt(int x, int y) {
			int[] box = box();
			if (x < box[0] || x >= box[0] + box[2] || y < box[1] || y >= box[1] + box[3]) {
				return -1;
			}
			int index = (y - box[1]) / ROW;
			return index < items.size() ? index : -1;
		}

		protected boolean pointerPressed(int x, int y) {
			pressed = itemAt(x, y);
			highlighted = pressed;
			if (shownOn != null) {
				shownOn.repaint();
			}
			return true;
		}

		protected boolean pointerDragged(int x, int y) {
			return pressed != NO_PRESS;
		}

		/**
		 * A release ends a press made on the shown list; that of the press that opened the list
		 * goes on to the screen, which had its press.
		 */
		protected boolean pointerReleased(int x, int y) {
			if (pressed == NO_PRESS) {
				return false;
			}
			int index = itemAt(x, y);
			if (pressed == -1 && index < 0) {
				close(null);
			} else if (index >= 0 && index == pressed) {
				close((PopupListItem) items.elementAt(index));
			}
			pressed = NO_PRESS;
			return true;
		}

		protected boolean keyPressed(int keyCode) {
			int action = 0;
			if (owner instanceof Canvas) {
				try {
					action = ((Canvas) owner).getGameAction(keyCode);
				} catch (IllegalArgumentException e) {
				}
			}
			if (action == Canvas.UP || action == Canvas.DOWN) {
				int count = items.size();
				if (count > 0) {
					highlighted = highlighted < 0 ? (action == Canvas.UP ? count - 1 : 0)
							: (highlighted + (action == Canvas.UP ? count - 1 : 1)) % count;
				}
				shownOn.repaint();
			} else if (action == Canvas.FIRE || keyCode == '\n') {
				if (highlighted >= 0 && highlighted < items.size()) {
					close((PopupListItem) items.elementAt(highlighted));
				}
			} else if (keyCode == -7 || keyCode == -8 || keyCode == 8 || keyCode == 27) {
				close(null);
			}
			return true;
		}

		protected boolean keyReleased(int keyCode) {
			return true;
		}

		protected void paint(Graphics g) {
			int[] box = box();
			int width = owner == null ? 240 : owner.getWidth();
			int height = owner == null ? 320 : owner.getHeight();
			// A dark frame around the list stands for the dimmed screen.
			g.setColor(0x404040);
			g.fillRect(0, 0, width, box[1]);
			g.fillRect(0, box[1] + box[3], width, height - box[1] - box[3]);
			g.fillRect(0, box[1], box[0], box[3]);
			g.fillRect(box[0] + box[2], box[1], width - box[0] - box[2], box[3]);
			Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			g.setFont(font);
			for (int i = 0; i < items.size(); i++) {
				int top = box[1] + i * ROW;
				g.setColor(i == highlighted ? 0x1E64C8 : 0xFFFFFF);
				g.fillRect(box[0], top, box[2], ROW);
				g.setColor(0xC0C0C0);
				g.drawLine(box[0], top + ROW - 1, box[0] + box[2] - 1, top + ROW - 1);
				g.setColor(i == highlighted ? 0xFFFFFF : 0x000000);
				g.drawString(((PopupListItem) items.elementAt(i)).getText(), box[0] + 10,
						top + (ROW - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			}
			g.setColor(0x000000);
			g.drawRect(box[0], box[1], box[2] - 1, box[3] - 1);
		}
	}
}
