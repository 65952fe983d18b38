/*
 * Holds a size, a new empty Path and a stroke width of 8; state is the only mutable field and
 * starts null.
 */
package app.optin.ui;

import android.graphics.Path;

public final class PathPainter implements MutableRef {
    public final int size;
    public final Path path;
    public final float strokeWidth;
    public TextDrawer state;

    public PathPainter(int size) {
        this.size = size;
        this.path = new Path();
        this.strokeWidth = 8.0f;
    }
}
