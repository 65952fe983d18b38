/*
 * Holds a beacon together with a caller-supplied long timestamp in two final fields.
 */
package beacon;

import com.vallera.branovan.android.sdk.model.Beacon;

public final class BeaconEntry {
    public final Beacon beacon;
    public final long timestamp;

    public BeaconEntry(Beacon beacon, long j) {
        this.beacon = beacon;
        this.timestamp = j;
    }
}
