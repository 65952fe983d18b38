package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * View.OnTouchListener that, on touch, sends message 2 to the controller's
 * handler, if any, and clears the handler reference
 */
public final class HandlerResetTouchListener implements View.OnTouchListener
{
    /** HeroPagerController instance */
    @NonNull
    public final HeroPagerController holder;

    /**
     * Constructor
     *
     * @param parentHolder HeroPagerController instance
     */
    public HandlerResetTouchListener(@NonNull final HeroPagerController parentHolder)
    {
        holder = parentHolder;
    }

    @Override public final boolean onTouch(final View v, final MotionEvent event)
    {
        // Message 2 is sent at most once per handler. The reference is cleared straight after, so
        // later touches do nothing until a new handler is assigned.
        final Handler handler = holder.autoScrollHandler;
        if (handler != null)
        {
            handler.sendEmptyMessage(2);
            holder.autoScrollHandler = null;
        }
        // Returns false so the touch still reaches the view's own handling.
        return false;
    }
}
