/*
 * Covers a ListCanvas with a tiled fade image and an animated spinner while a request runs. The
 * constructor swaps the screen's commands for a single back command and makes the overlay its
 * listener. startSpinner then starts a timer whose OverlayTask repaints the current screen every
 * 125 ms, and the screen's paint is expected to call paint here. stopSpinner, or the back command,
 * puts the saved commands and listener back. The back command also cancels the running request and
 * asks the screen to dismiss the overlay.
 */
package com.nokia.transit.ui.widget;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

import com.nokia.transit.core.TransitApp;
import com.nokia.transit.license.ImageCache;
import com.nokia.transit.logging.AsyncLogger;
import com.nokia.transit.http.RequestManager;
import com.nokia.transit.tripdetails.ListCanvas;

/**
 * Overlay with an animated spinner that is drawn over a screen while a
 * request runs. Its command cancels the current request.
 */
public final class LoadingOverlay implements CommandListener {

    private final Image background;
    private int viewWidth = 240;
    private Sprite spinnerSprite;
    private LayerManager spinnerLayers;
    private Timer timer = null;
    private ListCanvas screen;
    private Command[] savedCommands;
    private CommandListener savedListener;
    private Command backCommand;

    /**
     * The saved commands are removed before the back command is added. The saved commands and
     * listener must stay available for restoreCommands.
     */
    public LoadingOverlay(ListCanvas screen, Command[] savedCommands, CommandListener savedListener) {
        background = ImageCache.getInstance().loadImage("/BG_Fade.png");
        backCommand = new Command("", Command.BACK, 0);
        this.screen = screen;
        this.savedCommands = savedCommands;
        this.savedListener = savedListener;
        removeCommands();
        screen.addCommand(backCommand);
        screen.setCommandListener(this);
    }

    private void removeCommands() {
        for (int i = 0; i < savedCommands.length; i++) {
            screen.removeCommand(savedCommands[i]);
        }
    }

    public final void startSpinner() {
        if (screen != null) {
            spinnerLayers = new LayerManager();
            Image image = ImageCache.getInstance().loadImage("/evo_spinner_motion_large_combo.png");
            spinnerSprite = new Sprite(image, 80, 80);
            spinnerSprite.defineReferencePixel(image.getWidth() / 2, image.getHeight() / 2);
            spinnerLayers.append(spinnerSprite);
            timer = new Timer();
            try {
                // Delay and period of 125 ms give about 8 frame advances per second.
                // Timer.schedule throws IllegalStateException if the timer was cancelled or the
                // task was already scheduled; that case is logged instead of propagated.
                timer.schedule(new OverlayTask(this), 125, 125);
            } catch (IllegalStateException e) {
                AsyncLogger.logWarn(e.getMessage(), e);
            }
        }
    }

    public final void stopSpinner() {
        // The timer is null when startSpinner was never called, or did nothing because no screen
        // was set.
        if (timer != null) {
            timer.cancel();
        }
        restoreCommands();
        screen.repaint();
    }

    private void restoreCommands() {
        // Nothing is restored unless the screen, the saved commands and the saved listener are all
        // set.
        if (screen != null && savedCommands != null && savedListener != null) {
            screen.removeCommand(backCommand);
            for (int i = 0; i < savedCommands.length; i++) {
                screen.addCommand(savedCommands[i]);
            }
            screen.setCommandListener(savedListener);
        }
    }

    public final void paint(Graphics g) {
        // Tiles the fade image left to right until the 240 pixel view width is covered. For
        // example, a 100 pixel image is drawn at x 0, 100 and 200.
        for (int x = 0, w = background.getWidth(); x < viewWidth; x += w) {
            g.drawImage(background, x, 0, Graphics.LEFT + Graphics.TOP);
        }
        if (spinnerSprite != null && spinnerLayers != null) {
            // Each paint advances one sprite frame, so the animation speed follows the repaint
            // rate set by the timer.
            spinnerSprite.nextFrame();
            // An 80 pixel frame drawn at x 80 leaves 80 pixels on each side of a 240 pixel view,
            // which centers it.
            spinnerLayers.paint(g, 80, 120);
        }
    }

    /**
     * Only the back command is registered while the overlay is shown. Cancellation uses whatever
     * request type RequestManager reports as current.
     */
    public final void commandAction(Command c, Displayable d) {
        restoreCommands();
        RequestManager.getInstance().cancel(RequestManager.getInstance().getRequestType());
        screen.dismissOverlay();
        screen.repaint();
    }

    /**
     * The overlay argument is not used. This repaints whichever Canvas the screen manager shows at
     * that moment.
     */
    static void tickRepaint(LoadingOverlay overlay) {
        ((Canvas) TransitApp.getScreenManager().getCurrent()).repaint();
    }
}
