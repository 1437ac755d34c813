package com.nokia.map;

/**
 * The input listener of a map layer: MapCanvas hands it the key and pointer events, and each
 * method returns whether the event was handled.
 */
public interface InputListener {
    /**
     * Key released (key code, game action).
     */
    boolean onKeyRelease(int keyCode, int gameAction);

    /**
     * Key pressed (key code, game action).
     */
    boolean onKeyPress(int keyCode, int gameAction);

    /**
     * Key held (key code, game action, repeat count).
     */
    boolean onKeyRepeat(int keyCode, int gameAction, int repeatCount);

    /**
     * Pointer dragged to (x, y).
     */
    boolean onPointerDrag(int x, int y);
    
    /**
     * Pointer pressed at (x, y).
     */
    boolean onPointerPress(int x, int y);
    
    /**
     * Pointer released at (x, y).
     */
    boolean onPointerRelease(int x, int y);
}
