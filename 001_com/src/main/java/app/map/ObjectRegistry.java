/*
 * Holds a Hashtable and a Vector for package code; it has no methods.
 */
package app.map;

import java.util.Hashtable;
import java.util.Vector;

public final class ObjectRegistry {
    final Hashtable map = new Hashtable();
    final Vector list = new Vector();
}
