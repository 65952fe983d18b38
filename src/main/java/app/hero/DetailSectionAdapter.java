/*
 * Base adapter for detail section lists. Subclasses supply binding and applyBrightness, while this
 * class counts the items list. When a SimpleViewHolder row attaches to the window, it posts
 * message 1 to the host activity's handler.
 */
package app.hero;

import app.config.ConfigStore;
import app.optin.ui.SimpleViewHolder;
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

import androidx.recyclerview.widget.RecyclerView;
import timber.log.Timber;

public abstract class DetailSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Copy-on-write, so iterating during binding sees a stable snapshot even while the list is
     * modified.
     */
    public final CopyOnWriteArrayList items = new CopyOnWriteArrayList();
    public final WhiteLabelApplication application;
    /**
     * Weak, so the adapter does not keep the fragment alive, and get() may return null.
     */
    public final WeakReference fragmentRef;
    public final ConfigStore settings;

    public DetailSectionAdapter(BaseDetailFragment fragment) {
        this.fragmentRef = new WeakReference(fragment);
        this.application = fragment.getWhiteLabelApplication();
        fragment.getResources();
        this.settings = this.application.dataStore;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    public abstract void applyBrightness();

    /**
     * Rebinds every section, e.g. after the item was saved or its sections were replaced.
     */
    public final void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        try {
            // isAssignableFrom also accepts subclasses of SimpleViewHolder.
            if(SimpleViewHolder.class.isAssignableFrom(holder.getClass())) {
                BaseDetailFragment fragment = (BaseDetailFragment)this.fragmentRef.get();
                // Posts only while the fragment still exists, has a host activity and is visible;
                // the zero delay queues the message without waiting.
                if(fragment != null && (((WhiteLabelMainActivity)fragment.hostActivity) != null) && fragment.isVisible()) {
                    ((WhiteLabelMainActivity)fragment.hostActivity).handler.sendEmptyMessageDelayed(1, 0L);
                }
            }
        }
        catch(Exception exception) {
            // Any exception, such as a host activity of another type failing the cast, is logged
            // and swallowed so attaching continues.
            Timber.w("Was not able to set screen brightness to full", new Object[0]);
        }

    }
}
