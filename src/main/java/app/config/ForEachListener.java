package app.config;

import java.util.List;

import listeners.ListenerDispatcher;

/**
 * type picks the call for every listener: 0 my stuff, 1 displayables, 2 hero images, 3 welcome
 * images, 4 menu images, 5 sites; any other type the configuration.
 */
public final class ForEachListener extends ListenerDispatcher<ConfigListener> {
    public final int type;

    public ForEachListener(int type, List list) {
        super(list);
        this.type = type;
    }

    @Override
    public final void notifyListener(ConfigListener holder) {
        switch(type) {
            case 0: {
                holder.onMyStuffUpdated();
                return;
            }
            case 1: {
                holder.onDisplayablesChanged();
                return;
            }
            case 2: {
                holder.onHeroImagesUpdated();
                return;
            }
            case 3: {
                holder.onWelcomeImagesUpdated();
                return;
            }
            case 4: {
                holder.onMenuImagesUpdated();
                return;
            }
            case 5: {
                holder.onSitesUpdated();
                return;
            }
        }

        // Any type outside 0 to 5 falls through to onConfigurationUpdated().
        holder.onConfigurationUpdated();
    }
}
