/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.TextEditor), which no registry serves:
 * a one-line text editor drawn over its parent Canvas where the code placed it. While it has the
 * focus and its Canvas is the current screen, it takes the keys typed in the emulator (letters,
 * digits and the like, backspace and delete, left and right), changes its content and tells its
 * TextEditorListener.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextEditor extends CanvasItem {

	/** The emulator's key code of its backspace button (the desktop's backspace key). */
	private static final int BACKSPACE = -8;

	private final StringBuffer content = new StringBuffer();

	private int maxSize;

	private int caret;

	private boolean focused;

	/** Where the text line is drawn, once setCaretXY gave it; else at the editor's position. */
	private int lineX;

	private int lineY;

	private boolean lineSet;

	private Font font = Font.getDefaultFont();

	private int foregroundColor = 0xFF000000;

	private TextEditorListener listener;

	private final Layer layer = new Layer();

	private EmulatorDisplay shownOn;

	protected TextEditor(int maxSize, int constraints, int width, int height) {
		if (maxSize < 1) {
			throw new IllegalArgumentException("maxSize");
		}
		this.maxSize = maxSize;
		this.width = width;
		this.height = height;
	}

	/** An editor of the given width, as tall as the given number of rows of the default font. */
	public static TextEditor createTextEditor(int maxSize, int constraints, int width, int rows) {
		return new TextEditor(maxSize, constraints, width, rows * Font.getDefaultFont().getHeight());
	}

	/** The stand-in edits one line; a multi-line editor is not drawn differently. */
	public void setMultiline(boolean multiline) {
	}

	public synchronized void setContent(String text) {
		content.setLength(0);
		content.append(text == null ? "" : text);
		caret = content.length();
		changed();
	}

	public synchronized String getContent() {
		return content.toString();
	}

	public synchronized int setMaxSize(int maxSize) {
		if (maxSize < 1) {
			throw new IllegalArgumentException("maxSize");
		}
		this.maxSize = maxSize;
		if (content.length() > maxSize) {
			content.setLength(maxSize);
		}
		caret = Math.min(caret, content.length());
		changed();
		return maxSize;
	}

	public synchronized void setCaret(int index) {
		if (index < 0 || index > content.length()) {
			throw new StringIndexOutOfBoundsException(index);
		}
		caret = index;
		changed();
	}

	/**
	 * Places the line that the text and its caret are drawn on at x, y in the parent's
	 * coordinates (the app sets it to the editor's own position on every paint); the caret's
	 * index in the text stays.
	 */
	public void setCaretXY(int x, int y) {
		synchronized (this) {
			if (lineSet && x == lineX && y == lineY) {
				return;
			}
			lineX = x;
			lineY = y;
			lineSet = true;
		}
		changed();
	}

	public void setFont(Font font) {
		Font old = this.font;
		this.font = font == null ? Font.getDefaultFont() : font;
		if (this.font != old) {
			changed();
		}
	}

	public void setForegroundColor(int color) {
		if (color != foregroundColor) {
			foregroundColor = color;
			changed();
		}
	}

	public void setFocus(boolean focused) {
		if (getParent() == null) {
			throw new IllegalStateException("no parent");
		}
		if (focused != this.focused) {
			this.focused = focused;
			changed();
		}
	}

	public void setTextEditorListener(TextEditorListener listener) {
		this.listener = listener;
	}

	void setShown(boolean shown) {
		EmulatorDisplay display = EmulatorDisplay.get();
		if (shownOn != null) {
			shownOn.removeLayer(layer);
			shownOn = null;
		}
		if (shown && display != null) {
			display.addLayer(layer);
			shownOn = display;
		}
	}

	void changed() {
		if (shownOn != null) {
			shownOn.repaint();
		}
	}

	/** Applies a typed key; true when the editor took it. */
	private boolean type(int keyCode) {
		boolean edited = false;
		synchronized (this) {
			if (keyCode == 8 || keyCode == BACKSPACE) {
				if (caret > 0) {
					content.deleteCharAt(--caret);
					edited = true;
				}
			} else if (keyCode == 127) {
				if (caret < content.length()) {
					content.deleteCharAt(caret);
					edited = true;
				}
			} else if (keyCode >= 32) {
				if (content.length() < maxSize) {
					content.insert(caret++, (char) keyCode);
					edited = true;
				}
			} else {
				int action = 0;
				try {
					action = ((Canvas) getParent()).getGameAction(keyCode);
				} catch (IllegalArgumentException e) {
				}
				if (action == Canvas.LEFT) {
					caret = Math.max(0, caret - 1);
				} else if (action == Canvas.RIGHT) {
					caret = Math.min(content.length(), caret + 1);
				} else {
					return false;
				}
			}
		}
		changed();
		if (edited && listener != null && shownOn != null) {
			shownOn.callSerially(new Runnable() {
				public void run() {
					TextEditorListener target = listener;
					if (target != null) {
						target.inputAction(TextEditor.this, TextEditorListener.ACTION_CONTENT_CHANGE);
					}
				}
			});
		}
		return true;
	}

	private final class Layer extends EmulatorDisplay.Layer {

		private int lastTaken = Integer.MIN_VALUE;

		protected Displayable getOwner() {
			return (Displayable) getParent();
		}

		protected boolean keyPressed(int keyCode) {
			if (focused && isVisible() && type(keyCode)) {
				lastTaken = keyCode;
				return true;
			}
			return false;
		}

		protected boolean keyReleased(int keyCode) {
			if (keyCode != lastTaken) {
				return false;
			}
			lastTaken = Integer.MIN_VALUE;
			return true;
		}

		protected void paint(Graphics g) {
			String text;
			int caretX;
			int left;
			int top;
			synchronized (TextEditor.this) {
				text = content.toString();
				caretX = font.substringWidth(text, 0, caret);
				left = lineSet ? lineX : x;
				top = lineSet ? lineY : y;
			}
			int shift = Math.max(0, caretX - (width - 2));
			g.setClip(x, y, width, height);
			g.setFont(font);
			g.setColor(foregroundColor & 0xFFFFFF);
			g.drawString(text, left - shift, top, Graphics.TOP | Graphics.LEFT);
			if (focused) {
				g.drawLine(left + caretX - shift, top, left + caretX - shift, top + font.getHeight() - 1);
			}
		}
	}
}
