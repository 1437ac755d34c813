package com.nokia.map;

/**
 * A TileVisibility responds if a tile in the given coordinate (row, col) should
 * be rendered. Essentially, it is a filter for tiles that need to be rendered.
 */
public interface TileVisibility {
    /**
     * Returns whether the tile is inside bounds of the map view.
     */
    boolean isInsideBounds(int row, int col);

    /**
     * Returns whether the tile is a valid tile.
     */
    boolean isValidTile(int row, int col);

    /**
     * Returns whether the tile is within the zoom level range.
     */
    boolean isWithinZoomRange(int row, int col, int zoom);

    /**
     * Returns whether the tile is an edge tile of the map view.
     */
    boolean isEdgeTile(int row, int col);
    
    /**
     * Returns whether the tile is a corner tile of the map view.
     */
    boolean isCornerTile(int row, int col);
    
    /**
     * Returns whether the tile is hidden.
     */
    boolean isHiddenTile(int row, int col);
}
