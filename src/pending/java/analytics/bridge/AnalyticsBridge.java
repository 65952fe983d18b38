package analytics.bridge;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzdy;

import java.util.List;
import java.util.Map;

import measurement.AnalyticsApi;

/**
 * Adapts a zzdy object to the AnalyticsApi interface by forwarding each call, with its arguments
 * and return value unchanged, to one delegate method. The class keeps no state beyond the
 * delegate. The interface and delegate method names often differ, so check each mapping before
 * changing one.
 */
public final class AnalyticsBridge implements AnalyticsApi {
    public final zzdy delegate;

    public AnalyticsBridge(zzdy analytics) {
        delegate = analytics;
    }

    @Override
    public int zza(String str) {
        return delegate.zza(str);
    }

    @Override
    public void sendBundle(String str, String str2, Bundle bundle) {
        // sendBundle goes to the delegate's three-argument zza, and sendSecondaryBundle to zzb
        // with the same arguments.
        delegate.zza(str, str2, bundle);
    }

    @Override
    public void sendSecondaryBundle(String str, String str2, Bundle bundle) {
        delegate.zzb(str, str2, bundle);
    }

    @Override
    public Map fetchMap(String str, String str2, boolean flag) {
        return delegate.zza(str, str2, flag);
    }

    @Override
    public void zzb(String str) {
        delegate.zzb(str);
    }

    @Override
    public void zzc(String str) {
        delegate.zzc(str);
    }

    @Override
    public List fetchList(String prefix, String name) {
        // fetchList uses the two-String zza overload, while fetchMap uses the (String, String,
        // boolean) overload.
        return delegate.zza(prefix, name);
    }

    @Override
    public long zzf() {
        // From here on, the names shift: zzf calls the no-argument zza, and zzg through zzj call
        // the delegate's zzf through zzi.
        return delegate.zza();
    }

    @Override
    public String zzg() {
        return delegate.zzf();
    }

    @Override
    public String zzh() {
        return delegate.zzg();
    }

    @Override
    public String zzi() {
        return delegate.zzh();
    }

    @Override
    public String zzj() {
        return delegate.zzi();
    }

    @Override
    public void zza(Bundle bundle) {
        delegate.zza(bundle);
    }
}
