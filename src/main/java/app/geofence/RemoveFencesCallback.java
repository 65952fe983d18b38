package app.geofence;

import android.location.Location;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Completion of a geofence removal (mode 0: all fences by pending intent, 1: the stale fences by
 * request id); either way the manager then registers the wanted fences, told whether removal
 * succeeded.
 */
public final class RemoveFencesCallback implements OnCompleteListener<Void> {
    public final GeofenceManager manager;
    public final ArrayList staleFences;
    public final HashSet newSites;
    public final Location location;
    public final int mode;

    public RemoveFencesCallback(GeofenceManager manager, ArrayList staleFences, HashSet newSites, Location location, int mode) {
        this.manager = manager;
        this.staleFences = staleFences;
        this.newSites = newSites;
        this.location = location;
        this.mode = mode;
    }

    @Override
    public void onComplete(Task<Void> task) {
        manager.registerFences(task.isSuccessful(), staleFences, newSites, location);
    }
}
