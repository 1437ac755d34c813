/*
 * Callback that NodeContainer calls with each node added to it.
 */
package app.map;

import com.nokia.map.Locatable;

public interface NodeVisitor {
    void visit(Locatable node);
}
