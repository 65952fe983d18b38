package stubs.host;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the device's location service, for tests only (not the app): Google Play services,
 * which the served play-services-location hands its calls to, is not on this machine. As a
 * Robolectric shadow of LocationServices (its package instrumented by the test's @Config), it
 * gives the app a fused location client that reports {@link #position} and a geofencing client
 * that keeps the fences the app registers, and {@link #cross} sends a fence's intent as Play
 * services does when the device crosses it.
 */
@Implements(value = LocationServices.class, isInAndroidSdk = false)
public class LocationServicesStandIn {

    /** The device's position, as the fused provider reports it; null while unknown. */
    public static volatile Location position;
    /** The fences registered now, by request id. */
    public static final Map<String, Geofence> fences = new ConcurrentHashMap<>();
    /** How many times the app has added fences. */
    public static final AtomicInteger additions = new AtomicInteger();
    private static volatile PendingIntent fenceIntent;

    /** Forgets the fences and the position (between tests). */
    public static void reset() {
        position = null;
        fences.clear();
        additions.set(0);
        fenceIntent = null;
    }

    @Implementation
    protected static GeofencingClient getGeofencingClient(Context context) {
        return client(GeofencingClient.class);
    }

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return client(FusedLocationProviderClient.class);
    }

    /** The device at {@code location} crossing the named fences (transition 1 enter, 2 exit). */
    public static void cross(Context context, int transition, Location location, String... requestIds)
            throws PendingIntent.CanceledException {
        final ArrayList<byte[]> triggered = new ArrayList<>();
        for (String requestId : requestIds) {
            triggered.add(SafeParcelableSerializer.serializeToBytes((SafeParcelable) fences.get(requestId)));
        }
        final Intent data = new Intent()
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", triggered)
                .putExtra("com.google.android.location.intent.extra.triggering_location", location);
        fenceIntent.send(context, 0, data);
    }

    private static <T> T client(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> call(proxy, method, args)));
    }

    private static Object call(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "addGeofences":
                for (Geofence fence : ((GeofencingRequest) args[0]).getGeofences()) {
                    fences.put(fence.getRequestId(), fence);
                }
                fenceIntent = (PendingIntent) args[1];
                additions.incrementAndGet();
                return Tasks.forResult(null);
            case "removeGeofences":
                if (args[0] instanceof PendingIntent) {
                    fences.clear();
                } else {
                    fences.keySet().removeAll((List<?>) args[0]);
                }
                return Tasks.forResult(null);
            case "getLastLocation":
            case "getCurrentLocation":
                return Tasks.forResult(position);
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return "location service stand-in";
            default:
                return method.getReturnType() == com.google.android.gms.tasks.Task.class ? Tasks.forResult(null) : null;
        }
    }
}
