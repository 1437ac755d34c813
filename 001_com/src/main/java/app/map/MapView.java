package app.map;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.nokia.map.Locatable;
import com.nokia.map.MapLayer;
import com.nokia.map.MapViewport;
import com.nokia.map.Repaintable;
import com.nokia.map.ScreenPoint;
import com.nokia.map.TileProvider;
import com.nokia.maps.service.GeoBounds;
import com.nokia.maps.service.GeoPoint;
import com.nokia.maps.service.Observer;
import com.nokia.maps.service.TransitService;
import com.nokia.maps.service.Utils;
import com.nokia.transit.license.MemoryCleaner;

public final class MapView extends MapViewport implements MapListener, CompletionListener, NodeVisitor {
    private boolean failed;
    private GeoPoint center;
    private Repaintable listener;
    private BaseProviderSet baseProviders;
    private Image mapImage;
    private int baseMapScheme;
    private static RedrawThread renderer;
    private Observer requestNode;
    private final NodeContainer tileManager;
    private TileRenderer defaultLayer;
    private final TileViewport viewport;
    private final ElementSet tiles;
    private final ChildList overlays;
    private CopyrightManager providerRegistry;
    private final Vector providers = new Vector();
    private final TileLoader taskQueue;
    private String attribution;
    private AttributionPainter attributionPainter = new AttributionPainter();
    private final Object lock = new Object();

    /**
     * Resolution 128 or 256 is used as the tile size directly, -1 picks it from screen area and
     * memory, and any other value throws.
     */
    public MapView(int resolution, int width, int height) {
        int tileSize;
        switch (resolution) {
            case 128:
            case 256:
                tileSize = resolution;
                break;
            case -1:
                int size = width * height;
                boolean fast;
                if (Utils.hasFreeMemoryInfo()) {
                    fast = true;
                } else {
                    MemoryCleaner.collectGarbage();
                    fast = Runtime.getRuntime().totalMemory() > 3670016L;
                }
                // For example, 240x320 gives an area of 76800, which is at least 65536, so the
                // tile size is 256 when memory is judged sufficient and 128 otherwise; any area
                // below 65536 always gets 128.
                tileSize = (!fast || size < 65536) ? 128 : 256;
                break;
            default:
                throw new IllegalArgumentException(
                        "Resolution. Must be one of MapDisplay.MAP_RESOLUTION_AUTO, MAP_RESOLUTION_128_x_128 or MapDisplay.MAP_RESOLUTION_256_x_256");
        }
        this.viewport = new TileViewport(tileSize);
        this.viewport.setViewSize(width, height);
        this.center = new GeoPoint(0.0d, 0.0d, Float.NaN);
        this.baseProviders = new BaseProviderSet();
        // The renderer field is static and shared by every MapView, so the thread of an earlier
        // view is stopped before the field is replaced.
        if (renderer != null) {
            renderer.quit();
        }
        renderer = new RedrawThread(this);
        this.tileManager = new NodeContainer(this);
        this.providerRegistry = CopyrightManager.getInstance();
        this.overlays = new ChildList();
        this.tiles = new ElementSet();
        this.baseMapScheme = 0;
        this.defaultLayer = new TileRenderer(this.tileManager, TiledViewport.tileSize, TiledViewport.maxZoom);
        // Slot 0 of providers holds the base layer; setBaseProvider replaces it and
        // getTileProvider and updateTiles read it, and the order of the vector is the order in
        // which onTileLoaded stacks layer images.
        this.providers.addElement(this.defaultLayer);
        this.providers.addElement(this.defaultLayer);
        int tileWidth = TiledViewport.tileSize;
        // Counts the tiles that can cross each axis, one extra for a partial tile at either edge.
        // For example, width 240 with 128-pixel tiles gives 1 + 1 = 2, and the remainder 112 adds
        // one more, so 3; a remainder of 0 or 1 adds nothing.
        int needW = width / tileWidth + 1;
        if (width % tileWidth > 1) {
            needW++;
        }
        int needH = height / tileWidth + 1;
        if (height % tileWidth > 1) {
            needH++;
        }
        int taskCount = needW * needH;
        // A missing or non-positive maxThreads setting falls back to 6 or 2 workers; a value that
        // is not an integer makes Integer.parseInt throw NumberFormatException from the
        // constructor.
        String threadSetting = Utils.getConfigValue("com.nokia.maps.maxThreads");
        int maxThreads = 0;
        if (threadSetting != null) {
            maxThreads = Integer.parseInt(threadSetting.trim());
        }
        if (maxThreads <= 0) {
            maxThreads = Utils.hasFreeMemoryInfo() ? 6 : 2;
        }
        this.taskQueue = new TileLoader(this, taskCount, maxThreads);
        this.failed = false;
        // The redraw thread is started only after every field is set, because it was given this
        // instance when it was created.
        renderer.start();
    }

    public final double getMinZoom() {
        return 0.0d;
    }

    public final double getMaxZoom() {
        return TiledViewport.maxZoom;
    }

    public final void setRepaintListener(Repaintable l) {
        this.listener = l;
    }

    /**
     * Paints the cached zoom preview, then the tiles, then fills in black every strip of the view
     * that lies outside the viewport rectangle, and restores the caller's color afterwards.
     */
    public final void drawTiles(Graphics g) {
        int oldColor = g.getColor();
        paintBaseImage(g);
        paintTiles(g);
        g.setColor(0);
        Rect m = this.viewport.getViewportRect();
        int w = this.viewport.viewWidth;
        int h = this.viewport.viewHeight;
        if (m.top > 0) {
            g.fillRect(0, 0, w, m.top);
        }
        if (m.bottom < h) {
            g.fillRect(0, m.bottom, w, h - m.bottom);
        }
        if (m.left > 0) {
            g.fillRect(0, 0, m.left, h);
        }
        if (m.right < w) {
            g.fillRect(m.right, 0, w - m.right, h);
        }
        g.setColor(oldColor);
    }

    public final void drawOverlays(Graphics g) {
        this.attributionPainter.drawAttribution(g, this.viewport.viewHeight, this.attribution);
    }

    /**
     * mapImage holds the scaled preview that zoomAt builds; moving, recentering, resizing and
     * changing provider set it to null so a stale preview is never drawn.
     */
    private void paintBaseImage(Graphics g) {
        if (this.mapImage != null) {
            g.drawImage(this.mapImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * An entry's previous image is drawn in preference to its current one; the shared scratch
     * image fills an empty entry only when there is no preview behind it to show through.
     */
    private void paintTiles(Graphics g) {
        TileEntry[] arr = this.tiles.toArray();
        for (int i = 0; i < arr.length; i++) {
            TileEntry t;
            if ((t = arr[i]) != null) {
                // Drop the previous image when memory runs low.
                if (262144L > Utils.getFreeMemory()) {
                    t.oldImage = null;
                }
                Image img = null;
                if (t.oldImage != null) {
                    img = t.oldImage;
                } else {
                    img = t.image;
                }
                if (img == null && this.mapImage == null) {
                    img = RenderFacade.getInstance()
                            .getScratchImage(TiledViewport.tileSize);
                }
                if (img != null) {
                    g.drawImage(img, t.screenX, t.screenY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * For example, moving from (100, 50) to (90, 70) scrolls the viewport by -10 and 20; equal
     * points leave it alone, but the preview is still dropped.
     */
    private void moveBy(ScreenPoint oldPos, ScreenPoint newPos) {
        this.mapImage = null;
        int dx = newPos.getX() - oldPos.getX();
        int dy = newPos.getY() - oldPos.getY();
        if (dx != 0 || dy != 0) {
            this.viewport.scrollBy(dx, dy);
        }
    }

    /**
     * Keeps the existing tile entries (refreshTiles(false)), so only tiles that newly come into
     * view get added.
     */
    public final void pan(ScreenPoint oldPos, ScreenPoint newPos) {
        synchronized (this.lock) {
            moveBy(oldPos, newPos);
            refreshTiles(false);
        }
    }

    public final void panAndRecenter(ScreenPoint a, ScreenPoint b) {
        synchronized (this.lock) {
            moveBy(a, b);
            int half = this.viewport.viewWidth / 2;
            int h2 = this.viewport.viewHeight / 2;
            // Unlike pan, this also re-reads the center from the middle of the view.
            this.center = this.viewport.screenToGeo(half, h2);
            refreshTiles(false);
        }
    }

    /**
     * Takes a snapshot of the view and stretches it for a zoom in (delta 1) or shrinks it for a
     * zoom out (delta -1); any other delta leaves mapImage as it is. Because zoomAt sets mapImage
     * to null first, the snapshot holds only the tiles.
     */
    private void renderCachedImage(int delta) {
        Image result;
        Graphics gr;
        if (1 == delta) {
            result = Image.createImage(this.viewport.viewWidth, this.viewport.viewHeight);
            gr = result.getGraphics();
            paintBaseImage(gr);
            paintTiles(gr);
            this.mapImage = RenderFacade.getInstance().enlargeCenter(result);
            return;
        }
        if (-1 == delta) {
            result = Image.createImage(this.viewport.viewWidth, this.viewport.viewHeight);
            gr = result.getGraphics();
            paintBaseImage(gr);
            paintTiles(gr);
            RenderFacade.getInstance();
            this.mapImage = RenderFacade.shrinkToCenter(result);
        }
    }

    public final void zoomAt(double z, int pivotScreenX, int pivotScreenY) {
        // The requested zoom is rounded and range-checked before the lock is taken, so an
        // out-of-range value throws without changing any state.
        int newZoom = TransitService.round(z);
        if (newZoom < 0 || newZoom > TiledViewport.maxZoom) {
            throw new IllegalArgumentException("Zoom is out of range");
        }
        synchronized (this.lock) {
            int delta = newZoom - this.viewport.zoom;
            // Pending downloads are dropped before the zoom changes because requests for the old
            // zoom would no longer match any tile.
            clearTiles();
            this.mapImage = null;
            // A preview is built only for a one-level step and only when the estimated bytes for
            // the view are below free memory; for example, going from zoom 5 to 6 can show an
            // enlarged preview, but 5 to 8 shows none.
            if (1 == Math.abs(delta)) {
                long need = RenderFacade.getInstance()
                        .estimateBytes(this.viewport.viewWidth, this.viewport.viewHeight);
                if (need < Utils.getFreeMemory()) {
                    renderCachedImage(delta);
                }
            }
            applyZoom(newZoom);
            refreshTiles(true);
        }
    }

    public final void moveTo(GeoBounds bounds, boolean keepZoom) {
        synchronized (this.lock) {
            int zd = 0;
            GeoPoint northWest = bounds.getNorthWest();
            GeoPoint southEast = bounds.getSouthEast();
            clampCenter(bounds.getCenter());
            // Unless keepZoom is set, starts from the deepest zoom and halves both spans per level
            // until they fit. For example, 1000x600 in a 240x320 view becomes 500x300, then
            // 250x150, then 125x75, so zd is -3.
            applyZoom(keepZoom ? this.viewport.zoom : TiledViewport.maxZoom);
            ScreenPoint topLeft = this.viewport.project(northWest);
            ScreenPoint botRight = this.viewport.project(southEast);
            // The span is measured in pixels at the zoom just applied, one less than the
            // coordinate difference between the corners.
            int dx = botRight.getX() - topLeft.getX() - 1;
            int dy = botRight.getY() - topLeft.getY() - 1;
            if (!keepZoom && (dx >= this.viewport.viewWidth || dy >= this.viewport.viewHeight)) {
                while (dx > this.viewport.viewWidth || dy > this.viewport.viewHeight) {
                    dx >>= 1;
                    dy >>= 1;
                    zd--;
                }
            }
            // Tiles are cleared and reloaded only when the zoom was stepped down; with keepZoom
            // set zd stays 0, so existing tiles are kept.
            boolean doRefresh = zd != 0;
            if (doRefresh) {
                applyZoom(this.viewport.zoom + zd);
            }
            this.mapImage = null;
            refreshTiles(doRefresh);
        }
    }

    public final ScreenPoint toScreen(GeoPoint g) {
        ScreenPoint screenPoint;
        // The lock keeps the projection from reading the viewport halfway through a pan or zoom.
        synchronized (this.lock) {
            screenPoint = this.viewport.project(g);
        }
        return screenPoint;
    }

    public final int getZoomLevel() {
        return this.viewport.zoom;
    }

    public final void setCenter(GeoPoint geoPos) {
        synchronized (this.lock) {
            clampCenter(geoPos);
            this.mapImage = null;
        }
        refreshTiles(false);
    }

    public final void addMarker(Locatable marker) {
        synchronized (this.lock) {
            this.tileManager.addLocation(marker);
        }
    }

    /**
     * Empties the download queue and, while workers are active, interrupts each live worker thread
     * so no stale tile finishes loading, then reports a visibility change to the loader's
     * listener.
     */
    private void clearTiles() {
        TileLoader tl = this.taskQueue;
        tl.queue.setSize(0);
        if (tl.waiting) {
            for (int i = 0; i < TileLoader.workers.length; i++) {
                LoaderThread t;
                if ((t = TileLoader.workers[i]) != null && t.isAlive()) {
                    t.interruptThread();
                }
            }
            tl.queue.size();
        }
        this.taskQueue.listener.onVisibilityChanged(true);
    }

    private boolean shouldSkipUpdate() {
        if (this.failed) {
            return true;
        }
        boolean needWait = false;
        synchronized (this.lock) {
            if (!this.providerRegistry.isLoaded()) {
                needWait = true;
            }
        }
        if (needWait) {
            // Registers this view so that onComplete builds the providers when loading finishes.
            this.providerRegistry.addListener(this);
            return true;
        }
        if (!this.baseProviders.hasProviders()) {
            loadProviders();
            return true;
        }
        if (!this.taskQueue.waiting) {
            this.taskQueue.waiting = true;
            this.taskQueue.wakeWorkers();
        }
        return false;
    }

    /**
     * Drops every queued request that belongs to one of the given tiles, holding the queue's
     * monitor so workers cannot take requests in the meantime.
     */
    public final void removeTiles(Vector tiles) {
        TileLoader tl = this.taskQueue;
        tl.queue.size();
        tiles.size();
        synchronized (tl.queue) {
            Enumeration en = tiles.elements();
            while (en.hasMoreElements()) {
                TileEntry t = (TileEntry) en.nextElement();
                Enumeration qen = tl.queue.elements();
                while (qen.hasMoreElements()) {
                    TileRequest r = (TileRequest) qen.nextElement();
                    if (t.matchesRequest(r)) {
                        tl.queue.removeElement(r);
                    }
                }
            }
        }
        tl.queue.size();
    }

    /**
     * With clearTiles true every entry and queued request is thrown away so all visible tiles
     * reload from scratch; otherwise the visible tiles are merged with the existing ones. A flush
     * is requested only when the merge changed the set, and a redraw is always requested.
     */
    private void refreshTiles(boolean clearTiles) {
        if (clearTiles) {
            synchronized (this.tiles.items) {
                this.tiles.items.removeAllElements();
            }
            clearTiles();
        }
        Vector visible = new Vector();
        this.viewport.collectTiles(visible);
        if (this.tiles.merge(visible, this)) {
            renderer.requestFlush();
        }
        renderer.requestRedraw(clearTiles);
    }

    /**
     * Latitudes beyond 85 degrees either way are not stored; the viewport is recentered on the
     * previous center, and the center is then re-read from the middle of the view. For example, a
     * point at latitude 89 keeps the old center, while latitude 40 is stored as given.
     */
    private void clampCenter(GeoPoint geoPos) {
        boolean rewrite = false;
        if (85.0d < Math.abs(geoPos.getLatitude())) {
            rewrite = true;
        } else {
            this.center = geoPos;
        }
        this.viewport.setCenter(this.center);
        if (rewrite) {
            int half = this.viewport.viewWidth / 2;
            int h2 = this.viewport.viewHeight / 2;
            this.center = this.viewport.screenToGeo(half, h2);
        }
    }

    public final ChildList getOverlays() {
        return this.overlays;
    }

    /**
     * Each overlay layer is detached and attached again so it goes through attach once more with
     * the new size already in place.
     */
    public final void setViewSize(int width, int height) {
        this.viewport.setViewSize(width, height);
        clampCenter(this.center);
        MapLayer[] layers = this.overlays.toArray();
        for (int i = 0; i < layers.length; i++) {
            layers[i].detach(this);
            layers[i].attach(this);
        }
        this.mapImage = null;
        refreshTiles(true);
    }

    public final void onComplete() {
        synchronized (this.lock) {
            this.requestNode = null;
            loadProviders();
        }
    }

    public final void onError(Throwable e) {
        synchronized (this.lock) {
            // Once failed is set, shouldSkipUpdate returns true on every later call, so no further
            // tiles are requested.
            this.failed = true;
            this.requestNode = null;
        }
        markFailed(e);
    }

    public final int getWidth() {
        return this.viewport.viewWidth;
    }

    public final int getHeight() {
        return this.viewport.viewHeight;
    }

    public final GeoPoint getCenter() {
        // Callers get a new GeoPoint rather than the field, so changing it does not move the map.
        return new GeoPoint(this.center);
    }

    /**
     * A null item releases every tile; otherwise only tiles whose object list holds the item, or
     * whose area contains it in the tile manager, are released, and a flush is requested only if a
     * release reported a change.
     */
    public final void visit(Locatable item) {
        boolean changed = false;
        TileEntry[] arr = this.tiles.toArray();
        for (int i = 0; i < arr.length; i++) {
            int x = arr[i].x;
            int y = arr[i].y;
            int zoom = arr[i].zoom;
            if (item == null
                    || (arr[i].objects != null ? arr[i].objects.contains(item)
                    : false) || hasOverlayAt(x, y, zoom, item)) {
                changed |= arr[i].release();
            }
        }
        if (changed) {
            renderer.requestFlush();
        }
    }

    private boolean hasOverlayAt(int x, int y, int zoom, Locatable item) {
        // Builds the tile's rectangle in world pixels; for example, tile (3, 2) with 128-pixel
        // tiles covers (384, 256) to (512, 384).
        int px = x * TiledViewport.tileSize;
        int py = y * TiledViewport.tileSize;
        Rect rr = new Rect(px, py, TiledViewport.tileSize + px, TiledViewport.tileSize + py);
        Vector hits = new Vector();
        synchronized (this.lock) {
            this.tileManager.queryRect(rr, hits, zoom);
        }
        if (hits.isEmpty()) {
            return false;
        }
        return hits.contains(item);
    }

    public final void onVisibilityChanged(boolean visible) {
        this.overlays.toArray();
        if (this.listener != null) {
            this.listener.requestRepaint();
        }
    }

    /**
     * Takes a scheme index from 0 to 4, not a zoom level. Before the base providers exist the
     * value is only stored for loadProviders to apply later, so an invalid index does not throw
     * until then.
     */
    public final void setMapScheme(int zoomLevel) {
        TileProvider chosen;
        if (!this.baseProviders.hasProviders()) {
            this.baseMapScheme = zoomLevel;
            return;
        }
        BaseProviderSet p = this.baseProviders;
        switch (zoomLevel) {
            case 0:
                chosen = p.findProvider("normal.day");
                break;
            case 1:
                chosen = p.findProvider("terrain.day");
                break;
            case 2:
                chosen = p.findProvider("satellite.day");
                break;
            case 3:
                chosen = p.findProvider("hybrid.day");
                break;
            case 4:
                chosen = p.findProvider("normal.day.transit");
                break;
            default:
                throw new IllegalArgumentException("baseMapScheme < MapSchemeTypes.NORMAL || baseMapScheme > MapSchemeTypes.TRANSIT");
        }
        setBaseProvider(chosen);
    }

    private void setBaseProvider(TileProvider newBase) {
        boolean ok = false;
        if (newBase == null || !(newBase instanceof TileProvider)) {
            throw new IllegalArgumentException("Cannot set null base Provider.");
        }
        TileProvider[] list = this.baseProviders.providers;
        for (int i = 0; i < list.length; i++) {
            if (list[i].getProviderName().equals(newBase.getProviderName())) {
                ok = true;
                break;
            }
        }
        if (!ok) {
            throw new IllegalArgumentException("Provider not in base providers");
        }
        this.providerRegistry.selectCopyright(newBase.getProviderName());
        this.providers.removeElementAt(0);
        this.providers.insertElementAt(newBase, 0);
        this.mapImage = null;
        refreshTiles(true);
    }

    public final TileProvider getTileProvider() {
        return (TileProvider) this.providers.elementAt(0);
    }

    /**
     * New layers go to the front of the overlay list, so the most recently added layer comes
     * first.
     */
    public final void addLayer(MapLayer layer) {
        ChildList list = this.overlays;
        synchronized (list.lock) {
            list.children.insertElementAt(layer, 0);
        }
        layer.attach(this);
    }

    /**
     * Only sets failed when a repaint listener is registered, unlike onError, which sets it
     * unconditionally.
     */
    private void markFailed(Throwable t) {
        if (this.listener != null) {
            this.failed = true;
        }
    }

    public final void onError2(Throwable t) {
        markFailed(t);
    }

    /**
     * Each matching entry that is not pending accepts a result only from the provider at index
     * state + 1, so responses that arrive out of order are ignored. The base image starts the
     * stack and updates the attribution; a later layer is composed over the image built so far.
     * The next provider is then either the default layer, rendered here without a download, or
     * queued. For example, with the base at index 0 and the default layer at index 1, a base image
     * for a tile in state -1 gives prov 0, n becomes 1, and providers[1] is rendered locally.
     */
    public final void onTileLoaded(TileRequest req, byte[] data) {
        Image img = req.provider.decodeTile(data);
        Enumeration tlist = this.tiles.findMatching(req).elements();
        while (tlist.hasMoreElements()) {
            TileEntry t = (TileEntry) tlist.nextElement();
            int prov = this.providers.indexOf(req.provider);
            if (!t.pending) {
                Image composed = img;
                int n = t.state + 1;
                Image imgSoFar = t.image;
                if (n == prov) {
                    if (n == 0) {
                        this.attribution = this.providerRegistry
                                .getCopyrightText(this.viewport);
                        n = 1;
                        imgSoFar = composed;
                    } else if (imgSoFar != null) {
                        composed = RenderFacade.getInstance().compose(imgSoFar, composed);
                        n++;
                    }
                    if (imgSoFar != null && t.state + 1 == prov) {
                        t.setImage(composed, prov);
                        TileProvider nextProv = null;
                        if (this.providers.size() > n) {
                            nextProv = (TileProvider) this.providers.elementAt(n);
                        }
                        TileRequest result = new TileRequest(nextProv, t.zoom, t.x, t.y);
                        if (this.defaultLayer == nextProv) {
                            Image tileImage = t.image;
                            int defaultIndex = this.providers.indexOf(this.defaultLayer);
                            if (tileImage != null && t.state >= 0) {
                                tileImage = this.defaultLayer.renderTile(t, tileImage);
                            }
                            int nextState = 1 + t.state;
                            if (tileImage != null && nextState == defaultIndex) {
                                synchronized (t.lock) {
                                    t.setImage(tileImage, nextState);
                                    synchronized (t.lock) {
                                        t.oldImage = t.image;
                                        t.loaded = false;
                                        t.invalid = false;
                                        t.pending = true;
                                    }
                                }
                            }
                        } else {
                            this.taskQueue.addRequest(result);
                            this.taskQueue.wakeWorkers();
                        }
                    }
                }
            }
        }
        if (this.listener != null) {
            this.listener.requestRepaint();
        }
        if (this.listener != null) {
            TileEntry[] arr = this.tiles.toArray();
            if (0 != arr.length) {
                // Scans past the finished tiles; the result is not used.
                for (int i = 0; i < arr.length && arr[i].pending; i++) {
                }
            }
        }
    }

    public final void updateTiles() {
        if (shouldSkipUpdate()) {
            return;
        }
        // The sort works on the array copy, so the order of the ElementSet itself does not change.
        TileEntry[] list = this.tiles.toArray();
        int size = list.length - 1;
        boolean swapped = true;
        while (swapped && size > 0) {
            swapped = false;
            for (int i = 0; i < size; i++) {
                // Bubble sort by centerDistance, farthest first, so the farthest entries are
                // queued first. For example, 5, 9, 2 becomes 9, 5, 2.
                if (list[i].centerDistance < list[i + 1].centerDistance) {
                    swapped = true;
                    TileEntry swap = list[i];
                    list[i] = list[i + 1];
                    list[i + 1] = swap;
                }
            }
            size--;
        }
        // Every tile starts from the base provider in slot 0; later layers are requested one by
        // one from onTileLoaded.
        TileProvider baseProvider = (TileProvider) this.providers.elementAt(0);
        boolean schedule = false;
        for (int i2 = 0; i2 < list.length; i2++) {
            TileEntry tile;
            // Only entries for which markEmpty returns true get a request, and the workers are
            // woken just once after the loop, not per request.
            if ((tile = list[i2]).markEmpty()) {
                TileRequest req = new TileRequest(baseProvider, tile.zoom, tile.x, tile.y);
                this.taskQueue.addRequest(req);
                schedule = true;
            }
        }
        if (schedule) {
            this.taskQueue.wakeWorkers();
        }
    }

    /**
     * Out-of-range zooms are ignored silently here; zoomAt has already thrown for them. Offsets
     * scale by one power of two per level; for example, going from zoom 3 to 5 turns an offset of
     * 100 into 400, and back again gives 100. The center is then clamped again against the new
     * world size.
     */
    private void applyZoom(int newZoom) {
        if (newZoom > TiledViewport.maxZoom || newZoom < 0) {
            return;
        }
        int zd = newZoom - this.viewport.zoom;
        this.viewport.zoom = newZoom;
        this.viewport.worldSize = (1 << this.viewport.zoom) * TiledViewport.tileSize;
        if (zd < 0) {
            this.viewport.offsetX >>= -zd;
            this.viewport.offsetY >>= -zd;
        } else if (zd > 0) {
            this.viewport.offsetX <<= zd;
            this.viewport.offsetY <<= zd;
        }
        clampCenter(this.center);
    }

    /**
     * Builds one TileUrlProvider per scheme id from the registry, then applies the scheme stored
     * by an earlier setMapScheme call; once providers exist this does nothing.
     */
    private void loadProviders() {
        if (!this.baseProviders.hasProviders()) {
            Vector schemes = this.providerRegistry.getSchemeIds();
            TileProvider[] tmp = new TileProvider[schemes.size()];
            for (int i = 0; i < tmp.length; i++) {
                String sid = (String) schemes.elementAt(i);
                tmp[i] = new TileUrlProvider(sid, TiledViewport.tileSize);
            }
            this.baseProviders.providers = tmp;
            setMapScheme(this.baseMapScheme);
        }
    }
}
