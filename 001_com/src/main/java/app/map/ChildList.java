package app.map;

import java.util.Vector;

/**
 * children is guarded by lock, not by the Vector. toArray returns a snapshot copy.
 */
public final class ChildList {
    final Vector children;
    final Object lock;

    public ChildList() {
        this.children = new Vector();
        this.lock = new Object();
    }

    public final com.nokia.a.d.d_2[] toArray() {
        com.nokia.a.d.d_2[] layers;
        synchronized(this.lock) {
            layers = new com.nokia.a.d.d_2[this.children.size()];
            this.children.copyInto(layers);
        }

        return layers;
    }
}
