package app.map;

import com.nokia.net.HttpClient;
import com.nokia.maps.net.HttpClientFactory;
import com.nokia.net.JsonParser;
import com.nokia.net.JsonStreamReader;
import com.nokia.net.ServiceUrl;
import com.nokia.maps.service.GeoBounds;
import com.nokia.maps.service.StatusException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class CopyrightManager {
    final Object lock = new Object();
    private final Vector pendingListeners = new Vector();
    boolean loaded = false;
    boolean loading = false;
    private StringBuffer textBuffer = new StringBuffer();
    private ObjectRegistry registry = new ObjectRegistry();
    private Vector currentCopyrights;
    private static CopyrightManager instance = null;

    private CopyrightManager() {
    }
    
    public static CopyrightManager getInstance() {
        if (instance == null) {
            instance = new CopyrightManager();
        }
        
        return instance;
    }
    

    public final Vector getSchemeIds() {
        return registry.list;
    }

    /**
     * While a load is running, a new listener only joins the queue and is notified by that load's
     * drain. Otherwise a fresh loader thread starts, and it notifies at once if data is already
     * loaded.
     */
    public final void addListener(CompletionListener listener) {
        boolean startLoading = false;

        synchronized (lock) {
            pendingListeners.addElement(listener);
            if (!loading) {
                startLoading = true;
            }
        }

        if (startLoading) {
            CopyrightLoader loader = new CopyrightLoader(this);
            loader.start();
        }
    }

    public final boolean isLoaded() {
        return loaded;
    }

    /**
     * Removes listeners one at a time under the lock but calls them outside it, so a listener can
     * call back into the manager. An exception from one listener is swallowed so the rest are
     * still notified. Listeners added during the drain are picked up as well.
     */
    final void notifyListeners() {
        CompletionListener toBeNotified;

        do {
            toBeNotified = null;
            synchronized (lock) {
                if (!pendingListeners.isEmpty()) {
                    toBeNotified = (CompletionListener)pendingListeners
                                   .firstElement();
                    pendingListeners.removeElement(toBeNotified);
                }
            }
            if (null != toBeNotified) {
                try {
                    toBeNotified.onComplete();
                } catch (Throwable ignored) {
                }
            }
        } while (null != toBeNotified);
    }

    /**
     * Drains the queue the same way as notifyListeners, passing the error to each listener's
     * onError.
     */
    final void notifyError(Throwable e) {
        CompletionListener toBeNotified = null;

        do {
            toBeNotified = null;
            synchronized (lock) {
                if (!pendingListeners.isEmpty()) {
                    toBeNotified = (CompletionListener)pendingListeners
                                   .firstElement();
                    pendingListeners.removeElement(toBeNotified);
                }
            }
            if (null != toBeNotified) {
                try {
                    toBeNotified.onError(e);
                } catch (Throwable ignored) {
                }
            }
        } while (null != toBeNotified);
    }

    /**
     * Takes the part of the scheme name before its first dot and picks the first registry key that
     * is a prefix of it. For example, "normal.day" gives "normal", which key "normal" or "norm"
     * matches. Hashtable key order is unspecified, so when several keys match, any one may win. A
     * name with no dot makes substring throw StringIndexOutOfBoundsException.
     */
    public final void selectCopyright(String copyrightScheme) {
        synchronized (lock) {
            String base = copyrightScheme.substring(0, copyrightScheme.indexOf('.'));
            Hashtable regMap = registry.map;

            Vector copyrights = null;

            Enumeration e = regMap.keys();

            while (e.hasMoreElements()) {
                String key = (String)e.nextElement();
                if (base.indexOf(key) == 0) {
                    copyrights = (Vector)regMap.get(key);
                    break;
                }
            }

            // The selection is overwritten before the check, so a failed selection leaves no list
            // selected and getCopyrightText then returns an empty string.
            currentCopyrights = copyrights;
            if (currentCopyrights == null) {
                throw new IllegalArgumentException("No copyright");
            }
        }
    }

    final void loadNewestCopyrights() throws StatusException, IOException {
        ServiceUrl serviceUrl = new NewestCopyrightUrl();
        serviceUrl.toString();

        HttpClient client = HttpClientFactory.create();
        try {
            client.open(serviceUrl.toString());
            JsonParser in = new JsonStreamReader(client.openStream());
            Vector schemeIds = registry.list;
            in.expectToken(JsonParser.OPEN);

            while (in.nextToken() != JsonParser.OPEN) {
            }
            while (in.nextToken() != JsonParser.CLOSE) {
                in.checkToken(JsonParser.OPEN);
                String key = in.getName();
                if ("zoomLevels".equals(key)) {
                    while (in.nextToken() != JsonParser.CLOSE) {
                        key = in.getName();
                        if ("min".equals(key)) {
                            in.getInt();
                        } else if ("max".equals(key)) {
                            in.getInt();
                        }
                    }
                } else if ("schemes".equals(key)) {
                    while (in.nextToken() != JsonParser.OPEN) {
                    }
                    in.nextToken();

                    while (in.nextToken() != JsonParser.CLOSE) {
                        key = in.getName();
                        if ("id".equals(key)) {
                            schemeIds.addElement(in.getValue());
                        }
                        while (in.nextToken() != JsonParser.CLOSE) {
                        }
                        in.nextToken();
                    }
                } else if ("maps".equals(key)) {
                    String mapId = null;
                    boolean newest = false;

                    while (in.nextToken() != JsonParser.CLOSE) {
                        while (in.nextToken() != JsonParser.CLOSE) {

                            key = in.getName();
                            // While newest is true, later ids do not replace mapId. A later newest
                            // value other than "true" lets them replace it again.
                            if ("id".equals(key) && (mapId == null || !newest)) {
                                mapId = in.getValue();
                            }
                            if ("newest".equals(key)) {
                                newest = "true".equals(in.getValue());
                            }
                        }
                        in.nextToken();
                    }

                    if (newest && mapId != null) {
                        int dotIndex1 = mapId.indexOf('.');
                        int dotIndex2 = mapId.indexOf('.', dotIndex1 + 1);
                        int dotIndex3 = mapId.indexOf('.', dotIndex2 + 1);

                        String major = mapId.substring(0, dotIndex1);
                        String minor = mapId.substring(dotIndex1 + 1, dotIndex2);
                        String micro = mapId.substring(dotIndex2 + 1, dotIndex3);
                        String nano = mapId.substring(dotIndex3 + 1);

                        /* The map id must consist of four numeric parts */
                        Integer.parseInt(major);
                        Integer.parseInt(minor);
                        Integer.parseInt(micro);
                        Integer.parseInt(nano);
                    }
                } else {
                    in.skipObject();
                }
            }
        } finally {
            client.close();
        }
    }

    /**
     * Reads the map-info JSON as an object of scheme names, each holding a list of objects parsed
     * by LevelBoxes.parse. Each list is stored in registry.map under its scheme name, replacing
     * any earlier list for that name.
     */
    final void loadCopyrightSchemes() throws StatusException, IOException {
        ServiceUrl serviceUrl = new MapInfoUrl();
        serviceUrl.toString();

        HttpClient client = HttpClientFactory.create();
        try {
            client.open(serviceUrl.toString());
            JsonParser in = new JsonStreamReader(client.openStream());
            Hashtable copyrightLevelsMap = registry.map;
            in.expectToken(JsonParser.OPEN);

            while (in.nextToken() != JsonParser.CLOSE) {
                String scheme = in.getName();
                Vector levelBoxEntries = new Vector();
                while (in.nextToken() != JsonParser.CLOSE) {
                    in.checkToken(JsonParser.OPEN);

                    LevelBoxes levelBoxes = new LevelBoxes();
                    levelBoxes.parse(in);
                    levelBoxEntries.addElement(levelBoxes);
                }
                copyrightLevelsMap.put(scheme, levelBoxEntries);
            }
        } finally {
            client.close();
        }
    }

    /**
     * Joins with ", " the labels of each selected entry whose zoom range includes the viewport
     * zoom (both bounds inclusive) and whose boxes are null or include one intersecting the
     * viewport bounds. For example, matching entries labelled A and B give "A, B".
     */
    public final String getCopyrightText(TiledViewport viewport) {
        synchronized (lock) {
            GeoBounds bbox = viewport.getGeoBounds();
            textBuffer = new StringBuffer();

            for (int i = 0; currentCopyrights != null && i < currentCopyrights.size(); i++) {
                LevelBoxes levelBoxes = (LevelBoxes)currentCopyrights.elementAt(i);
                if (viewport.zoom >= levelBoxes.minLevel &&
                        viewport.zoom <= levelBoxes.maxLevel) {
                    // A null box list makes the entry apply everywhere within its zoom range.
                    boolean found = levelBoxes.boxes == null;

                    for (int j = 0; !found && j < levelBoxes.boxes.size(); j++) {
                        found |= ((GeoBounds)levelBoxes.boxes.elementAt(j)).intersects(bbox);
                    }
                    if (found) {
                        if (textBuffer.length() > 0) {
                            textBuffer.append(", ");
                        }
                        textBuffer.append(levelBoxes.label);
                    }
                }
            }
        }
        return textBuffer.toString();
    }
}
