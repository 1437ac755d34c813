/*
 * Keeps TileEntry objects in a Vector and synchronizes on that Vector for lookups and
 * reconciliation. toArray snapshots the entries, and findMatching collects those whose
 * matchesRequest accepts a request. merge brings the set in line with a fresh list: it updates
 * entries that share a key, adds new ones, and removes, invalidates and reports to the MapView
 * those that vanished.
 */
package app.map;

import java.util.Enumeration;
import java.util.Vector;

public final class ElementSet {
    final Vector items = new Vector();

    public final TileEntry[] toArray() {
        TileEntry[] entries;
        synchronized(this.items) {
            entries = new TileEntry[this.items.size()];
            this.items.copyInto(entries);
        }

        return entries;
    }

    public final Vector findMatching(TileRequest request) {
        Vector matches = new Vector();
        synchronized(this.items) {
            Enumeration entries = this.items.elements();

            // The inner loop skips non-matching entries; the method returns from inside the lock
            // once the enumeration is spent, so an empty set yields an empty Vector.
            while(true) {
                TileEntry entry;
                do {
                    if (!entries.hasMoreElements()) {
                        return matches;
                    }
                } while(!(entry = (TileEntry)entries.nextElement()).matchesRequest(request));

                matches.addElement(entry);
            }
        }
    }

    /**
     * Returns true only when an entry was added or removed; position updates alone leave it false.
     * Example: items {A, B} and incoming {B2, C}, where B2 shares B's key, update B from B2, drop
     * A and add C.
     */
    public final boolean merge(Vector incoming, MapView view) {
        Vector removed = new Vector();
        boolean changed = false;
        synchronized(this.items) {
            // refresh known entries from the incoming ones, collect those no longer present
            Enumeration current = this.items.elements();

            while(current.hasMoreElements()) {
                boolean found = false;
                TileEntry entry = (TileEntry)current.nextElement();
                Enumeration updates = incoming.elements();

                // There is no break, so if several incoming entries share a key, the last one's
                // target info stays.
                while(updates.hasMoreElements()) {
                    TileEntry update = (TileEntry)updates.nextElement();
                    if (entry.sameKey(update)) {
                        entry.setTargetInfo(update.screenX, update.screenY, update.centerDistance);
                        found = true;
                    }
                }

                if (!found) {
                    changed = true;
                    removed.addElement(entry);
                }
            }

            // add incoming entries that are not known yet
            Enumeration updates = incoming.elements();

            while(updates.hasMoreElements()) {
                TileEntry update = (TileEntry)updates.nextElement();
                boolean known = false;
                Enumeration existing = this.items.elements();

                while(existing.hasMoreElements()) {
                    if (((TileEntry)existing.nextElement()).sameKey(update)) {
                        known = true;
                    }
                }

                // Because items grows inside this loop, a key repeated in incoming is added only
                // once, from its first occurrence.
                if (!known) {
                    changed = true;
                    this.items.addElement(update);
                }
            }
        }

        incoming.size();
        this.items.size();
        Enumeration stale = removed.elements();

        TileEntry entry;
        while(stale.hasMoreElements()) {
            entry = (TileEntry)stale.nextElement();
            this.items.removeElement(entry);
            entry.markInvalid();
        }
        view.removeTiles(removed);
        this.items.size();
        return changed;
    }
}
