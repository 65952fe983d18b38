package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.C_2;

import com.vallera.branovan.android.client.whitelabel.lib.R;

import app.hero.WelcomeFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Adapts images list to be used in the welcome screen.
 *
 */
public final class WelcomeImageAdapter extends k2.w_2 {

    public final ArrayList imageNames;
    public final LayoutInflater inflater;
    public final String imageUrlPrefix;

    /**
     * Held weakly so the adapter does not keep the host alive.
     */
    public final WeakReference hostRef;

    public WelcomeImageAdapter(WelcomeFragment host, ArrayList imageNames, String imageUrlPrefix) {
        hostRef = new WeakReference(host);
        inflater = LayoutInflater.from(host.getContext());
        // Keeps its own list, so setItems can clear and refill it without altering the caller's
        // list.
        this.imageNames = new ArrayList();
        this.imageUrlPrefix = imageUrlPrefix;
        setItems(imageNames);
    }

    // item count
    @Override
    public final int a() {
        return imageNames.size();
    }

    // creates a view holder
    @Override
    public final k2.W_2 g(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.image_list_item, parent, false);
        AspectRatioImageViewHolder viewHolder = new AspectRatioImageViewHolder(v);
        return viewHolder;
    }

    // binds the image at the position to the holder
    @Override
    public final void f(k2.W_2 holder, int position) {
        AspectRatioImageViewHolder imageHolder = (AspectRatioImageViewHolder) holder;
        String imageName = (String) imageNames.get(position);

        // Null once the host is gone. The image then loads through the inflater's context instead.
        C_2 activity = (C_2) hostRef.get();
        if (activity != null) {
            AppUtils
                    .loadImageForActivity(
                            activity,
                            AppUtils.createGlideUrl(imageUrlPrefix,
                                    AppUtils.appendImageWidth(imageName, 1.0d)),
                            imageHolder.image
                    );
        } else {
            AppUtils
                    .loadImageWithContext(
                            inflater.getContext(),
                            AppUtils.createGlideUrl(imageUrlPrefix,
                                    AppUtils.appendImageWidth(imageName, 1.0d)),
                            imageHolder.image
                    );
        }

        xd.d_2.a.b("Adding view to welcome image adapter container");
    }

    /**
     * Synchronized so concurrent calls cannot interleave clear and addAll. An empty list leaves
     * zero items.
     */
    public final synchronized void setItems(ArrayList imageNames) {
        this.imageNames.clear();
        this.imageNames.addAll(imageNames);
        // data set changed
        d();
    }

}
