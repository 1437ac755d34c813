package com.nokia.map;

/**
 * The input listener of a map layer: MapCanvas hands it the key and pointer events, and each
 * method returns whether the event was handled.
 */
public interface TileVisibility {
    /**
     * Key pressed (key code, game action).
     */
    boolean isInsideBounds(int row, int col);

    /**
     * Key released (key code, game action).
     */
    boolean isValidTile(int row, int col);

    /**
     * Key held (key code, game action, repeat count).
     */
    boolean isWithinZoomRange(int row, int col, int zoom);

    /**
     * Pointer dragged to (x, y).
     */
    boolean isEdgeTile(int row, int col);
    
    /**
     * Pointer pressed at (x, y).
     */
    boolean isCornerTile(int row, int col);
    
    /**
     * Pointer released at (x, y).
     */
    boolean isHiddenTile(int row, int col);
}
