// STAND-IN for the Google Play services maps renderer (the maps module that Play services brings
// on a device; no registry serves it), so that the served play-services-maps and
// android-maps-utils run unchanged under Robolectric. install() puts it in the library's creator
// slot; each MapView then gets a plain map that draws only its shown markers (a dot and the
// title, no tiles): it keeps its camera, markers and listeners, tells the camera-idle listener
// when the camera stops, and taps a marker on request.
package stubs.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IMapViewDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

public final class MapRendererStandIn {

    /** The maps made so far, the newest last. */
    public static final List<StandInMap> maps = new ArrayList<>();

    private MapRendererStandIn() {
    }

    /** Makes this the renderer that MapView, MapsInitializer and the factories use. */
    public static void install() {
        try {
            Class<?> creatorType = Class.forName("com.google.android.gms.maps.internal.zzf");
            Field slot = Class.forName("com.google.android.gms.maps.internal.zzcc").getDeclaredField("zzc");
            slot.setAccessible(true);
            slot.set(null, proxy(creatorType, MapRendererStandIn::create));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("maps library version without the expected creator slot", e);
        }
    }

    /** The newest map, or null. */
    public static StandInMap lastMap() {
        return maps.isEmpty() ? null : maps.get(maps.size() - 1);
    }

    /** The creator: camera updates, icons and map views. */
    private static Object create(Method method, Object[] args) {
        switch (method.getName()) {
            case "zze": return proxy(ICameraUpdateFactoryDelegate.class, MapRendererStandIn::cameraUpdate);
            case "zzj": return proxy(method.getReturnType(), MapRendererStandIn::icon);
            case "zzg":
                StandInMap map = new StandInMap((Context) ObjectWrapper.unwrap((IObjectWrapper) args[0]),
                        (GoogleMapOptions) args[1]);
                maps.add(map);
                return map.viewDelegate;
            default: return defaultValue(method);
        }
    }

    /** A camera update is the change it makes to a camera position. */
    private static Object cameraUpdate(Method method, Object[] args) {
        UnaryOperator<CameraPosition> change;
        switch (method.getName()) {
            case "newCameraPosition": change = p -> (CameraPosition) args[0]; break;
            case "newLatLng": change = p -> new CameraPosition((LatLng) args[0], p.zoom, p.tilt, p.bearing); break;
            case "newLatLngZoom": change = p -> new CameraPosition((LatLng) args[0], (Float) args[1], p.tilt, p.bearing); break;
            // A bounds update here only centres the camera on the bounds and keeps the current
            // zoom, whereas the real map picks the zoom that fits the bounds, with any padding,
            // into the view.
            case "newLatLngBounds":
            case "newLatLngBoundsWithSize":
                change = p -> new CameraPosition(((LatLngBounds) args[0]).getCenter(), p.zoom, p.tilt, p.bearing);
                break;
            // Zoom changes here are never clamped, so zoomIn, zoomOut, zoomTo and zoomBy can leave
            // the 2 to 21 range that getMinZoomLevel and getMaxZoomLevel report; the real map
            // keeps the camera's zoom within its limits.
            case "zoomIn": change = p -> new CameraPosition(p.target, p.zoom + 1, p.tilt, p.bearing); break;
            case "zoomOut": change = p -> new CameraPosition(p.target, p.zoom - 1, p.tilt, p.bearing); break;
            case "zoomTo": change = p -> new CameraPosition(p.target, (Float) args[0], p.tilt, p.bearing); break;
            // zoomByWithFocus ignores its focus point and keeps the camera target, unlike the real
            // map, which zooms so that the focus point stays at the same place on screen.
            case "zoomBy":
            case "zoomByWithFocus":
                change = p -> new CameraPosition(p.target, p.zoom + (Float) args[0], p.tilt, p.bearing);
                break;
            // Any other update, such as a scroll by pixels, leaves the camera where it is, while
            // the real map would apply it.
            default: change = p -> p;
        }
        return ObjectWrapper.wrap(change);
    }

    /** An icon is its hue (the default marker is red, hue 0), its bitmap or what names it. */
    private static Object icon(Method method, Object[] args) {
        if ("zzd".equals(method.getName())) {
            return ObjectWrapper.wrap(0.0f);
        }
        return ObjectWrapper.wrap(args != null && args.length > 0 ? args[0] : method.getName());
    }

    /** One map view and its map. */
    public static final class StandInMap {
        public CameraPosition camera;
        public final List<StandInMarker> markers = new ArrayList<>();
        /** The listeners the map was given, by the name of the call that set them. */
        public final Map<String, Object> listeners = new HashMap<>();
        public final View view;
        final Object viewDelegate;
        final IGoogleMapDelegate mapDelegate;
        private int nextMarker;

        StandInMap(Context context, GoogleMapOptions options) {
            view = new FrameLayout(context) {
                @Override
                protected void dispatchDraw(Canvas canvas) {
                    drawMarkers(canvas);
                    super.dispatchDraw(canvas);
                }
            };
            camera = options != null && options.getCamera() != null ? options.getCamera()
                    : new CameraPosition(new LatLng(0, 0), 2, 0, 0);
            mapDelegate = proxy(IGoogleMapDelegate.class, this::map);
            viewDelegate = proxy(IMapViewDelegate.class, this::mapView);
        }

        private Object mapView(Method method, Object[] args) {
            switch (method.getName()) {
                case "getView": return ObjectWrapper.wrap(view);
                case "getMap": return mapDelegate;
                case "getMapAsync":
                    new Handler(Looper.getMainLooper()).post(() -> fire(args[0], "zzb", mapDelegate));
                    return null;
                default: return defaultValue(method);
            }
        }

        private Object map(Method method, Object[] args) {
            String name = method.getName();
            if (name.startsWith("setOn") || name.equals("setInfoWindowAdapter")) {
                listeners.put(name, args[0]);
                return null;
            }
            switch (name) {
                case "getCameraPosition": return camera;
                // These zoom limits are fixed values here, whatever the map type or the place
                // shown; on the real map the maximum zoom varies with both.
                case "getMaxZoomLevel": return 21.0f;
                case "getMinZoomLevel": return 2.0f;
                // Every camera change, animated or not, is applied at once with no steps in
                // between; the real map animates over a duration and reports camera moves while it
                // goes, where this map only tells the callback and the idle listener afterwards.
                case "moveCamera":
                case "animateCamera":
                case "animateCameraWithCallback":
                case "animateCameraWithDurationAndCallback":
                    move((IObjectWrapper) args[0], args[args.length - 1] instanceof IInterface ? args[args.length - 1] : null);
                    return null;
                case "addMarker":
                    StandInMarker marker = new StandInMarker(this, "m" + nextMarker++, (MarkerOptions) args[0]);
                    markers.add(marker);
                    return marker.delegate;
                case "clear": markers.clear(); return null;
                case "getProjection": return proxy(IProjectionDelegate.class, this::projection);
                // The style is never applied here, and any argument is reported as a success; the
                // real map returns false for a style it could not parse.
                case "setMapStyle": return true;
                // Calls not handled above do nothing and answer false, zero, null or a delegate
                // that does nothing in turn, so shapes, overlays and other map features the real
                // map supports are silently absent here.
                default: return defaultValue(method);
            }
        }

        @SuppressWarnings("unchecked")
        private void move(IObjectWrapper update, Object callback) {
            camera = ((UnaryOperator<CameraPosition>) ObjectWrapper.unwrap(update)).apply(camera);
            // The camera stops at once; its listeners hear of it on the next turn of the main loop.
            new Handler(Looper.getMainLooper()).post(() -> {
                fire(callback, "zzc");
                fire(listeners.get("setOnCameraIdleListener"), "zzb");
            });
        }

        /** The shown markers, each a red dot with its title, where the projection puts them. */
        private void drawMarkers(Canvas canvas) {
            float dp = view.getResources().getDisplayMetrics().density;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(12 * dp);
            for (StandInMarker marker : new ArrayList<>(markers)) {
                if (marker.visible) {
                    Point at = toScreen(marker.position);
                    paint.setColor(Color.RED);
                    canvas.drawCircle(at.x, at.y, 6 * dp, paint);
                    paint.setColor(Color.DKGRAY);
                    canvas.drawText(marker.title != null ? marker.title : "", at.x + 8 * dp, at.y + 4 * dp, paint);
                }
            }
        }

        /** Web Mercator with 256-pixel tiles around the camera, over the view's size. */
        private Object projection(Method method, Object[] args) {
            double scale = 256 * Math.pow(2, camera.zoom);
            double width = view.getWidth() > 0 ? view.getWidth() : 1080;
            double height = view.getHeight() > 0 ? view.getHeight() : 1920;
            double[] centre = pixel(camera.target, scale);
            double x = centre[0];
            double y = centre[1];
            switch (method.getName()) {
                case "getVisibleRegion":
                    LatLng nearLeft = toLatLng(x - width / 2, y + height / 2, scale);
                    LatLng farRight = toLatLng(x + width / 2, y - height / 2, scale);
                    LatLng nearRight = new LatLng(nearLeft.latitude, farRight.longitude);
                    LatLng farLeft = new LatLng(farRight.latitude, nearLeft.longitude);
                    return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
                case "toScreenLocation":
                case "toScreenLocationWithAltitude":
                    return ObjectWrapper.wrap(toScreen((LatLng) args[0]));
                case "fromScreenLocation":
                    Point point = (Point) ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                    return toLatLng(x - width / 2 + point.x, y - height / 2 + point.y, scale);
                default: return defaultValue(method);
            }
        }

        /** Where the point is on the view. */
        private Point toScreen(LatLng at) {
            double scale = 256 * Math.pow(2, camera.zoom);
            double[] centre = pixel(camera.target, scale);
            double[] point = pixel(at, scale);
            double width = view.getWidth() > 0 ? view.getWidth() : 1080;
            double height = view.getHeight() > 0 ? view.getHeight() : 1920;
            return new Point((int) (point[0] - centre[0] + width / 2), (int) (point[1] - centre[1] + height / 2));
        }

        /** The point's pixel on the world map at this scale. */
        private static double[] pixel(LatLng at, double scale) {
            double sin = Math.sin(Math.toRadians(at.latitude));
            return new double[] {(at.longitude + 180) / 360 * scale, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale};
        }

        private static LatLng toLatLng(double x, double y, double scale) {
            double n = Math.PI - 2 * Math.PI * y / scale;
            return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), x / scale * 360 - 180);
        }

        /** A user's drag of the map that ends with the camera over this point. */
        public void drag(LatLng target) {
            fire(listeners.get("setOnCameraMoveStartedListener"), "zzb", 1);
            move(ObjectWrapper.wrap((UnaryOperator<CameraPosition>) p -> new CameraPosition(target, p.zoom, p.tilt, p.bearing)), null);
        }

        /** The markers shown with this title. */
        public List<StandInMarker> markersTitled(String title) {
            List<StandInMarker> found = new ArrayList<>();
            for (StandInMarker marker : markers) {
                if (marker.visible && title.equals(marker.title)) {
                    found.add(marker);
                }
            }
            return found;
        }

        /** A tap on the marker: the map's marker click listener hears of it; true if it took it. */
        public boolean tap(StandInMarker marker) {
            Object taken = fire(listeners.get("setOnMarkerClickListener"), "zzb", marker.delegate);
            return Boolean.TRUE.equals(taken);
        }

        /** A tap on the marker's info window: the map's info window click listener hears of it. */
        public void tapInfoWindow(StandInMarker marker) {
            fire(listeners.get("setOnInfoWindowClickListener"), "zzb", marker.delegate);
        }
    }

    /** One marker and what it was given. */
    public static final class StandInMarker {
        public final String id;
        public LatLng position;
        public String title;
        public String snippet;
        /** The icon: a hue, a bitmap or what names it (see icon()). */
        public Object icon;
        public Object tag;
        public boolean visible;
        public float alpha;
        public float zIndex;
        public float rotation;
        public boolean infoWindowShown;
        final StandInMap map;
        final Object delegate;

        StandInMarker(StandInMap map, String id, MarkerOptions options) {
            this.map = map;
            this.id = id;
            position = options.getPosition();
            title = options.getTitle();
            snippet = options.getSnippet();
            icon = iconOf(options.getIcon());
            visible = options.isVisible();
            alpha = options.getAlpha();
            zIndex = options.getZIndex();
            rotation = options.getRotation();
            try {
                delegate = proxy(Class.forName("com.google.android.gms.internal.maps.zzah"), this::marker);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        private static Object iconOf(BitmapDescriptor descriptor) {
            return descriptor == null ? 0.0f : ObjectWrapper.unwrap(descriptor.zza());
        }

        /** The marker delegate's calls, named as Marker's public methods make them. */
        private Object marker(Method method, Object[] args) {
            switch (method.getName()) {
                case "zzd": return alpha;
                case "zze": return rotation;
                case "zzf": return zIndex;
                case "zzg": return id.hashCode();
                case "zzi": return ObjectWrapper.wrap(tag);
                case "zzj": return position;
                case "zzk": return id;
                case "zzl": return snippet;
                case "zzm": return title;
                case "zzn": infoWindowShown = false; return null;
                case "zzo": map.markers.remove(this); return null;
                case "zzp": alpha = (Float) args[0]; return null;
                case "zzt": icon = ObjectWrapper.unwrap((IObjectWrapper) args[0]); return null;
                case "zzw": position = (LatLng) args[0]; return null;
                case "zzx": rotation = (Float) args[0]; return null;
                case "zzy": snippet = (String) args[0]; return null;
                case "zzz": tag = ObjectWrapper.unwrap((IObjectWrapper) args[0]); return null;
                case "zzA": title = (String) args[0]; return null;
                case "zzB": visible = (Boolean) args[0]; return null;
                case "zzC": zIndex = (Float) args[0]; return null;
                case "zzD": infoWindowShown = true; return null;
                case "zzE": return args[0] == delegate;
                case "zzH": return infoWindowShown;
                case "zzI": return visible;
                default: return defaultValue(method);
            }
        }
    }

    private interface Calls {
        Object call(Method method, Object[] args);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Calls calls) {
        return (T) Proxy.newProxyInstance(MapRendererStandIn.class.getClassLoader(), new Class<?>[] {type},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object self, Method method, Object[] args) {
                        switch (method.getName()) {
                            case "hashCode": return System.identityHashCode(self);
                            case "equals": return self == args[0];
                            case "toString": return "stand-in " + type.getSimpleName();
                            case "asBinder": return null;
                            default: return calls.call(method, args);
                        }
                    }
                });
    }

    /** Calls the listener's method of that name (the library's wrappers of the app's listeners). */
    private static Object fire(Object listener, String name, Object... args) {
        if (listener == null) {
            return null;
        }
        for (Method method : listener.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    method.setAccessible(true);
                    return method.invoke(listener, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    private static Object defaultValue(Method method) {
        Class<?> type = method.getReturnType();
        if (type == boolean.class) {
            return false;
        } else if (type == int.class) {
            return 0;
        } else if (type == float.class) {
            return 0.0f;
        } else if (type == long.class) {
            return 0L;
        } else if (type == double.class) {
            return 0.0;
        } else if (type.isInterface() && IInterface.class.isAssignableFrom(type)) {
            return proxy(type, (m, a) -> defaultValue(m));
        }
        return null;
    }
}
