/*
 * Connects a ViewPager2 to a welcome image adapter and saves the name of the chosen image in
 * shared preferences. The constructor installs the adapter on the pager, saves page 0's name at
 * once and creates a main-looper Handler. scheduleSave registers this callback with the pager the
 * first time it runs, and on each call it posts saveRunnable five seconds later. Page selections
 * are forwarded to pageListener.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.viewpager2.widget.ViewPager2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import pages.PageChangeListener;

public final class PagePersistenceCallback extends ViewPager2.OnPageChangeCallback
{
    public boolean enabled = false;
    /**
     * Read and set only inside the synchronized block in scheduleSave, so the pager receives this
     * callback at most once.
     */
    public boolean registered = false;
    public final com.microsoft.identity.common.java.cache.a_2 saveRunnable = new com.microsoft.identity.common.java.cache.a_2(this, 1);
    /**
     * Held weakly so this callback does not keep the adapter alive; once the adapter is cleared,
     * saveSelectedPage does nothing.
     */
    public final WeakReference adapterRef;
    public final ViewPager2 pager;
    public final AppPreferences preferences;
    public final PageChangeListener pageListener;
    public final Handler handler;

    public PagePersistenceCallback(ViewPager2 viewPager2, WelcomeImageAdapter welcomeImageAdapter, AppPreferences appPreferences)
    {
        adapterRef = new WeakReference(welcomeImageAdapter);
        viewPager2.setAdapter(welcomeImageAdapter);
        viewPager2.setAccessibilityDelegate(null);
        pager = viewPager2;
        preferences = appPreferences;
        pageListener = new PageChangeListener(this, 3);
        saveSelectedPage(0);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void onPageSelected(int i)
    {
        PageChangeListener pagechangelistener = pageListener;
        if (pagechangelistener != null)
        {
            pagechangelistener.onPageSelected(i);
        }
    }

    public final void saveSelectedPage(int i)
    {
        WelcomeImageAdapter welcomeimageadapter = (WelcomeImageAdapter)adapterRef.get();
        if (welcomeimageadapter != null)
        {
            AppPreferences appPreferences = preferences;
            if (appPreferences != null)
            {
                ArrayList list = welcomeimageadapter.imageNames;
                // Only an index inside the adapter's name list is saved. With three names, index 3
                // or -1 is ignored, and a blank name is skipped.
                if (list != null && !list.isEmpty() && i >= 0 && i < list.size())
                {
                    String s = (String)list.get(i);
                    if (!AppUtils.isStringBlank(s))
                    {
                        appPreferences.sharedPreferences.edit().putString(AppPreferences.LAST_WELCOME_IMAGE_SHOWN, s).apply();
                    }
                    return;
                }
            }
        }
    }

    public final void scheduleSave()
    {
        synchronized (this)
        {
            // Register with the pager's callback list only once
            if (!registered)
            {
                pager.registerOnPageChangeCallback(this);
                registered = true;
            }
        }
        // Posted on every call, even when the callback is already registered, so repeated calls
        // queue several delayed runs.
        handler.postDelayed(saveRunnable, 5000L);
    }
}
