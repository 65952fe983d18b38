package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.config.ConfigStore;
import app.hero.HeroImageFragment2;

import com.bumptech.glide.load.model.GlideUrl;
import com.vallera.branovan.android.sdk.model.HeroImage;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Pages of the hero image pager at the top of the home screen: one image per page, sized to the
 * pager. A page carries its HeroImage as tag, so the click listener knows which one was tapped.
 */
public final class HeroImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /** Activity whose context loads the images once the fragment is gone */
    public final FragmentActivity activity;

    /** Home fragment; image loads follow its lifecycle while it exists */
    public final WeakReference<HeroImageFragment2> fragmentRef;

    /** Images shown, one per page; the caller may refill this list */
    public final List<HeroImage> images;

    /** Page height and width in pixels */
    public final int height;
    public final int width;

    /** Gets every page click */
    public final View.OnClickListener listener;

    /** Sent as user agent with each image request */
    public final String baseUrl;

    /** Gives the pages their accessibility descriptions */
    public final ConfigStore displayConfig;

    public HeroImageAdapter(final FragmentActivity activity, final HeroImageFragment2 fragment,
                            final List<HeroImage> images, final int height, final int width,
                            final View.OnClickListener listener, final String baseUrl,
                            final ConfigStore displayConfig)
    {
        this.activity = activity;
        this.fragmentRef = new WeakReference<>(fragment);
        this.images = images;
        this.height = height;
        this.width = width;
        this.listener = listener;
        this.baseUrl = baseUrl;
        this.displayConfig = displayConfig;
    }

    @Override
    public int getItemCount()
    {
        return images.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType)
    {
        final ImageView imageView = new ImageView(parent.getContext());
        // ViewPager2 requires pages that fill the pager.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new RecyclerView.ViewHolder(imageView) { };
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position)
    {
        final HeroImage heroImage = images.get(position);
        final ImageView imageView = (ImageView) holder.itemView;
        imageView.setTag(heroImage);
        imageView.setOnClickListener(listener);
        HeroImageHelper.setHeroImageDescription(heroImage, imageView, displayConfig);

        final String url = heroImage.getImageUrl();
        // A page without an image URL stays empty.
        if (url == null || url.isEmpty())
        {
            imageView.setImageDrawable(null);
            return;
        }
        // The full width image is asked for, as each page spans the pager.
        final GlideUrl glideUrl = AppUtils.userAgentGlideUrl(baseUrl, AppUtils.appendImageWidth(url, 1.0));
        final HeroImageFragment2 fragment = fragmentRef.get();
        if (fragment != null)
        {
            AppUtils.loadImageUrl(fragment, glideUrl, width, height, imageView);
        }
        else
        {
            AppUtils.loadImageWithContext(activity, glideUrl, imageView);
        }
    }
}
