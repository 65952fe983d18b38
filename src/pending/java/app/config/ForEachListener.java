package app.config;

import java.util.List;

import listeners.ListenerDispatcher;

/**
 * type picks the holder call for every listener: 0 attach, 1 detach, 2 show, 3 hide, 4 refresh, 5
 * clear.
 */
public final class ForEachListener extends ListenerDispatcher<WeakFragmentHolder> {
    public final int type;

    public ForEachListener(int type, List list) {
        super(list);
        this.type = type;
    }

    @Override
    public final void notifyListener(WeakFragmentHolder holder) {
        switch(type) {
            case 0: {
                holder.attach();
                return;
            }
            case 1: {
                holder.detach();
                return;
            }
            case 2: {
                holder.show();
                return;
            }
            case 3: {
                holder.hide();
                return;
            }
            case 4: {
                holder.refresh();
                return;
            }
            case 5: {
                holder.clear();
                return;
            }
        }

        // Any type outside 0 to 5 falls through to release().
        holder.release();
    }
}
