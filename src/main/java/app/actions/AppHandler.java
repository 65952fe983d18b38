/*
 * Runs four unrelated jobs through one Handler, picked once by the constructor used and stored in
 * kind. The splash variant re-posts an empty message every 100 ms until the activity's ready flag
 * turns true, and DataUpdateListener kind 0 sets that flag on a configuration update. The site-map
 * variant rebuilds map markers from the data store's sites. The dispatcher variant hands
 * message.obj to each registered MessageListener, and the brightness variant switches the window
 * brightness on what 1 and 2. Every branch reads the weak target first and does nothing once it
 * has been collected.
 */
package app.actions;

import timber.log.Timber;

import app.hero.MapUpdateTask;
import app.hero.SiteMapFragment;
import dispatch.DispatcherState;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.maps.MapView;
import com.google.maps.android.clustering.ClusterManager;
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.SplashScreenActivity;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.branovan.android.sdk.message.MessageListener;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Handler whose behaviour is chosen by kind: 0 splash polling, 1 site map markers, 2 message
 * dispatch, 3 screen brightness. The target is held weakly so a pending message does not keep a
 * screen alive.
 */
public final class AppHandler extends Handler {
    /**
     * Selects the branch of handleMessage; only the constructors set it, so one instance never
     * switches jobs.
     */
    public final int kind;
    /**
     * Raw WeakReference; each branch casts get() back to the type its constructor took, and a null
     * result means the target was collected.
     */
    public WeakReference target;

    /**
     * The dispatcher variant runs on the looper it is given rather than the current or main one,
     * so listener callbacks run on the thread that owns that looper.
     */
    public AppHandler(Looper looper, DispatcherState dispatcherState) {
        super(looper);
        this.kind = 2;
        this.target = new WeakReference(dispatcherState);
    }

    /**
     * Binds to the looper of the constructing thread, so this must be built on a thread that has a
     * Looper, such as the UI thread.
     */
    public AppHandler(AppCompatActivity activity) {
        super(Looper.myLooper());
        this.kind = 3;
        this.target = new WeakReference(activity);
    }

    /**
     * Uses the constructing thread's looper, so the 100 ms re-posts run on that same thread.
     */
    public AppHandler(SplashScreenActivity splashScreenActivity) {
        super(Looper.myLooper());
        this.kind = 0;
        this.target = new WeakReference(splashScreenActivity);
    }

    /**
     * Always uses the main looper, because marker generation touches the fragment and its MapView.
     */
    public AppHandler(SiteMapFragment siteMapFragment) {
        super(Looper.getMainLooper());
        this.kind = 1;
        this.target = new WeakReference(siteMapFragment);
    }

    /**
     * Redraws markers only while the fragment is attached. It first drops pending what 1 requests
     * on the fragment's messageHandler so queued duplicates don't redraw again, then hands the
     * sites to a MapUpdateTask through getMapAsync, which is skipped when mapView is null. Whether
     * or not it drew, a saved marker site key in the bundle from AppUtils.nonNullBundle is logged
     * and removed. It is synchronized on this handler, so concurrent calls run one at a time.
     */
    public synchronized void generateMarkers2(SiteMapFragment siteMapFragment, ArrayList arrayList) {
        Timber.d("generateMarkers() sites:%s", Integer.valueOf(arrayList.size()));
        if (siteMapFragment.isAdded()) {
            siteMapFragment.messageHandler.removeMessages(1);
            Timber.d("Cluster marker collection size: %s", ((ClusterManager) siteMapFragment.clusterManager).getAlgorithm().getItems().size());
            MapView mapView = siteMapFragment.mapView;
            if (mapView != null) {
                mapView.getMapAsync(new MapUpdateTask(1, siteMapFragment, arrayList));
            }
        }
        Bundle nonNullBundle = AppUtils.nonNullBundle(siteMapFragment.getArguments());
        String str = SiteMapFragment.SAVED_MARKER_SITE_KEY;
        String string = nonNullBundle.getString(str);
        Timber.d("Last saved marker site key: %s", string);
        if (string != null) {
            nonNullBundle.remove(str);
        }
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        switch (this.kind) {
            case 0: {
                SplashScreenActivity splashScreenActivity = (SplashScreenActivity) this.target.get();
                if (splashScreenActivity != null) {
                    // Until ready is set, the handler re-posts to itself, so a single initial
                    // message keeps polling.
                    if (splashScreenActivity.ready) {
                        splashScreenActivity.startActivity(new Intent(splashScreenActivity, WhiteLabelMainActivity.class));
                    } else {
                        // Not ready yet, check again shortly
                        sendMessageDelayed(Message.obtain(), 100L);
                    }
                }
                return;
            }
            case 1:
                // Any exception, including a target of the wrong type, is logged and swallowed so
                // the looper keeps running.
                try {
                    SiteMapFragment siteMapFragment = (SiteMapFragment) this.target.get();
                    if (siteMapFragment != null) {
                        WhiteLabelApplication whiteLabelApplication = siteMapFragment.getWhiteLabelApplication();
                        if (whiteLabelApplication != null) {
                            // Passes a copy of the site list so marker generation works on a
                            // snapshot of the data store's list.
                            generateMarkers2(siteMapFragment, new ArrayList<>(whiteLabelApplication.dataStore.getSites()));
                        }
                    }
                } catch (Exception e) {
                    Timber.e(e, "Got exception when generating markers:", new Object[0]);
                }
                return;
            case 2: {
                Timber.d("Message... received", new Object[0]);
                if (message != null) {
                    DispatcherState dispatcherState = (DispatcherState) this.target.get();
                    if (dispatcherState == null) {
                        Timber.d("Dispatcher weak reference nulled, ignoring");
                    } else {
                        try {
                            CopyOnWriteArrayList listeners = dispatcherState.listeners;
                            Object obj = message.obj;
                            if (listeners.isEmpty()) {
                                Timber.w("No listeners to pass the message to!");
                            } else {
                                // Iterating a CopyOnWriteArrayList walks a snapshot, so removing
                                // each listener inside the loop is allowed, and listeners added
                                // during dispatch wait for the next message.
                                for (MessageListener listener : (CopyOnWriteArrayList<MessageListener>) listeners) {
                                    if (listener != null) {
                                        // Each listener receives a message once and is removed afterwards
                                        try {
                                            Timber.d("Sending message:" + obj + " to:" + listener, new Object[0]);
                                            listener.onMessage(obj);
                                            Timber.d("Sent message:" + obj + " to:" + listener);
                                        } catch (Exception e) {
                                            Timber.e(e, "Exception in callback, not propagating", new Object[0]);
                                        } finally {
                                            // Because the removal is in finally, a listener that
                                            // throws is dropped too and is not retried.
                                            dispatcherState.listeners.remove(listener);
                                        }
                                        continue;
                                    }
                                    Timber.d("Listener already removed", new Object[0]);
                                }
                            }
                        } catch (Exception e) {
                            Timber.e(e, "General exception in handler message handling, not propagating", new Object[0]);
                        }
                        Timber.d("Message listener count: " + dispatcherState.listeners.size(), new Object[0]);
                    }
                }
                return;
            }
            case 3: {
                Activity activity = (Activity) this.target.get();
                if (activity != null) {
                    // what 1 forces full brightness (1.0), and what 2 writes -1.0, which tells the
                    // window to follow the system brightness again; any other value is ignored.
                    int what = message.what;
                    if (what != 1) {
                        if (what == 2) {
                            Window window = activity.getWindow();
                            if (window != null) {
                                WindowManager.LayoutParams attributes = window.getAttributes();
                                attributes.screenBrightness = -1.0F;
                                window.setAttributes(attributes);
                                Timber.d("Screen brightness restored", new Object[0]);
                            }
                        }
                    } else {
                        Window window = activity.getWindow();
                        if (window != null) {
                            WindowManager.LayoutParams attributes = window.getAttributes();
                            attributes.screenBrightness = 1.0F;
                            window.setAttributes(attributes);
                            Timber.d("Screen brightness set to full", new Object[0]);
                        }
                    }
                }
                return;
            }
            default:
                return;
        }
    }
}
