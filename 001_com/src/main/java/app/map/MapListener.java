package app.map;

/**
 * Told by the tile loaders of each loaded tile and of a failed load, and asked to redraw the view
 * after its tiles have changed.
 */
public interface MapListener {
    void onTileLoaded(TileRequest request, byte[] data);

    void onError(Throwable error);

    void onVisibilityChanged(boolean visible);
}
