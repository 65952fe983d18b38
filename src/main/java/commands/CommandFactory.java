package commands;

import android.content.Context;

import com.vallera.branovan.android.lib.command.impl.CommandSpec;
import com.vallera.branovan.android.lib.command.impl.SyncWithServerCommand;
import com.vallera.branovan.android.lib.persistence.impl.CachingDatabaseHandler;
import com.vallera.branovan.android.sdk.BranovanSdkConfiguration;

import org.springframework.web.client.RestTemplate;

import java.util.Set;

import app.core.ModeWrapper;
import branovan.client.BranovanClient;
import consumer.LocationProvider;

/**
 * What the commands share: the context, the local store, the backend client and the location
 * source. Builds the sync commands.
 */
public final class CommandFactory {
    public final Context context;
    public final CachingDatabaseHandler database;
    public final BranovanClient branovanClient;
    public final LocationProvider locationProvider;

    public CommandFactory(final Context context, final CachingDatabaseHandler database,
                          final BranovanSdkConfiguration configuration, final LocationProvider locationProvider) {
        this.context = context;
        this.database = database;
        this.locationProvider = locationProvider;
        // The default message converters give the image upload its multipart form writer.
        this.branovanClient = new BranovanClient(new ModeWrapper(new RestTemplate(true), 0), configuration, locationProvider);
    }

    public SyncWithServerCommand createSyncCommand(final Set<CommandSpec> syncTypes) {
        return new SyncWithServerCommand(context, branovanClient, database, locationProvider, syncTypes);
    }
}
