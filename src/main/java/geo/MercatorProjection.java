/*
 * Converts between latitude/longitude and coordinates on a square Web Mercator world of side
 * worldSize, with x growing eastward and y growing southward. toPoint and toLatLng are inverses;
 * for example, with size 256, latitude 0 and longitude 0 map to (128, 128).
 */
package geo;

import com.google.android.gms.maps.model.LatLng;

public final class MercatorProjection {

    public final double worldSize;

    public MercatorProjection(final double size) {
        this.worldSize = size;
    }

    public LatLng toLatLng(final Point2 point) {
        final double x = point.x;
        final double size = worldSize;
        // At y = size/2 the exponent is 0, atan(1) gives 45°, doubled gives 90°, so lat = 90 - 90
        // = 0.
        final double lat = 90.0 - Math.toDegrees(Math.atan(Math.exp(-(0.5 - point.y / size) * 2.0 * Math.PI)) * 2.0);
        return new LatLng(lat, (x / size - 0.5) * 360.0);
    }

    public Point2 toPoint(final LatLng latLng) {
        final double a = 0.5 + latLng.longitude / 360.0;
        final double log = Math.sin(Math.toRadians(latLng.latitude)); //sin of latitude
        // At latitude ±90 the sine is ±1 and the log diverges, so the poles give an infinite y.
        final double b = 0.5 + 0.5 * Math.log(((1 + log) / (1 - log))) / (-2 * Math.PI);
        return new Point2(a * worldSize, b * worldSize);
    }

}
