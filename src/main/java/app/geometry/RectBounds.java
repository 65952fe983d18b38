/*
 * Stores an axis-aligned rectangle with its center computed once at construction; contains tests
 * whether a point lies inside, with edges counted as inside.
 */
package app.geometry;

public final class RectBounds {
    public final double left;
    public final double top;
    public final double right;
    public final double bottom;
    public final double centerX;
    public final double centerY;

    /**
     * Arguments come as left, right, top, bottom, which is not the field order; left 0 and right
     * 10 give centerX 5.
     */
    public RectBounds(double left, double right, double top, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.centerX = (left + right) / 2.0;
        this.centerY = (top + bottom) / 2.0;
    }

    public final boolean contains(double x, double y) {
        return left <= x && x <= right && top <= y && y <= bottom;
    }
}
