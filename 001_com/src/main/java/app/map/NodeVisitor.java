package app.map;

/**
 * Callback for a node; NodeContainer calls it after adding a child.
 */
public interface NodeVisitor {
    void visit(com.nokia.a.d.i node);
}
