/*
 * Immutable pair of double coordinates passed to and from MercatorProjection, with a toString that
 * prints both values.
 */
package geo;

public final class Point2 {
    public final double x;
    public final double y;

    public Point2(final double x, final double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "Point{" + "x=" + x + ", y=" + y + '}';
    }
}
