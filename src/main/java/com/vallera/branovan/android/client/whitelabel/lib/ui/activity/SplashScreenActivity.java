/*
 * Splash activity that registers with the application and waits on the data store. onCreate builds
 * its AppHandler, hands the application a weak reference to itself and, only on API levels above
 * 30, sets a layout. Each onResume sets the background drawable, adds the update listener to the
 * data store, sets ready when a configuration is already loaded, and posts an empty message to the
 * handler. onPause removes that listener and finishes the activity, so it is not kept once the
 * user leaves it.
 */
package com.vallera.branovan.android.client.whitelabel.lib.ui.activity;

import app.actions.AppHandler;
import app.actions.DataUpdateListener;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.widget.FrameLayout;

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;

import java.lang.ref.WeakReference;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import timber.log.Timber;

/**
 * Splash screen class that will be displayed to the user before the rest of the
 * application loads.
 */
public class SplashScreenActivity extends AppCompatActivity
{
	/**
	 * Volatile, so a value written on one thread is seen on others. It is set only in onResume
	 * here.
	 */
	public volatile boolean ready;
	public final static int MESSAGE_MIN = 0;
	public AppHandler handler;
	public final DataUpdateListener listener = new DataUpdateListener(this, 0);

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		handler = new AppHandler(this);
		WhiteLabelApplication app = (WhiteLabelApplication) this.getApplication();
		// Weak, so the application's reference does not keep this activity alive after it
		// finishes.
		app.setSecondaryActivityRef(new WeakReference<>(this));

		int sdkInt = Build.VERSION.SDK_INT;
		if (sdkInt > 30) {
			setContentView(2131558430);
		}
	}

	@Override
	public final void onPause()
	{
		super.onPause();
		((WhiteLabelApplication) this.getApplication()).dataStore.removeListener(listener);
		finish();
	}

	@Override
	public final void onResume()
	{
		super.onResume();

		FrameLayout ll = findViewById(2131361850);
		Resources resources = getResources();

		// Only runs when the frame is found; on API 30 and below onCreate sets no layout, so it
		// may be absent.
		if (ll != null && resources != null) {
			try {
				Drawable drawable = ResourcesCompat.getDrawable(resources, 2131231066, null);
				ll.setBackground(drawable);
			} catch (Exception ex) {
				Timber.e(ex, "Could not load background drawable");
			}
		}

		((WhiteLabelApplication) this.getApplication()).dataStore.addListener(listener);
		final boolean loaded = ((WhiteLabelApplication) this.getApplication()).dataStore.hasConfiguration();

		if (loaded) {
			ready = true;
		}

		// Posted on every resume, whether or not ready was set.
		handler.sendMessage(Message.obtain());
	}
}
