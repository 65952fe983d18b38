package app.actions;

import app.hero.MapUpdateTask;
import app.hero.SiteMapFragment;
import app.message.DispatcherState;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.maps.MapView;
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.SplashScreenActivity;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.branovan.android.sdk.message.MessageListener;

import j$.util.DesugarCollections;

import k.j_2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Handler whose behaviour is chosen by kind: 0 splash polling, 1 site map markers, 2 message
 * dispatch, 3 screen brightness, 4 dialog buttons. The target is held weakly so a pending message
 * does not keep a screen alive. Kinds 2 and 4 set no target in their constructors, so it must be
 * assigned before any message arrives.
 */
public final class AppHandler extends Handler {
    public final int kind;
    public WeakReference target;

    public AppHandler() {
        this.kind = 4;
    }

    public AppHandler(Looper looper) {
        super(looper);
        this.kind = 2;
    }

    public AppHandler(j_2 activity) {
        super(Looper.myLooper());
        this.kind = 3;
        this.target = new WeakReference(activity);
    }

    public AppHandler(SplashScreenActivity splashScreenActivity) {
        super(Looper.myLooper());
        this.kind = 0;
        this.target = new WeakReference(splashScreenActivity);
    }

    public AppHandler(SiteMapFragment siteMapFragment) {
        super(Looper.getMainLooper());
        this.kind = 1;
        this.target = new WeakReference(siteMapFragment);
    }

    /**
     * Synchronized so marker generation does not overlap. Pending message 1 is removed first, so
     * several queued regenerations collapse into this one. The saved marker key is cleared even
     * when the fragment is detached.
     */
    public synchronized void generateMarkers2(SiteMapFragment siteMapFragment, ArrayList arrayList) {
        xd.b_2 logger = xd.d_2.a;
        logger.b("generateMarkers() sites:%s", Integer.valueOf(arrayList.size()));
        if (siteMapFragment.isAdded()) {
            siteMapFragment.messageHandler.removeMessages(1);
            logger.b("Cluster marker collection size: %s", DesugarCollections.unmodifiableCollection(siteMapFragment.clusterManager.e.a).size());
            MapView mapView = siteMapFragment.mapView;
            if (mapView != null) {
                mapView.a(new MapUpdateTask(1, siteMapFragment, arrayList));
            }
        }
        Bundle nonNullBundle = AppUtils.nonNullBundle(siteMapFragment.getArguments());
        String str = SiteMapFragment.SAVED_MARKER_SITE_KEY;
        String string = nonNullBundle.getString(str);
        logger.b("Last saved marker site key: %s", string);
        // The saved key is used once and then removed from the arguments.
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
                    if (splashScreenActivity.ready) {
                        String tag = WhiteLabelMainActivity.TAG;
                        splashScreenActivity.startActivity(new Intent(splashScreenActivity, WhiteLabelMainActivity.class));
                    } else {
                        // Not ready yet, check again shortly
                        sendMessageDelayed(Message.obtain(), 100L);
                    }
                }
                return;
            }
            case 1:
                try {
                    SiteMapFragment siteMapFragment = (SiteMapFragment) this.target.get();
                    if (siteMapFragment != null) {
                        WhiteLabelApplication whiteLabelApplication = siteMapFragment.getWhiteLabelApplication();
                        if (whiteLabelApplication != null) {
                            // Works on a copy of the store's sites.
                            generateMarkers2(siteMapFragment, new ArrayList<>(whiteLabelApplication.dataStore.getSites()));
                        }
                    }
                } catch (Exception e) {
                    xd.d_2.a.d(e, "Got exception when generating markers:", new Object[0]);
                }
                return;
            case 2: {
                xd.b_2 logger = xd.d_2.a;
                logger.b("Message... received", new Object[0]);
                // A null message is ignored.
                if (message != null) {
                    DispatcherState dispatcherState = (DispatcherState) this.target.get();
                    if (dispatcherState == null) {
                        logger.b("Dispatcher weak reference nulled, ignoring");
                    } else {
                        try {
                            CopyOnWriteArrayList listeners = dispatcherState.listeners;
                            Object obj = message.obj;
                            if (listeners.isEmpty()) {
                                logger.m("No listeners to pass the message to!");
                            } else {
                                // CopyOnWriteArrayList iterates a snapshot, so removing listeners
                                // inside the loop does not disturb the iteration.
                                for (MessageListener listener : (CopyOnWriteArrayList<MessageListener>) listeners) {
                                    if (listener != null) {
                                        // Each listener receives a message once and is removed afterwards
                                        try {
                                            xd.b_2 sendLogger = xd.d_2.a;
                                            sendLogger.b("Sending message:" + obj + " to:" + listener, new Object[0]);
                                            listener.onMessage(obj);
                                            sendLogger.b("Sent message:" + obj + " to:" + listener);
                                        } catch (Exception e) {
                                            xd.d_2.a.d(e, "Exception in callback, not propagating", new Object[0]);
                                        } finally {
                                            // The listener is removed even if it threw.
                                            dispatcherState.listeners.remove(listener);
                                        }
                                        continue;
                                    }
                                    // Null entries are only logged.
                                    xd.d_2.a.b("Listener already removed", new Object[0]);
                                }
                            }
                        } catch (Exception e) {
                            xd.d_2.a.d(e, "General exception in handler message handling, not propagating", new Object[0]);
                        }
                        xd.d_2.a.b("Message listener count: " + dispatcherState.listeners.size(), new Object[0]);
                    }
                }
                return;
            }
            case 3: {
                Activity activity = (Activity) this.target.get();
                if (activity != null) {
                    int what = message.what;
                    // what 1 sets full brightness and 2 restores it. Any other value is ignored.
                    if (what != 1) {
                        if (what == 2) {
                            Window window = activity.getWindow();
                            if (window != null) {
                                WindowManager.LayoutParams attributes = window.getAttributes();
                                // -1 drops the window's brightness override.
                                attributes.screenBrightness = -1.0F;
                                window.setAttributes(attributes);
                                xd.d_2.a.b("Screen brightness restored", new Object[0]);
                            }
                        }
                    } else {
                        Window window = activity.getWindow();
                        if (window != null) {
                            WindowManager.LayoutParams attributes = window.getAttributes();
                            attributes.screenBrightness = 1.0F;
                            window.setAttributes(attributes);
                            xd.d_2.a.b("Screen brightness set to full", new Object[0]);
                        }
                    }
                }
                return;
            }
            default: {
                int what = message.what;
                // -1, -2 and -3 are the DialogInterface button ids. For these, obj must be an
                // OnClickListener and receives the weakly held dialog, which may be null. For what
                // 1, obj must be the dialog to dismiss. Other values are ignored.
                if (what != -3 && what != -2 && what != -1) {
                    if (what == 1) {
                        ((DialogInterface) message.obj).dismiss();
                    }
                } else {
                    ((DialogInterface.OnClickListener) message.obj).onClick((DialogInterface) this.target.get(), message.what);
                }
                return;
            }
        }
    }
}
