/*
 * Binds hero rows for a RecyclerView by showing each item as a picture tile or a web tile, sized
 * by a layout mode fixed at construction. The constructor computes one full-size tile width and
 * height from the window width, the configured aspect ratio and optional side borders. Each bind
 * then uses that size or half of it. bindViewHolder switches on the mode and maps the adapter
 * position to a data index, one lower when a header row leads. It casts the holder to
 * ImageViewHolder or WebViewHolder according to whether the item's URL is an image URL. The
 * fragment is held weakly, and picture loads fall back to the inflater's context once it is gone.
 */
package app.optin.ui;

import app.hero.HeroImageFragment2;
import app.hero.HeroPagerAdapter;
import app.config.ConfigStore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.AspectRatioPointedImageView;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.HeroImageHelper;
import com.vallera.branovan.android.client.whitelabel.lib.utils.HeroPagerController;
import com.vallera.branovan.android.client.whitelabel.lib.utils.ScreenWidthFraction;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.SmartTileWebViewClient;
import com.vallera.branovan.android.sdk.model.HeroImage;
import com.vallera.branovan.android.sdk.model.HeroImageSettings;

import logging.Log2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class HeroImageBinder {

    public final List items;
    /**
     * Layout mode read by bindViewHolder. Modes 0, 1 and 2 mix full and half-size tiles, 3 binds
     * the placeholder and 4 delegates to bindItem. Any other value gives full-size tiles.
     */
    public final int Default;
    public final WhiteLabelMainActivity activity;
    /**
     * Held weakly so the binder does not keep the fragment reachable. Picture loads and payload
     * loads check get() and fall back or skip when it is null.
     */
    public final WeakReference fragmentRef;
    /**
     * Its context is the fallback for picture loads once the fragment reference is cleared.
     */
    public final LayoutInflater inflater;
    /**
     * Source of the aspect ratio and border width read by computeItemSize; it is also passed to
     * setHeroImageDescription on every bind.
     */
    public final ConfigStore displayConfig;
    /**
     * Used to build each web view client and as the second fallback for the placeholder resource
     * load.
     */
    public final Context context;
    /**
     * Combined with each picture URL by AppUtils.userAgentGlideUrl to form the load request.
     */
    public final String baseUrl;

    public final ArrayList cachedItems;

    public ViewPager2 viewPager;
    public com.vallera.branovan.android.client.whitelabel.lib.utils.HeroImageAdapter settings;
    public HeroPagerController pagerController;
    /**
     * Full-size tile height in pixels, set by computeItemSize. Half-size tiles use itemHeight / 2
     * with integer division, so 517 gives 258.
     */
    public int itemHeight;
    /**
     * Full-size tile width in pixels. It is the window width, less both side borders when borders
     * are enabled.
     */
    public int itemWidth;

    public HeroImageBinder(HeroImageFragment2 fragment, LayoutInflater inflater, HeroPagerAdapter pagerAdapter,
            ConfigStore displayConfig, Context context, String baseUrl, List items, int Default) {
        this.Default = Default;
        // The host must be a WhiteLabelMainActivity; otherwise this cast throws and construction
        // fails.
        this.activity = (WhiteLabelMainActivity) fragment.hostActivity;
        this.fragmentRef = new WeakReference<>(fragment);
        this.inflater = inflater;
        new WeakReference<>(pagerAdapter);
        this.displayConfig = displayConfig;
        this.context = context;
        this.baseUrl = baseUrl;
        // computeItemSize reads displayConfig, activity and context, so it must stay after those
        // assignments; called earlier it would hit null fields.
        computeItemSize();
        this.items = items;
        this.cachedItems = new ArrayList<>();
    }

    /**
     * Sets itemWidth and itemHeight. Without borders, the height is whatever
     * DisplayUtils.widthFraction returns for the aspect ratio, and the width is the full window
     * width. With borders, both are recomputed from the narrower width. Example: a 1080 px window,
     * 24 px borders and ratio 2.0 give itemWidth = 1080 - 48 = 1032 and itemHeight = (int)(1032 /
     * 2.0) = 516.
     */
    public final void computeItemSize() {
        ConfigStore configStore = this.displayConfig;
        double ratio = configStore.getConfiguration().getAspectRatio();
        itemHeight = (int) DisplayUtils.INSTANCE.widthFraction(ratio, this.activity);
        this.itemWidth = DisplayUtils.INSTANCE.getWindowWidth(this.activity);

        double widthFraction = configStore.getConfiguration().getHomeScreenBorder();
        ScreenWidthFraction fraction = new ScreenWidthFraction(this.context, widthFraction);
        // When borders are disabled, the values set just above are kept unchanged.
        if (fraction.enabled) {
            // Side margins shrink the usable width; the height follows the aspect ratio.
            this.itemWidth -= (int) (fraction.widthPx * 2.0);
            double heightRatio = configStore.getConfiguration().getAspectRatio();
            int width = this.itemWidth;
            // A ratio of zero or below gives height 0. Dividing by 0.0 would instead give
            // Infinity, which the int cast would turn into Integer.MAX_VALUE.
            this.itemHeight = (int) (!(heightRatio <= 0.0) ? width / heightRatio : 0.0);
        }

    }

    /**
     * Binds one item for layout mode 4. Web tiles are half the full width and full height. Picture
     * tiles get full itemHeight and their URL is passed through appendImageWidth with 0.5. Any
     * exception, including a holder of the wrong type for the URL, is logged and leaves the row as
     * it was bound before.
     */
    private final void bindItem(BaseViewHolder holderRef, int position, List heroImages, View.OnClickListener onClickListener, boolean hasHeader) {
        try {
            // A leading header shifts the data index by one.
            if (hasHeader) {
                position--;
            }

            HeroImage heroImage;
            // Only the upper bound is checked. An index past the end gives null, and the method
            // returns without touching the holder.
            if (position < heroImages.size()) {
                heroImage = (HeroImage) heroImages.get(position);
            } else {
                heroImage = null;
            }
            if (heroImage == null) {
                return;
            }

            // Any URL that is not an image URL goes to the web tile, so the holder passed for such
            // items must be a WebViewHolder; otherwise the cast throws ClassCastException, which
            // the catch below logs.
            if (!AppUtils.isImageUrl(heroImage.getImageUrl())) {
                WebViewHolder webHolder = (WebViewHolder) holderRef;
                View viewHolder = webHolder.view;
                WebView loader = webHolder.webview;
                ImageView imageView = webHolder.imageView;
                DisplayUtils.INSTANCE.setHeroVerificationListener((HeroImageFragment2) fragmentRef.get(), heroImage, webHolder.secondaryView);
                // With no web view in the holder, nothing is sized, loaded or tagged.
                if (loader != null) {
                    // Each layout passes its own integer to MoveTouchListener: modes 0, 1 and 2
                    // pass 0, 1 and 2, this method passes 3 and the default mode passes 4.
                    loader.setOnTouchListener(new MoveTouchListener(3));
                    // Example: itemWidth 1032 and itemHeight 516 give a 516 by 516 web tile.
                    loader.getLayoutParams().width = itemWidth / 2;
                    loader.getLayoutParams().height = itemHeight;
                    // The overlay image view is sized to the web view so both cover the same area.
                    imageView.getLayoutParams().width = loader.getLayoutParams().width;
                    imageView.getLayoutParams().height = loader.getLayoutParams().height;
                    // 0 is Color.TRANSPARENT, so the container behind the web view shows through.
                    loader.setBackgroundColor(0);
                    HeroImageHelper.setHeroImageDescription(heroImage, loader, this.displayConfig);
                    loader.setVisibility(View.VISIBLE);
                    Fragment fragment = (Fragment) fragmentRef.get();
                    // isAdded ensures getActivity is non-null here. A detached fragment only skips
                    // the payload load; the rest of the binding continues.
                    if (fragment != null && fragment.isAdded()) {
                        Activity hostActivity = fragment.getActivity();
                        HeroImageHelper.loadHeroImagePayload((WhiteLabelApplication) hostActivity.getApplication(), loader, heroImage);
                    }
                    // A new client is built on each bind with this item's URL and image view,
                    // replacing the client from the previous item in a recycled holder.
                    loader.setWebViewClient(SmartTileWebViewClient.create(this.context, heroImage.getImageUrl(), imageView));
                    viewHolder.setTag(heroImage);
                }
                return;
            }

            // Picture tile: the holder must be an ImageViewHolder.
            ImageViewHolder holder = (ImageViewHolder) holderRef;
            View container = holder.layout;
            AspectRatioPointedImageView pointedImageView = holder.view;
            DisplayUtils.INSTANCE.setupHeroDrawers(pointedImageView, heroImage);
            // A null listener leaves any listener from an earlier bind in place.
            if (onClickListener != null) {
                container.setOnClickListener(onClickListener);
            }
            // Mode 4 requests every picture with factor 0.5 while still giving it the full
            // itemHeight.
            String url = AppUtils.appendImageWidth(heroImage.getImageUrl(), 0.5);
            pointedImageView.getLayoutParams().height = itemHeight;
            HeroImageHelper.setHeroImageDescription(heroImage, pointedImageView, this.displayConfig);
            pointedImageView.setVisibility(View.VISIBLE);
            // The fragment is preferred while it is reachable; once the weak reference is cleared,
            // the inflater's context is used instead.
            if (fragmentRef.get() != null) {
                AppUtils.loadImageUrl(
                        (Fragment) fragmentRef.get(), AppUtils.userAgentGlideUrl(this.baseUrl, url), pointedImageView
                );
            } else {
                AppUtils.loadImageWithContext(
                        this.inflater.getContext(), AppUtils.userAgentGlideUrl(this.baseUrl, url), pointedImageView
                );
            }
            // Queues the delayed colour sampling in ImageViewHolder, which reads the drawable
            // about 250 ms later.
            holder.applySettingsToImage();
            // The tag is refreshed on every bind, so a recycled container never carries the
            // previous item.
            container.setTag(heroImage);
            // Runs last, so a colour string that makes parseColor throw only skips the background;
            // everything else is already bound.
            applyBackground(holder, heroImage.getSettings());
        } catch (Exception e) {
            // Failures are logged and swallowed so one bad item cannot abort the RecyclerView's
            // bind pass.
            Log2.logger.error(e, "Exception while setting up viewholder", new Object[0]);
        }

    }

    /**
     * Sets the tile container's background from the item's colour string. It falls back to
     * transparent (0) when the settings or the colour are null or empty. The reset matters because
     * RecyclerView reuses holders: without it, a recycled tile would keep the previous item's
     * colour. Color.parseColor throws IllegalArgumentException for an unrecognised string, and the
     * callers' catch blocks log it.
     */
    public static void applyBackground(ImageViewHolder holder, HeroImageSettings settings) {
        if (settings != null && settings.getBackgroundColour() != null && !settings.getBackgroundColour().isEmpty()) {
            int parseColor = Color.parseColor(settings.getBackgroundColour());
            holder.layout.setBackgroundColor(parseColor);
        } else {
            holder.layout.setBackgroundColor(0);
        }
    }

    /**
     * Binds one row according to Default. Modes 0, 1, 2 and the default branch repeat the
     * image-or-web flow of bindItem. They differ only in tile sizes, URL width factors, the
     * MoveTouchListener value and web view visibility. Mode 3 binds a placeholder and mode 4
     * delegates to bindItem. Each branch catches and logs its own exceptions, so nothing
     * propagates to the adapter.
     */
    public final void bindViewHolder(BaseViewHolder viewHolder, int position, List heroImages, View.OnClickListener onClickListener, boolean hasHeader) {
        switch (Default) {
            // Mode 0: with a header, every tile is half size at factor 0.5. Without one, position
            // 0 is full size at factor 1.0 and each later position is half size. Example:
            // itemHeight 516 gives 516 for the first tile and 258 for the rest.
            case 0: {
                int index;
                if (hasHeader) {
                    index = position - 1;
                } else {
                    index = position;
                }
                try {
                    HeroImage heroImage;
                    if (index < heroImages.size()) {
                        heroImage = (HeroImage) heroImages.get(index);
                    } else {
                        heroImage = null;
                    }
                    if (heroImage != null) {
                        // Same split as bindItem: image URLs need an ImageViewHolder, all others a
                        // WebViewHolder.
                        if (AppUtils.isImageUrl(heroImage.getImageUrl())) {
                            ImageViewHolder holder = (ImageViewHolder) viewHolder;
                            View container = holder.layout;
                            AspectRatioPointedImageView pointedImageView = holder.view;
                            DisplayUtils.INSTANCE.setupHeroDrawers(pointedImageView, heroImage);
                            if (onClickListener != null) {
                                container.setOnClickListener(onClickListener);
                            }
                            String url;
                            if (hasHeader) {
                                pointedImageView.getLayoutParams().height = itemHeight / 2;
                                url = AppUtils.appendImageWidth(heroImage.getImageUrl(), 0.5);
                            } else if (position == 0) {
                                pointedImageView.getLayoutParams().height = itemHeight;
                                url = AppUtils.appendImageWidth(heroImage.getImageUrl(), 1.0);
                            } else {
                                pointedImageView.getLayoutParams().height = itemHeight / 2;
                                url = AppUtils.appendImageWidth(heroImage.getImageUrl(), 0.5);
                            }
                            HeroImageHelper.setHeroImageDescription(heroImage, pointedImageView, this.displayConfig);
                            pointedImageView.setVisibility(View.VISIBLE);
                            // Same fragment-or-context fallback as in bindItem.
                            if (fragmentRef.get() != null) {
                                AppUtils.loadImageUrl(
                                        (Fragment) fragmentRef.get(), AppUtils.userAgentGlideUrl(this.baseUrl, url), pointedImageView);
                            } else {
                                AppUtils.loadImageWithContext(
                                        this.inflater.getContext(), AppUtils.userAgentGlideUrl(this.baseUrl, url), pointedImageView);
                            }
                            holder.applySettingsToImage();
                            container.setTag(heroImage);
                            applyBackground(holder, heroImage.getSettings());
                        } else {
                            WebViewHolder webHolder = (WebViewHolder) viewHolder;
                            View container = webHolder.view;
                            WebView loader = webHolder.webview;
                            ImageView imageView = webHolder.imageView;
                            DisplayUtils.INSTANCE.setHeroVerificationListener((HeroImageFragment2) fragmentRef.get(), heroImage, webHolder.secondaryView);
                            if (loader != null) {
                                loader.setOnTouchListener(new MoveTouchListener(0));
                                // Web tiles follow the picture rule: full width and height only
                                // for position 0 without a header; otherwise both are halved.
                                if (hasHeader) {
                                    loader.getLayoutParams().width = itemWidth / 2;
                                    loader.getLayoutParams().height = itemHeight / 2;
                                } else if (position == 0) {
                                    loader.getLayoutParams().width = itemWidth;
                                    loader.getLayoutParams().height = itemHeight;
                                } else {
                                    loader.getLayoutParams().width = itemWidth / 2;
                                    loader.getLayoutParams().height = itemHeight / 2;
                                }
                                imageView.getLayoutParams().width = loader.getLayoutParams().width;
                                imageView.getLayoutParams().height = loader.getLayoutParams().height;
                                loader.setBackgroundColor(0);
                                // The payload is loaded only while the fragment is attached.
                                Fragment fragment = (Fragment) fragmentRef.get();
                                if (fragment != null && fragment.isAdded()) {
                                    Activity hostActivity = fragment.getActivity();
                                    HeroImageHelper.loadHeroImagePayload((WhiteLabelApplication) hostActivity.getApplication(), loader, heroImage);
                                }
                                HeroImageHelper.setHeroImageDescription(heroImage, loader, this.displayConfig);
                                // Mode 0 is the only layout that leaves the web view INVISIBLE
                                // after binding; the others set it VISIBLE.
                                loader.setVisibility(View.INVISIBLE);
                                container.setTag(heroImage);
                                loader.setWebViewClient(SmartTileWebViewClient.create(this.context, heroImage.getImageUrl(), imageView));
                            }
                        }
                    }
                } catch (Exception e) {
                    Log2.logger.error(e, "Exception while setting up viewholder", new Object[0]);
                }
                return;
            }
            // Mode 1: every picture tile keeps the full itemHeight. Only the URL width factor
            // changes: 1.0 for position 0 without a header, 0.5 otherwise.
            case 1: {
                int index;
                if (hasHeader) {
                    index = position - 1;
                } else {
                    index = position;
                }
                try {
                    HeroImage heroImage;
                    if (index < heroImages.size()) {
                        heroImage = (HeroImage) heroImages.get(index);
                    } else {
                        heroImage = null;
                    }
                    if (heroImage != null) {
                        if (AppUtils.isImageUrl(heroImage.getImageUrl())) {
                            ImageViewHolder holder = (ImageViewHolder) viewHolder;
                            View container = holder.layout;
                            AspectRatioPointedImageView pointedImageView = holder.view;
                            DisplayUtils.INSTANCE.setupHeroDrawers(pointedImageView, heroImage);
                            if (onClickListener != null) {
                                container.setOnClickListener(onClickListener);
                            }
                            String url;
                            if (hasHeader) {
                                pointedImageView.getLayoutParams().height = itemHeight;
                                url = AppUtils.appendImageWidth(heroImage.getImageUrl(), 0.5);
                            } else if (position == 0) {
                                pointedImageView.getLayoutParams().height = itemHeight;
                                url = AppUtils.appendImageWidth(heroImage.getImageUrl(), 1.0);
                            } else {
                                pointedImageView.getLayoutParams().height = itemHeight;
                                url = AppUtils.appendImageWidth(heroImage.getImageUrl(), 0.5);
                            }
                            HeroImageHelper.setHeroImageDescription(heroImage, pointedImageView, this.displayConfig);
                            pointedImageView.setVisibility(View.VISIBLE);
                            if (fragmentRef.get() != null) {
                                AppUtils.loadImageUrl(
                                        (Fragment) fragmentRef.get(), AppUtils.userAgentGlideUrl(this.baseUrl, url), pointedImageView);
                            } else {
                                AppUtils.loadImageWithContext(
                                        this.inflater.getContext(), AppUtils.userAgentGlideUrl(this.baseUrl, url), pointedImageView);
                            }
                            holder.applySettingsToImage();
                            container.setTag(heroImage);
                            applyBackground(holder, heroImage.getSettings());
                        } else {
                            WebViewHolder webHolder = (WebViewHolder) viewHolder;
                            View container = webHolder.view;
                            WebView loader = webHolder.webview;
                            DisplayUtils.INSTANCE.setHeroVerificationListener((HeroImageFragment2) fragmentRef.get(), heroImage, webHolder.secondaryView);
                            ImageView imageView = webHolder.imageView;
                            // Only mode 1 forces the overlay image view visible, and it does so
                            // even when the holder has no web view.
                            imageView.setVisibility(View.VISIBLE);
                            if (loader != null) {
                                loader.setOnTouchListener(new MoveTouchListener(1));
                                // Web tiles are full width only for position 0 without a header
                                // and half width otherwise; the height is always itemHeight.
                                if (hasHeader) {
                                    loader.getLayoutParams().width = itemWidth / 2;
                                    loader.getLayoutParams().height = itemHeight;
                                } else if (position == 0) {
                                    loader.getLayoutParams().width = itemWidth;
                                    loader.getLayoutParams().height = itemHeight;
                                } else {
                                    loader.getLayoutParams().width = itemWidth / 2;
                                    loader.getLayoutParams().height = itemHeight;
                                }
                                imageView.getLayoutParams().width = loader.getLayoutParams().width;
                                imageView.getLayoutParams().height = loader.getLayoutParams().height;
                                loader.setBackgroundColor(0);
                                Fragment fragment = (Fragment) fragmentRef.get();
                                if (fragment != null && fragment.isAdded()) {
                                    Activity hostActivity = fragment.getActivity();
                                    HeroImageHelper.loadHeroImagePayload((WhiteLabelApplication) hostActivity.getApplication(), loader, heroImage);
                                }
                                HeroImageHelper.setHeroImageDescription(heroImage, loader, this.displayConfig);
                                loader.setVisibility(View.VISIBLE);
                                loader.setWebViewClient(SmartTileWebViewClient.create(this.context, heroImage.getImageUrl(), imageView));
                                container.setTag(heroImage);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log2.logger.error(e, "Exception while setting up viewholder", new Object[0]);
                }
                return;
            }
            // Mode 2 sizes by the adapter position, not the data index, so a header row counts
            // toward the pattern. Positions 0, 3 and 6 get full size at factor 1.0, while 1, 2, 4
            // and 5 get half size at 0.5. With a header, position 3 is data index 2 and is still
            // full size.
            case 2: {
                int index;
                if (hasHeader) {
                    index = position - 1;
                } else {
                    index = position;
                }
                try {
                    HeroImage heroImage;
                    if (index < heroImages.size()) {
                        heroImage = (HeroImage) heroImages.get(index);
                    } else {
                        heroImage = null;
                    }
                    if (heroImage != null) {
                        if (AppUtils.isImageUrl(heroImage.getImageUrl())) {
                            ImageViewHolder holder = (ImageViewHolder) viewHolder;
                            View container = holder.layout;
                            AspectRatioPointedImageView pointedImageView = holder.view;
                            DisplayUtils.INSTANCE.setupHeroDrawers(pointedImageView, heroImage);
                            if (onClickListener != null) {
                                container.setOnClickListener(onClickListener);
                            }
                            String url;
                            // Every third item is shown full size, the others at half size.
                            if (position % 3 == 0) {
                                pointedImageView.getLayoutParams().height = itemHeight;
                                url = AppUtils.appendImageWidth(heroImage.getImageUrl(), 1.0);
                            } else {
                                pointedImageView.getLayoutParams().height = itemHeight / 2;
                                url = AppUtils.appendImageWidth(heroImage.getImageUrl(), 0.5);
                            }
                            HeroImageHelper.setHeroImageDescription(heroImage, pointedImageView, this.displayConfig);
                            pointedImageView.setVisibility(View.VISIBLE);
                            if (fragmentRef.get() != null) {
                                AppUtils.loadImageUrl(
                                        (Fragment) fragmentRef.get(), AppUtils.userAgentGlideUrl(this.baseUrl, url), pointedImageView);
                            } else {
                                AppUtils.loadImageWithContext(
                                        this.inflater.getContext(), AppUtils.userAgentGlideUrl(this.baseUrl, url), pointedImageView);
                            }
                            holder.applySettingsToImage();
                            container.setTag(heroImage);
                            applyBackground(holder, heroImage.getSettings());
                        } else {
                            WebViewHolder webHolder = (WebViewHolder) viewHolder;
                            View container = webHolder.view;
                            WebView loader = webHolder.webview;
                            ImageView imageView = webHolder.imageView;
                            DisplayUtils.INSTANCE.setHeroVerificationListener((HeroImageFragment2) fragmentRef.get(), heroImage, webHolder.secondaryView);
                            if (loader != null) {
                                loader.setOnTouchListener(new MoveTouchListener(2));
                                // Web tiles follow the same position % 3 rule, either full width
                                // and height or both halved.
                                if (position % 3 == 0) {
                                    loader.getLayoutParams().width = itemWidth;
                                    loader.getLayoutParams().height = itemHeight;
                                } else {
                                    loader.getLayoutParams().width = itemWidth / 2;
                                    loader.getLayoutParams().height = itemHeight / 2;
                                }
                                imageView.getLayoutParams().width = loader.getLayoutParams().width;
                                imageView.getLayoutParams().height = loader.getLayoutParams().height;
                                loader.setBackgroundColor(0);
                                Fragment fragment = (Fragment) fragmentRef.get();
                                if (fragment != null && fragment.isAdded()) {
                                    Activity hostActivity = fragment.getActivity();
                                    HeroImageHelper.loadHeroImagePayload((WhiteLabelApplication) hostActivity.getApplication(), loader, heroImage);
                                }
                                HeroImageHelper.setHeroImageDescription(heroImage, loader, this.displayConfig);
                                loader.setVisibility(View.VISIBLE);
                                loader.setWebViewClient(SmartTileWebViewClient.create(this.context, heroImage.getImageUrl(), imageView));
                                container.setTag(heroImage);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log2.logger.error(e, "Exception while setting up viewholder", new Object[0]);
                }
                return;
            }
            // Mode 3 ignores the item list and loads a fixed drawable resource into the
            // placeholder's image view. It tries the fragment first, then the stored context with
            // request options built from its resources. It only logs at debug level when neither
            // is available.
            case 3:
                try {
                    ImageView placeholder = ((PlaceholderViewHolder) viewHolder).imageView;
                    // A holder whose imageView was never assigned is left unbound without an
                    // error.
                    if (placeholder != null) {
                        if (fragmentRef.get() != null) {
                            AppUtils.loadResourceImage((Fragment) fragmentRef.get(), 2131230925, placeholder);
                        } else if (this.context != null) {
                            AppUtils.loadResourceImage(AppUtils.buildRequestOptions(this.context.getResources()), this.context, 2131230925, placeholder);
                        } else {
                            Log2.logger.debug("Could not load image with int resourceId", new Object[0]);
                        }
                    }
                } catch (Exception e) {
                    Log2.logger.error(e, "Exception while setting up viewholder", new Object[0]);
                }
                return;
            case 4:
                bindItem(viewHolder, position, heroImages, onClickListener, hasHeader);
                return;
            // Any other mode: every tile is full size, picture URLs use factor 1.0, web tiles take
            // the full itemWidth by itemHeight, and MoveTouchListener gets 4.
            default:
                if (hasHeader) {
                    position--;
                }
                try {
                    HeroImage heroImage;
                    if (position < heroImages.size()) {
                        heroImage = (HeroImage) heroImages.get(position);
                    } else {
                        heroImage = null;
                    }
                    if (heroImage != null) {
                        if (AppUtils.isImageUrl(heroImage.getImageUrl())) {
                            ImageViewHolder holder = (ImageViewHolder) viewHolder;
                            View container = holder.layout;
                            AspectRatioPointedImageView pointedImageView = holder.view;
                            DisplayUtils.INSTANCE.setupHeroDrawers(pointedImageView, heroImage);
                            if (onClickListener != null) {
                                container.setOnClickListener(onClickListener);
                            }
                            // Full itemHeight for every picture, whatever the position or header.
                            pointedImageView.getLayoutParams().height = itemHeight;
                            HeroImageHelper.setHeroImageDescription(heroImage, pointedImageView, this.displayConfig);
                            pointedImageView.setVisibility(View.VISIBLE);
                            if (fragmentRef.get() != null) {
                                AppUtils.loadImageUrl((Fragment) fragmentRef.get(),
                                        AppUtils.userAgentGlideUrl(this.baseUrl, AppUtils.appendImageWidth(heroImage.getImageUrl(), 1.0)), pointedImageView);
                            } else {
                                AppUtils.loadImageWithContext(this.inflater.getContext(),
                                        AppUtils.userAgentGlideUrl(this.baseUrl, AppUtils.appendImageWidth(heroImage.getImageUrl(), 1.0)), pointedImageView);
                            }
                            holder.applySettingsToImage();
                            container.setTag(heroImage);
                            applyBackground(holder, heroImage.getSettings());
                        } else {
                            WebViewHolder webHolder = (WebViewHolder) viewHolder;
                            View webContainer = webHolder.view;
                            WebView loader = webHolder.webview;
                            ImageView imageView = webHolder.imageView;
                            DisplayUtils.INSTANCE.setHeroVerificationListener((HeroImageFragment2) fragmentRef.get(), heroImage, webHolder.secondaryView);
                            if (loader != null) {
                                loader.setOnTouchListener(new MoveTouchListener(4));
                                loader.getLayoutParams().width = itemWidth;
                                loader.getLayoutParams().height = itemHeight;
                                imageView.getLayoutParams().width = loader.getLayoutParams().width;
                                imageView.getLayoutParams().height = loader.getLayoutParams().height;
                                loader.setBackgroundColor(0);
                                Fragment fragment = (Fragment) fragmentRef.get();
                                if (fragment != null && fragment.isAdded()) {
                                    Activity hostActivity = fragment.getActivity();
                                    HeroImageHelper.loadHeroImagePayload((WhiteLabelApplication) hostActivity.getApplication(), loader, heroImage);
                                }
                                HeroImageHelper.setHeroImageDescription(heroImage, loader, this.displayConfig);
                                loader.setVisibility(View.VISIBLE);
                                loader.setWebViewClient(SmartTileWebViewClient.create(this.context, heroImage.getImageUrl(), imageView));
                                webContainer.setTag(heroImage);
                            }
                        }
                    }
                } catch (Exception e) {
                    // As in every branch, a failure is logged and the row keeps whatever was bound
                    // before it.
                    Log2.logger.error(e, "Exception while setting up viewholder", new Object[0]);
                }
                return;
        }
    }
}
