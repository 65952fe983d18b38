/*
 * Drives a RecyclerView of hero images whose per-row layout and binding come from a
 * HeroImageBinder chosen by style. Images with a negative order are collapsed into one ViewPager2
 * row at position 0, and the remaining images follow as ordinary rows. Each ordinary row shows an
 * image or web content depending on whether its URL is an image URL. configureStyle builds the
 * binder for the configured style. refreshLayoutManager then makes that binder current, or a
 * one-row placeholder binder while the list is empty, and installs a span lookup on the fragment's
 * grid layout manager. The click listener and fragment are held only weakly.
 */
package app.hero;

import timber.log.Timber;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayoutMediator;

import app.config.ConfigStore;
import app.optin.ui.BaseViewHolder;
import app.optin.ui.HeroImageBinder;
import app.optin.ui.ImageViewHolder;
import app.optin.ui.PagerViewHolder;
import app.optin.ui.PlaceholderViewHolder;
import app.optin.ui.WebViewHolder;

import com.vallera.branovan.android.client.whitelabel.lib.R;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.HeroImageAdapter;
import com.vallera.branovan.android.client.whitelabel.lib.utils.HeroImageHelper;
import com.vallera.branovan.android.client.whitelabel.lib.utils.HeroPagerController;
import com.vallera.branovan.android.sdk.model.HeroImage;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * An adapter for displaying hero images, with a pager on top when images with a negative order exist
 */
public final class HeroPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final FragmentActivity activity;
    public final LayoutInflater inflater;
    /**
     * Shared with the binders built in configureStyle, and read again on every count, type and
     * bind. A change to it therefore shows up on the next layout pass.
     */
    public final List items;
    /**
     * Held weakly so the adapter does not keep the listener or the fragment alive; get() returns
     * null once they are collected.
     */
    public final WeakReference<View.OnClickListener> listenerRef;
    public final WeakReference<HeroImageFragment2> fragmentRef;
    public final ConfigStore session;

    /**
     * configuredStyle is built from the HeroImageStyle. currentStyle is what every adapter method
     * reads: either configuredStyle or a placeholder binder chosen by refreshLayoutManager.
     */
    public HeroImageBinder configuredStyle;
    public HeroImageBinder currentStyle;

    public HeroPagerAdapter(FragmentActivity activity, List items, HeroImageStyle style,
                            View.OnClickListener listener, HeroImageFragment2 fragment, ConfigStore session) {
        this.activity = activity;
        this.listenerRef = new WeakReference<>(listener);
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
        this.fragmentRef = new WeakReference<>(fragment);
        this.session = session;

        // configureStyle reads fragmentRef, inflater, session, activity and items, so all of them
        // must be assigned before this call.
        configureStyle(style);
        // Ids are not stable; getItemId answers -1 for every position.
        setHasStableIds(false);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The top holder class (image or web) depends on whether a pager exists, so it is not pooled.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(11, 0);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(13, 0);
    }

    @Override
    public final int getItemCount() {
        int itemCount;
        HeroImageBinder styleHolder = this.currentStyle;

        // With no style or no list, the adapter reports no rows at all.
        if (styleHolder != null && items != null) {
            switch (styleHolder.Default) {
                case 3: {
                    // placeholder style
                    itemCount = 1;
                    break;
                }
                default: {
                    List<HeroImage> heroImages = (List<HeroImage>) items;

                    itemCount = heroImages.size();

                    List<HeroImage> negativeOrderImages = HeroImageHelper.filterNegativeOrder(heroImages);
                    int negativeOrderCount = negativeOrderImages.size();

                    // Example: 5 images, 2 of them with negative order, give 5 - 2 + 1 = 4 rows,
                    // one pager row plus three ordinary rows. When every image has a negative
                    // order, or there is only one image, the count is 1.
                    if (negativeOrderCount != 0) {
                        if (itemCount != 1 && itemCount != negativeOrderCount) {
                            // one page for the pager plus the remaining images
                            itemCount = itemCount - negativeOrderCount + 1;
                        } else {
                            itemCount = 1;
                        }
                    }
                    break;
                }
            }
        } else {
            itemCount = 0;
        }

        Timber.d("adapter item count: %s", itemCount);
        return itemCount;
    }

    @Override
    public final long getItemId(int index) {
        // The same value for every row, matching the setting that turns stable ids off.
        return -1L;
    }

    @Override
    public final int getItemViewType(int index) {
        int itemViewType;
        HeroImageBinder styleHolder = this.currentStyle;
        List<HeroImage> heroImages;

        // currentStyle is not null-checked here. That holds because getItemCount reports zero rows
        // without a style, so there is no position to ask about.
        switch (styleHolder.Default) {
            case 3: {
                // The placeholder style uses a single view type, 0, for its one progress row.
                itemViewType = 0;
                break;
            }
            default: {
                // Types come from the binder's own list, not from this adapter's items field.
                heroImages = styleHolder.items;
                HeroImage heroImage = null;

                try {
                    if (heroImages.size() == 0) {
                        Timber.w("Hero restore, defaulting to item view type top as no hero images during refresh");

                        itemViewType = 11; // top
                    } else if (index == 0) {
                        HeroImage actualFirstImage = heroImages.get(index);

                        if (AppUtils.isImageUrl(actualFirstImage.getImageUrl())) {
                            itemViewType = 11; // top image
                        } else {
                            itemViewType = 13; // top web content
                        }
                    } else {
                        List<HeroImage> pendingHeroImages = HeroImageHelper.sPendingHeroImages;
                        int negativeIndexes = 0;
                        Iterator<HeroImage> iterator = heroImages.iterator();

                        while (iterator.hasNext()) {
                            HeroImage thisImage = iterator.next();

                            if (thisImage.getOrder() < 0) {
                                negativeIndexes += 1;
                            }
                        }

                        // images shown in the pager take up only the first position
                        if (negativeIndexes > 0) {
                            // Example: with 3 negative-order images, position 1 maps to index 1 +
                            // 2 = 3, the first image after the three pager images. This mapping
                            // relies on the negative-order images sitting at the front of the
                            // list.
                            int pagerIndex = negativeIndexes - 1;
                            int adjustedIndex = index + pagerIndex;

                            // A position past the end leaves heroImage null, which yields the
                            // plain image type 12.
                            if (adjustedIndex < heroImages.size()) {
                                heroImage = heroImages.get(adjustedIndex);
                            }
                        } else {
                            if (index < heroImages.size()) {
                                heroImage = heroImages.get(index);
                            }
                        }

                        if (heroImage != null && !AppUtils.isImageUrl(heroImage.getImageUrl())) {
                            itemViewType = 14; // web content
                        } else {
                            itemViewType = 12; // image
                        }
                    }

                } catch (Exception e) {
                    // Any exception while inspecting the list falls back to the image type instead
                    // of failing the layout pass.
                    Timber.e(e, "Failed to get item view type");
                    itemViewType = 12; // fall back to just display image
                }

                break;
            }

        }
        return itemViewType;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder vh, int position) {
        BaseViewHolder viewHolder = (BaseViewHolder) vh;
        HeroImageBinder styleHolder = this.currentStyle;

        View.OnClickListener listener = listenerRef.get();

        List heroImages = items;
        // Uses the same negative-order test that onCreateViewHolder uses to decide the class of
        // the top holder.
        boolean hasPager = HeroImageHelper.hasNegativeOrder(heroImages);

        if (hasPager) {
            if (position == 0) {
                WhiteLabelMainActivity mainActivity = styleHolder.activity;
                ConfigStore config = styleHolder.displayConfig;

                try {
                    // The cast relies on onCreateViewHolder having made a PagerViewHolder for
                    // position 0 whenever negative orders exist. A ClassCastException is caught
                    // and logged below.
                    PagerViewHolder pagerViewHolder = (PagerViewHolder) viewHolder;
                    ArrayList pagerImages = HeroImageHelper.filterNegativeOrder(heroImages);

                    styleHolder.computeItemSize();

                    // The pager's height comes from the configured aspect ratio and the window,
                    // and its width is the window width. Both values are also handed to the page
                    // adapter.
                    int height = (int) DisplayUtils.widthFraction(config.getConfiguration().getAspectRatio(), mainActivity);
                    int width = DisplayUtils.getWindowWidth(mainActivity);
                    ViewPager2 pager = pagerViewHolder.frame;

                    // The binder keeps this pager view so the adapter and controller steps below
                    // work on the current row's pager.
                    styleHolder.viewPager = pager;

                    if (pager != null) {
                        pager.getLayoutParams().height = height;
                        styleHolder.viewPager.getLayoutParams().width = width;
                    }

                    HeroImageAdapter pagerAdapter = styleHolder.settings;
                    Reference ownerRef = styleHolder.fragmentRef;
                    ArrayList shownImages = styleHolder.cachedItems;
                    boolean adapterCreated;

                    // On the first bind, a page adapter is built only when the owning fragment is
                    // still alive and the holder has a pager view. Otherwise adapterCreated stays
                    // false and nothing is attached.
                    if (pagerAdapter == null) {
                        if (ownerRef.get() == null || styleHolder.viewPager == null) {
                            adapterCreated = false;
                        } else {
                            // cachedItems is cleared and refilled in place, so the page adapter
                            // gets exactly the current negative-order images.
                            shownImages.clear();

                            if (!pagerImages.isEmpty()) {
                                shownImages.addAll(pagerImages);
                            }

                            HeroImageAdapter newAdapter = styleHolder.settings = new HeroImageAdapter(styleHolder.activity,
                                    (HeroImageFragment2) ownerRef.get(), shownImages, height, width, listener, styleHolder.baseUrl,
                                    styleHolder.displayConfig);

                            styleHolder.viewPager.setAdapter(newAdapter);

                            // page indicator only when there is more than one page
                            if (styleHolder.settings.getItemCount() > 1) {
                                new TabLayoutMediator(pagerViewHolder.tabs, styleHolder.viewPager, (tab, page) -> { }).attach();
                            }

                            adapterCreated = true;
                        }
                    } else if (styleHolder.viewPager == null) {
                        adapterCreated = false;
                    } else {
                        shownImages.clear();

                        if (!pagerImages.isEmpty()) {
                            shownImages.addAll(pagerImages);
                        }

                        HeroImageAdapter newAdapter = styleHolder.settings = new HeroImageAdapter(styleHolder.activity,
                                (HeroImageFragment2) ownerRef.get(), shownImages, height, width, listener, styleHolder.baseUrl,
                                styleHolder.displayConfig);

                        styleHolder.viewPager.setAdapter(newAdapter);
                        adapterCreated = true;
                    }

                    // A controller is built when none exists yet or when a new page adapter was
                    // just set, which pairs it with the latest adapter. Its interval comes from
                    // the hero_pager_interval integer resource.
                    if (styleHolder.pagerController == null || adapterCreated) {
                        int interval = styleHolder.activity.getResources().getInteger(R.integer.hero_pager_interval);

                        styleHolder.pagerController = new HeroPagerController(styleHolder.viewPager, styleHolder.settings, interval);
                    }

                    for (HeroImage image : (ArrayList<HeroImage>) pagerImages) {
                        HeroImageHelper.setHeroImageDescription(image, viewHolder.itemView, config);
                    }
                } catch (Exception e) {
                    // A failure while setting up the pager row is logged, and the row is left as
                    // it stands instead of crashing the bind.
                    Timber.w(e, "Exception while setting up viewholder");
                }
            } else {
                // Rows after the pager are bound against only the images with order zero or above,
                // kept in list order.
                ArrayList<HeroImage> orderedImages = new ArrayList<>();

                for (Iterator iterator = heroImages.iterator(); iterator.hasNext();) {
                    HeroImage image = (HeroImage) iterator.next();

                    if (image.getOrder() >= 0) {
                        orderedImages.add(image);
                    }
                }

                styleHolder.bindViewHolder(viewHolder, position, orderedImages, listener, hasPager);
            }
        } else {
            // Without a pager, rows bind directly against the full items list.
            styleHolder.bindViewHolder(viewHolder, position, heroImages, listener, hasPager);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        BaseViewHolder viewHolder;
        HeroImageBinder styleHolder = this.currentStyle;

        View inflatedView;

        // In the placeholder style the view type is ignored and every holder shows the progress
        // layout.
        switch (styleHolder.Default) {
            case 3: {
                // With a null parent, the layout root's own layout parameters are not applied.
                inflatedView = styleHolder.inflater.inflate(R.layout.view_hero_image_progress, null);

                PlaceholderViewHolder placeholderViewHolder = new PlaceholderViewHolder(inflatedView);

                placeholderViewHolder.imageView = (ImageView) inflatedView.findViewById(R.id.heroBrandedImage);

                viewHolder = placeholderViewHolder;
                break;
            }
            default: {
                LayoutInflater iLayoutInflater = styleHolder.inflater;

                // Both top types become a PagerViewHolder when negative orders exist, which
                // matches the cast in onBindViewHolder. Otherwise type 11 gives an image row and
                // type 13 a web row.
                if (viewType == 11) {
                    if (HeroImageHelper.hasNegativeOrder(items)) {
                        inflatedView = iLayoutInflater.inflate(R.layout.view_hero_image_pager, null);
                        viewHolder = new PagerViewHolder(inflatedView);
                    } else {
                        inflatedView = iLayoutInflater.inflate(R.layout.view_hero_image_item_settings, null);
                        viewHolder = new ImageViewHolder(inflatedView);
                    }
                } else if (viewType == 13) {
                    if (HeroImageHelper.hasNegativeOrder(items)) {
                        inflatedView = iLayoutInflater.inflate(R.layout.view_hero_image_pager, null);
                        viewHolder = new PagerViewHolder(inflatedView);
                    } else {
                        viewHolder = new WebViewHolder(DisplayUtils.inflateSafely(iLayoutInflater, parent));
                    }
                } else if (viewType == 12) {
                    inflatedView = iLayoutInflater.inflate(R.layout.view_hero_image_item_settings, null);
                    viewHolder = new ImageViewHolder(inflatedView);
                } else {
                    // Type 14 is the only other type getItemViewType produces for non-placeholder
                    // styles, and it gets a web content holder.
                    viewHolder = new WebViewHolder(DisplayUtils.inflateSafely(iLayoutInflater, parent));
                }

                break;
            }
        }

        return viewHolder;
    }

    /**
     * Must run after configureStyle has set configuredStyle, which becomes current again as soon
     * as items is non-empty. It reads the layout manager through fragmentRef, so the fragment must
     * still be reachable.
     */
    public final void refreshLayoutManager() {
        // use the placeholder style while there are no items
        if (items.isEmpty() && fragmentRef.get() != null) {
            String userAgent = fragmentRef.get().getWhiteLabelApplication().getUserAgent();
            // The placeholder binder gets an empty list and code 3. getItemCount, getItemViewType
            // and onCreateViewHolder all treat code 3 as a single progress row.
            HeroImageBinder placeholderStyleHolder = new HeroImageBinder(fragmentRef.get(), inflater, this, session, activity, userAgent,
                    Collections.emptyList(), 3);

            currentStyle = placeholderStyleHolder;
        } else {
            currentStyle = configuredStyle;
        }

        GridLayoutManager gridLayoutManager = fragmentRef.get().layoutManager;

        if (gridLayoutManager != null) {
            // A new span lookup built on this adapter is installed every time a style is chosen.
            gridLayoutManager.setSpanSizeLookup(new HeroGridSpanSizeLookup(this));
        }
    }

    public final void configureStyle(HeroImageStyle style) {
        // A null style, or a fragment that has been collected, leaves both styles unchanged and
        // skips the layout refresh.
        if (style != null && fragmentRef.get() != null) {
            String userAgent = fragmentRef.get().getWhiteLabelApplication().getUserAgent();
            HeroImageBinder configuredStyle = this.configuredStyle;

            // Style ordinals map to binder codes as follows: 0 to 5, 1 to 2, 2 to 0, 3 to 1 and 4
            // to 4. None maps to 3, the placeholder code. Any other ordinal keeps the previous
            // configuredStyle but still refreshes the layout.
            switch (style.ordinal()) {
                case 0: {
                    configuredStyle = new HeroImageBinder(fragmentRef.get(), inflater, this, session, activity, userAgent, items, 5);
                    break;
                }
                case 1: {
                    configuredStyle = new HeroImageBinder(fragmentRef.get(), inflater, this, session, activity, userAgent, items, 2);
                    break;
                }
                case 2: {
                    configuredStyle = new HeroImageBinder(fragmentRef.get(), inflater, this, session, activity, userAgent, items, 0);
                    break;
                }
                case 3: {
                    configuredStyle = new HeroImageBinder(fragmentRef.get(), inflater, this, session, activity, userAgent, items, 1);
                    break;
                }
                case 4: {
                    configuredStyle = new HeroImageBinder(fragmentRef.get(), inflater, this, session, activity, userAgent, items, 4);
                    break;
                }
                default: {
                }
            }

            this.configuredStyle = configuredStyle;

            Timber.d("New configured style! %s", this.configuredStyle);

            // This makes the new binder current right away, unless items is empty and the
            // placeholder takes over.
            refreshLayoutManager();
        }
    }

}
