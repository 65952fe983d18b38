/*
 * Feeds a RecyclerView with welcome-screen images from a list of URL strings. The constructor
 * copies the list through setItems, and each row inflates image_list_item into an
 * AspectRatioImageViewHolder. onBindViewHolder loads the row's URL through AppUtils, preferring
 * the host fragment and falling back to the inflater's context once that fragment is gone.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import timber.log.Timber;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.vallera.branovan.android.client.whitelabel.lib.R;

import app.hero.WelcomeFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Adapts images list to be used in the welcome screen.
 *
 */
public final class WelcomeImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** The images' URLs */
    public final ArrayList imageNames;
    /**
     * Built from the host's context at construction and reused as the fallback loading context.
     */
    public final LayoutInflater inflater;
    /** User agent sent with each image request; none when blank */
    public final String imageUrlPrefix;

    public final WeakReference hostRef;

    /**
     * imageNames is copied, so later changes to the caller's list don't reach the adapter until
     * setItems is called again.
     */
    public WelcomeImageAdapter(WelcomeFragment host, ArrayList imageNames, String imageUrlPrefix) {
        hostRef = new WeakReference(host);
        inflater = LayoutInflater.from(host.getContext());
        this.imageNames = new ArrayList();
        this.imageUrlPrefix = imageUrlPrefix;
        setItems(imageNames);
    }

    // item count
    @Override
    public final int getItemCount() {
        return imageNames.size();
    }

    // creates a view holder
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.image_list_item, parent, false);
        AspectRatioImageViewHolder viewHolder = new AspectRatioImageViewHolder(v);
        return viewHolder;
    }

    // binds the image at the position to the holder
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AspectRatioImageViewHolder imageHolder = (AspectRatioImageViewHolder) holder;
        // Entries must be Strings, since any other type fails this cast.
        String imageName = (String) imageNames.get(position);

        // The fragment is held weakly. If it has been collected, the same request goes through the
        // inflater's context instead.
        Fragment activity = (Fragment) hostRef.get();
        if (activity != null) {
            AppUtils
                    .loadImageUrl(
                            activity,
                            AppUtils.userAgentGlideUrl(imageUrlPrefix,
                                    AppUtils.appendImageWidth(imageName, 1.0d)),
                            imageHolder.image
                    );
        } else {
            AppUtils
                    .loadImageWithContext(
                            inflater.getContext(),
                            AppUtils.userAgentGlideUrl(imageUrlPrefix,
                                    AppUtils.appendImageWidth(imageName, 1.0d)),
                            imageHolder.image
                    );
        }

        Timber.d("Adding view to welcome image adapter container");
    }

    /**
     * Clears before copying, so passing the adapter's own imageNames list leaves it empty. A null
     * list throws from addAll.
     */
    public final synchronized void setItems(ArrayList imageNames) {
        this.imageNames.clear();
        this.imageNames.addAll(imageNames);
        // data set changed
        notifyDataSetChanged();
    }

}
