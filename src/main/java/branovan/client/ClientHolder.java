/*
 * Holds a CachingDatabaseHandler and a BranovanClient together in two final fields set only by its
 * constructor.
 */
package branovan.client;

import com.vallera.branovan.android.lib.persistence.impl.CachingDatabaseHandler;

public final class ClientHolder {
    public final BranovanClient client;
    public final CachingDatabaseHandler persistence;

    public ClientHolder(CachingDatabaseHandler cachingDatabaseHandler, BranovanClient branovanClient) {
        this.persistence = cachingDatabaseHandler;
        this.client = branovanClient;
    }
}
