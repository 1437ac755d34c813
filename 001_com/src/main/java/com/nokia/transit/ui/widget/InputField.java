package com.nokia.transit.ui.widget;

import com.nokia.mid.ui.CanvasItem;
import com.nokia.mid.ui.KeyboardVisibilityListener;
import com.nokia.mid.ui.TextEditor;
import com.nokia.mid.ui.TextEditorListener;
import com.nokia.mid.ui.VirtualKeyboard;
import com.nokia.transit.core.TransitApp;
import com.nokia.transit.tripdetails.ListCanvas;
import com.nokia.transit.tripdetails.SearchScreen;
import com.nokia.transit.tripdetails.TripPlannerForm;
import com.nokia.transit.tripdetails.alerts.KeyboardListener;
import com.nokia.transit.license.CallbackTask;
import com.nokia.transit.license.Fonts;
import com.nokia.transit.license.ImageCache;
import com.nokia.transit.license.StringCallback;
import com.nokia.transit.license.TextUtil;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/**
 * Editable input field that uses a TextEditor for text entry.
 * 
 */
public final class InputField extends Widget implements
		KeyboardVisibilityListener, TextEditorListener 
{
	// Dimensions
	/** Padding offset */
	private int padding = 0;
	
	
	// Colors
	/** Color used for the focus line and the idle editor text */
	private int accentColor = 0x00aedf;
	/** Color used for background */
	private int panelColor = 0x1f1f1f;
	/** Color used for the divider line */
	private int dividerColor = 0x808080;
	/** Color used for hint text */
	private int hintColor = 0xacacac;
	/** Color used while editing */
	private int editingColor = 0xffffff;

	// Graphics
	private Image actionIcon;

	/** Close icon to clear input */
	private Image closeIcon;

	/** Pressed close icon for touch interaction */
	private Image closeIconPressed;

	/** TextEditor instance used for editing */
	private static TextEditor textEditor = null;
	
	
	// Text

	/** Current user input */
	private String text = "";

	/** Hint shown when no user input */
	private String hint;

	/** Font used for input area */
	private Font font = Fonts.mediumFont;
	
	
	// Drawing

	/** Internal current text draw X coordinate */
	private int textX;

	 /** Internal current text draw Y coordinate */
	private int textY;

	/**
	 * Host the editor is parented to. Other methods cast it to Canvas, StringCallback or
	 * ListCanvas, so it must be an instance of whichever type each path uses.
	 */
	private Object host;

	/** Indicates that for current iteration, user is editing the text */
	private boolean editing = false;

	/** Indicates if the loading indicator is shown */
	private boolean loading = false;
	
	
	// Loading timers and behavior
	
	/** Timer that delays the search callback */
	private Timer loadingTimer;
	
	/** Task used on the loading timer */
	private CallbackTask loadingTask;

	/** Timer for the delayed clear after tapping the close icon */
	private Timer clearTimer;
	
	/** Current display state (0 to 5) */
	private int state = 1;

	/** Animation used on loading state */
	private Sprite spinner;

	/** Layer manager used for loading indicator */
	private LayerManager layers;

	/** Timer used to switch frames on loading animation */
	private Timer animTimer = null;

	
	// Misc
	
	/** Maximum input length. Defaulted to 255 */
	private int maxLength = 255;

	/** Listener notified when the virtual keyboard is shown or hidden */
	private KeyboardListener listener;

	/** When set, input actions report the text to the host immediately */
	private boolean reportAtOnce = false;

	
	/**
	 * Creates a new instance with the specified host.
	 * 
	 * @param host
	 *            Displayable element in which the TextField is drawn
	 */
	public InputField(Object host) {
		setHeight(40);
		setWidth(240);
		
		// With padding 0 the text starts 10 px in from the left and 10 px down from the top.
		this.textX = padding + 10;
		invalidate();
		this.textY = padding + 10;
		invalidate();

		// getIconX and the state 5 hint read closeIcon's width, so it must be loaded before the
		// first paint.
		closeIcon = ImageCache.getInstance().loadImage("/ico_formfield_close_Normal.png");
		closeIconPressed = ImageCache.getInstance().loadImage("/ico_formfield_close_Pressed.png");

		// Host
		this.host = host;

		// Listener
		VirtualKeyboard.setVisibilityListener(this);
	}

	/**
	 * Continues editing if the field is already being edited, otherwise
	 * shows the editor without focus.
	 */
	public final void activate() {
		// Prepare input text
		if (editing) {
			beginEditing(text);
		} else {
			// When not editing, the editor stays visible in the accent colour but without focus.
			openEditor(text);
			textEditor.setForegroundColor(accentColor);

			if (textEditor.getParent() != null) {
				textEditor.setFocus(false);
			}
			editing = false;

			// State 0 means idle and empty, and state 3 means idle with text.
			if (textEditor.getContent().equals("")) {
				setState(0);
			} else {
				setState(3);
			}
		}
	}

	/**
	 * Cases 0 and 5 break so that the divider and action icon are drawn after them. The other
	 * cases return. States 1 and 2 are editing, states 0 and 3 are idle.
	 */
	protected final void paint(Graphics g) {
		// The editor is positioned in host coordinates, so it is moved again on every paint in
		// case getY changed.
		syncEditorPosition();
		switch (state) {
		case 0:
			paintDarkHeader(g);
			paintHint(g);
			break;

		case 1:
			paintHeader(g);
			paintHint(g);
			paintFocusLine(g);
			paintActionIcon(g);
			return;

		case 2:
			paintHeader(g);

			// A visible editor draws its own text, so the hint appears only while the editor is
			// hidden.
			if (textEditor != null && !textEditor.isVisible()) {
				paintHint(g);
			}

			paintFocusLine(g);
			paintSpinner(g);
			paintCloseIcon(g);
			return;

		case 3:
			paintDarkHeader(g);
			paintFocusLine(g);
			paintCloseIcon(g);
			paintSpinner(g);
			return;

		case 4:
			paintDarkHeader(g);
			paintHint(g);
			paintDivider(g);
			return;

		case 5:
			paintDarkHeader(g);

			// Hint is drawn regardless of the current text
			g.setColor(hintColor);
			g.setFont(font);
			if (hint != null) {
				// The hint is cut to the width minus 30 minus the close icon. For example, 240 -
				// 30 - 20 = 190 for a 20 px icon.
				g.drawString(TextUtil.truncateToWidth(hint, font, getWidth()
						- 30 - closeIcon.getWidth()), textX, textY,
						Graphics.TOP | Graphics.LEFT);
			}
			break;

		default:
			return;
		}

		paintDivider(g);
		paintActionIcon(g);
	}


	private void paintDarkHeader(Graphics g) {
		g.setColor(0x000000);
		// The header band is always 43 px tall. The spinner area starts below it.
		g.fillRect(0, padding, getWidth(), 43);
	}


	private void paintHeader(Graphics g) {
		g.setColor(panelColor);
		g.fillRect(0, padding, getWidth(), 43);
	}


	private void syncEditorPosition()
	{
		if (textEditor != null && textEditor.isVisible()) {
			// Widget-local coordinates are shifted by getY(). For a widget at y = 100, the editor
			// goes to y = 110.
			textEditor.setPosition(textX, padding + textY + getY());
			textEditor.setCaretXY(textX, padding + textY + getY());
		}
	}


    private void paintDivider(Graphics g)
    {
		// Divider
		g.setColor(dividerColor);
		// The divider and the focus line share this spot, 33 px down and inset 6 px on each side,
		// so only one of them shows.
		g.drawLine(padding + 6, padding + 33, getWidth() - padding - 6,
				padding + 33);
    }
    

    private void paintFocusLine(Graphics g)
    {
		g.setColor(accentColor);
		g.drawLine(padding + 6, padding + 33, getWidth() - padding - 6,
				padding + 33);
    }


	private void paintActionIcon(Graphics g)
	{
		// Draw action icon
		if (actionIcon != null) {
			// The two padding terms cancel. The icon sits 10 px from the right edge and 9 px from
			// the top.
			g.drawImage(actionIcon, padding + getWidth() - padding - 10
					- actionIcon.getWidth(), padding + 9, Graphics.TOP
					| Graphics.LEFT);
		}
	}


	private void paintCloseIcon(Graphics g)
	{
		if (isVisible() && closeIconPressed != null) {
			g.drawImage(closeIconPressed, padding + getWidth() - padding
					- 10 - closeIconPressed.getWidth(), padding + 9,
					Graphics.TOP | Graphics.LEFT);
		} else if (closeIcon != null) {
			g.drawImage(closeIcon, getIconX(), padding + 9, Graphics.TOP
					| Graphics.LEFT);
		}
	}


	private void paintHint(Graphics g) {
		g.setColor(hintColor);
		g.setFont(font);

		// Hint draw
		if (text.equals("") && hint != null) {
			// The hint is cut at the icon's x so it never runs under the icon.
			String hint = TextUtil.truncateToWidth(this.hint, font, getIconX());
			g.drawString(hint, this.textX, this.textY, Graphics.TOP
					| Graphics.LEFT);
		}
	}

	private int getIconX() {
		// For a 240 px field and a 20 px icon this gives 210.
		return padding + getWidth() - padding - 10 - closeIcon.getWidth();
	}

	/**
	 * Hides the loading indicator and restores the default height.
	 */
	public final void reset() {
		// Undoes startSearch by dropping the height from 90 back to 40 and stopping the spinner
		// timer.
		setLoading(false);

		setHeight(40);

		if (animTimer != null) {
			animTimer.cancel();
		}

		invalidate();
	}

	private void paintSpinner(Graphics g) {
		// Clear loading area
		g.setColor(0);
		// Blanks everything below the header. At height 90 that is a 47 px band.
		g.fillRect(0, padding + 43, getWidth(), getHeight() - 43);

		// Draw Spinner
		if (spinner == null || layers == null) {
			return;
		}

		layers.paint(g, 100, 50);
	}

	
	/**
	 * textEditor is static, so every InputField shares it. It is detached from its previous parent
	 * before being set up for this field.
	 */
	private synchronized void openEditor(String content) {
		if (textEditor != null) {
			textEditor.setParent(null);
		}

		if (textEditor == null) {
			// Created only once, as a single-line editor. setSize then fits it to this field.
			textEditor = TextEditor.createTextEditor(getEditorWidth(), 0,
					getEditorWidth(), 1);
			textEditor.setMultiline(false);
		}

		textEditor.setSize(getEditorWidth(), getHeight());
		textEditor.setContent(content);
		textEditor.setFont(font);

		if ((host != null) && (textEditor.getParent() == null)) {
			try {
				// setParent can throw. The fallback parent is tried in this order: the main screen,
				// then the place search screen, then the current screen. If that also fails,
				// handleError is called.
				textEditor.setParent(host);
			} catch (Exception e) {
				try {
					Displayable displayable = (Displayable) TransitApp
							.getScreenManager().findInHistory(TripPlannerForm.class);

					if (displayable == null) {
						displayable = (Displayable) TransitApp
								.getScreenManager().findInHistory(SearchScreen.class);
					}

					if (displayable == null) {
						displayable = TransitApp.getScreenManager().getCurrent();
					}

					textEditor.setParent(displayable);
				} catch (Exception ex) {
					TransitApp.getScreenManager().handleError();
				}
			}
		}

		if (textEditor.isVisible()) {
			textEditor.setPosition(textX, padding + textY + getY());
		}

		textEditor.setCaretXY(textX, padding + textY + getY());
		// The caret goes to the end of the stored text.
		textEditor.setCaret(text.length());

		textEditor.setMaxSize(maxLength);
		textEditor.setTextEditorListener(this);

		// The editor is only shown once it has a parent.
		if (textEditor.getParent() != null) {
			textEditor.setVisible(true);
		}
	}

	private int getEditorWidth() {
		// For example, an icon x of 210 and a textX of 10 give 210 - 10 - 0 - 20 = 180 px.
		return getIconX() - textX - padding - 20;
	}

	/**
	 * Opens the editor with focus and white text, entering state 1 if empty or state 2 otherwise.
	 */
	private void beginEditing(String content) {
		openEditor(content);
		textEditor.setForegroundColor(editingColor);

		if (textEditor.getParent() != null) {
			textEditor.setFocus(true);
		}

		editing = true;

		if (textEditor.getContent().equals("")) {
			setState(1);
		} else {
			setState(2);
		}

		syncEditorPosition();
		invalidate();
	}

	public final void stopEditing(boolean removeFocus) {
		if (textEditor != null) {
			if (textEditor.getParent() != null) {
				textEditor.setFocus(false);
			}

			if (textEditor.getParent() != null) {
				textEditor.setVisible(true);
			}

			editing = false;

			// This is where editor content is copied back into text.
			text = textEditor.getContent();

			if (textEditor.getContent().equals("")) {
				setState(0);
			} else {
				// Idle text goes back to the accent colour.
				textEditor.setForegroundColor(accentColor);
				setState(3);
			}
			((Canvas) host).repaint();
		}

		invalidate();
	}
	

	/**
	 * Sets the icon drawn at the right hand side of the text field.
	 * 
	 * @param icon
	 *            Icon to be shown
	 */
	public final void setActionIcon(Image icon) {
		this.actionIcon = icon;
		invalidate();
	}

	/**
	 * Gets the current text written on input field.
	 * 
	 * @return Current text written on input field
	 */
	public final String getText() {
		return text;
	}

	/**
	 * Sets the current text written in input field.
	 * 
	 * @param text
	 *            Current text written
	 */
	public final void setText(String text) {
		this.text = text;
		invalidate();
	}

	/**
	 * Clears the stored text.
	 * 
	 */
	public final void clear() {
		text = "";
		invalidate();
	}

	/**
	 * Sets the hint/placeholder text.
	 * 
	 * @param hint
	 *            Hint string
	 */
	public final void setHint(String hint) {
		this.hint = hint;
		invalidate();
	}

	public final int getAccentColor() {
		return this.accentColor;
	}

	public final int getState() {
		return state;
	}

	/**
	 * Sets the widget state and performs appropriate invalidation.
	 */
	public final void setState(int state) {
		// Only states 0 to 5 are valid. Any other value throws IllegalArgumentException.
		if (state != 0 && state != 1
				&& state != 2 && state != 3
				&& state != 4 && state != 5) {
			throw new IllegalArgumentException();
		}

		this.state = state;
		invalidate();
	}

	public final void setEditing(boolean editing) {
		this.editing = editing;
	}

	public final boolean isEditing() {
		return this.editing;
	}

	/**
	 * Hides the loading indicator once a search has its result.
	 */
	public final void hideLoading() {
		reset();
	}

	private void setLoading(boolean visible) {
		this.loading = visible;
		invalidate();
	}

	public final void setReportAtOnce(boolean reportAtOnce) {
		this.reportAtOnce = reportAtOnce;
	}

	public final void inputAction(TextEditor editor, int action) {
		// In this mode each action reports the content to the host at once, with no delayed
		// search.
		if (reportAtOnce) {
			text = textEditor.getContent();
			if (text.equals("")) {
				setState(1);
			} else {
				setState(2);
			}
			((StringCallback) host).onCompleted(text);
			invalidate();
			((Canvas) host).repaint();
			return;
		}

		// User input action (aka onchange)
		if (text.equals("")) {
			cancelSearch();
			if (!textEditor.getContent().equals("")) {
				text = textEditor.getContent();
				setState(2);
				TransitApp.ignoreEvent(2);
				startSearch();
			} else if (state == 2) {
				reset();
				setState(1);
			}
		} else if (!text.equals(textEditor.getContent())) {
			// If the field was cleared, the empty text is reported right away instead of being
			// searched.
			cancelSearch();
			text = textEditor.getContent();
			if (!text.equals("")) {
				setState(2);
				TransitApp.ignoreEvent(2);
				startSearch();
			} else {
				reset();
				((StringCallback) host).onCompleted(text);
				setState(1);
			}
		} else {
			setState(2);
		}

		invalidate();
		((Canvas) host).repaint();
	}


	/**
	 * Searches are debounced. Each change cancels the pending timer, and a new task fires 2000 ms
	 * later with the text as it was at scheduling time.
	 */
	private void startSearch()
	{
		// Run a timeout and animation tasks to start search in 2 seconds
		loadingTimer = new Timer();
		loadingTask = new CallbackTask(text, (StringCallback) host);
		loadingTimer.schedule(loadingTask, 2000);

		// The spinner is set up only once per loading phase. reset() clears loading again.
		if (host != null && !loading) {
			setLoading(true);

			((ListCanvas) host).clearItems();
			((ListCanvas) host).addItem(this);
			// Grows from 40 to 90 px to fit the spinner area below the 43 px header.
			setHeight(90);

			layers = new LayerManager();

			// Load spinning animation
			Image spinnerImage = ImageCache.getInstance().loadImage(
					"/gauge_40x40_8x.png");
			spinner = new Sprite(spinnerImage, 40, 40);
			spinner.defineReferencePixel(spinnerImage.getWidth() / 2,
					spinnerImage.getHeight() / 2);

			layers.append(spinner);

			animTimer = new Timer();
			// A frame every 125 ms, which is 8 frames per second.
			animTimer.schedule(new SpinnerTask(this), 125, 125);
		}
	}

	/**
	 * Called when the virtual keyboard hides. It unlocks map gestures, calls the listener's onKeyboardHidden
	 * and commits any edit.
	 */
	public final void hideNotify(int reason) {
		if (ListCanvas.class.isAssignableFrom(host.getClass())) {
			((ListCanvas) host).unlockGesture();

			if (listener != null) {
				listener.onKeyboardHidden();
			}
		}

		if (editing) {
			stopEditing(true);
		}
	}

	/**
	 * Called when the virtual keyboard shows. It locks map gestures and calls the listener's
	 * onKeyboardShown.
	 */
	public final void showNotify(int reason) {
		if (ListCanvas.class.isAssignableFrom(host.getClass())) {
			((ListCanvas) host).lockGesture();

			if (listener != null) {
				listener.onKeyboardShown();
			}
		}
	}

	public final void handlePointer(int x, int y) {
		if (state == 2
				|| state == 3
				|| state == 5) {
			// A hit on the close icon is anything right of getIconX and more than 9 px down. It
			// cancels the pending search and clears the field after 400 ms.
			if (x > getIconX() && x < getWidth() && y > padding + 9
					&& y < getHeight()) {
				// Close icon tapped
				cancelSearch();
				// Simulate a quick click
				setPressed(true);
				clearTimer = new Timer();
				clearTimer.schedule(new SearchDelayTask(this), 400);
			}
		}

		// Any tap starts editing if it is not already active.
		if (!editing) {
			// Start editing
			beginEditing(text);
		}
	}

	public final void clearInput() {
		invalidate();
		if (textEditor != null) {
			// The editor and the stored text are cleared together, so the next inputAction sees no
			// change.
			textEditor.setContent("");
		}
		text = "";
	}

	private void cancelSearch() {
		invalidate();
		if (loadingTimer != null) {
			loadingTimer.cancel();
		}
	}

	public final void setListener(KeyboardListener listener) {
		this.listener = listener;
	}

	public final void setY(int y) {
		super.setY(y);
		invalidate();
	}


	public final void setHintColor(int color) {
		this.hintColor = color;
	}


	public final void limitLength(int length)
	{
		if (textEditor != null) {
			textEditor.setMaxSize(length);
		}
		maxLength = length;
	}


	/**
	 * Runs on the animation timer thread. serviceRepaints forces the frame to be painted now.
	 * spinner is always set before this timer starts.
	 */
	static void advanceSpinner(InputField field)
	{
		field.invalidate();
		field.spinner.nextFrame();
		((Canvas) field.host).repaint();
		((Canvas) field.host).serviceRepaints();
	}


	/**
	 * Package access for the timer tasks.
	 */
	static String peekText(InputField field)
	{
		return field.text;
	}


	static Object peekHost(InputField field)
	{
		return field.host;
	}
}
