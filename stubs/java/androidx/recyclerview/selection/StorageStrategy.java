// Stand-in for androidx.recyclerview:recyclerview-selection, which the registry does not serve:
// only the members the app calls.
package androidx.recyclerview.selection;

import android.os.Parcelable;

/** How selected keys are kept across configuration changes: here, by their key class. */
public abstract class StorageStrategy<K> {
    final Class<K> type;

    StorageStrategy(Class<K> type) {
        this.type = type;
    }

    public static <K extends Parcelable> StorageStrategy<K> createParcelableStorage(Class<K> type) {
        return new StorageStrategy<K>(type) {
        };
    }
}
