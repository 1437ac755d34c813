/*
 * MapObject that groups MapObject children into buckets keyed by their zoom value. addLocation
 * places a child and makes this container its listener. It then recomputes the union of the
 * children's bounds here and in the direct parent, and passes the child to visit. queryRect
 * forwards the query to visible children in ascending key order, while draw is not supported.
 */
package app.map;

import com.nokia.map.Locatable;
import com.nokia.map.LocationSink;
import com.nokia.maps.service.GeoBounds;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Groups children into buckets keyed by node.getZoom(), with keys kept in ascending order. Its bounds
 * are the union of its children's bounds.
 */
public final class NodeContainer extends MapObject implements LocationSink {
    private final Vector orderedKeys;
    private final Hashtable buckets;

    public NodeContainer(NodeVisitor visitor) {
        super(visitor);
        this.orderedKeys = new Vector();
        this.buckets = new Hashtable();
    }

    public final void addLocation(Locatable node) {
        // Only MapObject instances carry the listener and bounds fields used below.
        if (!(node instanceof MapObject)) {
            throw new IllegalArgumentException("Map object was not created with correct map factory !");
        } else {
            MapObject child = (MapObject)node;
            int key = node.getZoom();
            Vector bucket;
            if (this.orderedKeys.indexOf(new Integer(node.getZoom())) == -1) {
                // keep the keys sorted in ascending order
                int position;
                // Stops at the first key greater than the new one. Example: keys [3, 7] and key 5
                // give position 1, so the keys become [3, 5, 7].
                for(position = 0; position < this.orderedKeys.size() && ((Integer)this.orderedKeys.elementAt(position)).intValue() <= key; ++position) {
                    ;
                }

                bucket = new Vector();
                bucket.addElement(node);
                child.listener = this;
                this.orderedKeys.insertElementAt(new Integer(key), position);
                this.buckets.put(new Integer(key), bucket);
            } else {
                // Only the bucket of the node's own key is searched for an equal object.
                if ((bucket = (Vector)this.buckets.get(new Integer(key))).contains(node)) {
                    throw new IllegalArgumentException("Object already exists.");
                }

                child.listener = this;
                bucket.addElement(node);
            }

            this.updateBounds();
            // Only the direct parent is refreshed, and the cast requires it to be a NodeContainer;
            // updateBounds does not notify further up.
            if (null != this.listener) {
                ((NodeContainer)this.listener).updateBounds();
            }

            this.map.visit(node);
        }
    }

    /**
     * Children with null bounds are skipped, and a null first bound is replaced by the next one
     * found, so bounds is null only when no child has any.
     */
    private void updateBounds() {
        Enumeration keys = this.orderedKeys.elements();
        GeoBounds union = null;

        while(keys.hasMoreElements()) {
            Vector bucket;
            if ((bucket = (Vector)this.buckets.get(keys.nextElement())) != null) {
                Enumeration members = bucket.elements();

                while(members.hasMoreElements()) {
                    MapObject member = (MapObject)members.nextElement();
                    if (union == null) {
                        union = member.bounds;
                    } else if (null != member.bounds) {
                        union = union.union(member.bounds);
                    }
                }
            }
        }

        this.bounds = union;
    }

    /**
     * Does nothing when this container is hidden; zoom is passed to each child unchanged.
     */
    public final void queryRect(Rect area, Vector results, int zoom) {
        if (this.isVisible()) {
            Enumeration keys = this.orderedKeys.elements();

            while(keys.hasMoreElements()) {
                Vector bucket;
                if ((bucket = (Vector)this.buckets.get(keys.nextElement())) != null) {
                    Enumeration members = bucket.elements();

                    while(members.hasMoreElements()) {
                        MapObject member;
                        if ((member = (MapObject)members.nextElement()).isVisible()) {
                            member.queryRect(area, results, zoom);
                        }
                    }
                }
            }
        }
    }

    public final void draw(MapEngine engine, Vector items) {
        throw new RuntimeException("Containers are not rendered");
    }
}
