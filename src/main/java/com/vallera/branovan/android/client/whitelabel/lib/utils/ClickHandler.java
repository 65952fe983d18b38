/*
 * Click listener whose behaviour is chosen by mode. In mode 0 it opens a passbook link with
 * ACTION_VIEW, either one taken from an offer or loyalty scheme held with a fragment, or a fixed
 * URL held with a membership card activity; both screens are reached through weak references, so
 * the listener does not keep them alive. In mode 1 it reproduces the android:onClick attribute: on
 * the first click it looks up a public name(View) method along the view's context chain, caches
 * the Method in fallback and its owner in handler, and then invokes it reflectively on that click
 * and on every later one.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.hero.BaseDetailFragment;
import app.hero.BaseFragment;

import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.MembershipCardActivity;
import com.vallera.branovan.android.sdk.model.LoyaltyScheme;
import com.vallera.branovan.android.sdk.model.Offer;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ClickHandler implements View.OnClickListener {
    /**
     * 0 selects the wallet-link path; onClick treats every other value as the reflective path.
     */
    public final int mode;
    /**
     * Not final because mode 1 fills handler and fallback lazily with the declaring Context and
     * the Method. In mode 0, handler holds the Displayable and fallback holds the activity
     * reference.
     */
    public Object handler;
    public Object fallback;
    public final Object target;
    public final String methodName;

    /**
     * Fragment form: the fragment is held weakly in target, and the item supplies the passbook URL
     * at click time.
     */
    public ClickHandler(BaseDetailFragment fragment, Displayable item) {
        this.mode = 0;
        this.target = new WeakReference<>(fragment);
        this.handler = item;
        this.fallback = null;
        this.methodName = null;
    }

    /**
     * Activity form: target stays null, which routes onClick to the fallback branch, and the URL
     * itself is kept in methodName.
     */
    public ClickHandler(MembershipCardActivity activity, String url) {
        this.mode = 0;
        this.target = null;
        this.handler = null;
        this.fallback = new WeakReference<>(activity);
        this.methodName = url;
    }

    /**
     * Reflective form: methodName names a public method taking one View, declared on the view's
     * context or on one of its base contexts.
     */
    public ClickHandler(View view, String methodName) {
        this.mode = 1;
        this.target = view;
        this.handler = null;
        this.fallback = null;
        this.methodName = methodName;
    }

    @Override
    public final void onClick(View v) {
        final String methodName = this.methodName;
        final Object target = this.target;
        String resultStr = null;
        Intent intent = null;
        switch(mode) {
            case 0:
                // A non-null target means the fragment constructor was used.
                if (target != null) {
                    final BaseFragment fragment = ((WeakReference<BaseFragment>) target).get();
                    // A collected fragment, or one not added to an activity, is skipped, because
                    // startActivity fails on a detached fragment.
                    if (fragment != null &&  fragment.isAdded()) {
                        final Displayable item = (Displayable) this.handler;
                        if (item != null && (item.isOffer() || item.isLoyaltyScheme())) {
                            // Offers give their own passbook URL. Loyalty schemes give one only
                            // when hasPoints is true; otherwise resultStr stays null and nothing
                            // opens.
                            resultStr = item.isOffer() ? ((Offer) item.item).getPassbookUrl() :
                                    (item.isLoyaltyScheme() && item.hasPoints()) ? ((LoyaltyScheme) item.item).getLoyaltyPoints().getPassbookUrl() :
                                            null;

                            // A null or empty URL leaves intent null, so no activity starts. A
                            // non-empty URL becomes an ACTION_VIEW intent that the system resolves
                            // by its scheme.
                            if (resultStr != null && resultStr.length() > 0) {
                                final Uri uri = Uri.parse(resultStr);
                                intent = new Intent(Intent.ACTION_VIEW, uri);
                            }

                            if (intent != null) {
                                fragment.startActivity(intent);
                            }

                        }
                        // The add-to-wallet event is logged whenever the fragment is present and
                        // added, even when item is null or no intent was started.
                        fragment.getWhiteLabelApplication().getEventBus().logItemEvent(ChannelEvent.RESOURCE_ADD_TO_GOOGLE_WALLET, item);
                    }
                } else if (this.fallback != null && !AppUtils.isStringBlank(methodName)) {
                    final Activity activity = ((WeakReference<MembershipCardActivity>) this.fallback).get();
                    if (activity != null) {
                        if (methodName != null && methodName.length() > 0) {
                            final Uri uri = Uri.parse(methodName);
                            intent = new Intent(Intent.ACTION_VIEW, uri);
                        }

                        if (intent != null) {
                            activity.startActivity(intent);
                        }

                    }
                }
                break;
            default:
                // Resolves the android:onClick handler along the view's context chain
                if (this.fallback == null) {
                    resolve:
                    {
                        Context context = ((View) target).getContext();
                        Method method;
                        // Walks outward through ContextWrapper base contexts, for example from a
                        // themed wrapper down to the activity beneath it. It stops at the first
                        // unrestricted context whose class has a public methodName(View),
                        // including inherited ones.
                        while (context != null) {
                            try {
                                if (!context.isRestricted()) {
                                    method = context.getClass().getMethod(methodName, View.class);
                                    if (method != null) {
                                        this.fallback = method;
                                        this.handler = context;
                                        break resolve;
                                    }
                                }
                            } catch (NoSuchMethodException ignored) {
                                // not declared here, try the base context
                            }

                            // A context that is not a wrapper ends the chain.
                            if (context instanceof ContextWrapper) {
                                context = ((ContextWrapper) context).getBaseContext();
                            } else {
                                context = null;
                            }
                        }

                        // Reached only when no context in the chain has the method. The message
                        // names the view class and, when the view has an id, the id's resource
                        // entry name.
                        int id = ((View) target).getId();
                        String idText = id == View.NO_ID ? "" : " with id '"
                                + ((View) target).getContext().getResources().getResourceEntryName(
                                        id) + "'";
                        throw new IllegalStateException("Could not find method " + methodName
                                + "(View) in a parent or ancestor Context for android:onClick "
                                + "attribute defined on view " + ((View) target).getClass() + idText);
                    }
                }

                // Invokes the cached method on the context that declared it, passing the clicked
                // view. Access and target exceptions are rethrown unchecked, with the cause kept.
                try {
                    ((Method) this.fallback).invoke(this.handler, v);
                } catch (IllegalAccessException exception) {
                    throw new IllegalStateException(
                            "Could not execute non-public method for android:onClick", exception);
                } catch (InvocationTargetException exception) {
                    throw new IllegalStateException(
                            "Could not execute method for android:onClick", exception);
                }
        }
    }
}
