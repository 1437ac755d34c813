/*
 * Holds map layers in a Vector guarded by a separate lock object; toArray copies them out under
 * that lock, so callers get a fixed snapshot array.
 */
package app.map;

import com.nokia.map.MapLayer;

import java.util.Vector;

public final class ChildList {
    final Vector children;
    final Object lock;

    public ChildList() {
        this.children = new Vector();
        this.lock = new Object();
    }

    public final MapLayer[] toArray() {
        MapLayer[] layers;
        synchronized(this.lock) {
            layers = new MapLayer[this.children.size()];
            this.children.copyInto(layers);
        }

        return layers;
    }
}
