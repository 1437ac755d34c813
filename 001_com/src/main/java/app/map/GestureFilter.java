package app.map;

import com.nokia.ui.AbstractWidget;

/**
 * The layer MapCanvas adds on touch devices in front of TouchBehavior. It draws nothing and takes
 * no input of its own, so every pointer event passes on to TouchBehavior.
 */
public final class GestureFilter extends AbstractWidget {
    public GestureFilter() {
        super("GestureFilter", "1.0");
    }
}
