package com.vallera.branovan.android.client.whitelabel.lib.utils;

import androidx.annotation.NonNull;

import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;

import java.lang.ref.WeakReference;

import cache.SizedCache;
import listener.ResultListener;

/**
 * Container holding a cache and a weak reference to the main activity.
 */
public final class ActivityHolder
{
    /** In-memory cache created with size 7 */
    public final SizedCache cache;

    /** The 'parent' activity */
    @NonNull
    public final WeakReference<WhiteLabelMainActivity> activityRef;

    /**
     * The constructor leaves this null; callers assign it.
     */
    public ResultListener callback;

    /**
     * Construct with parent activity
     *
     * @param activity the parent
     */
    public ActivityHolder(@NonNull final WhiteLabelMainActivity activity)
    {
        cache = new SizedCache(7);
        // A weak reference does not keep the activity alive, so get() may return null once the
        // activity is collected.
        activityRef = new WeakReference<>(activity);
    }
}
