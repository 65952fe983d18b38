package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener whose behaviour depends on the mode
 */
public final class ModeTouchListener implements View.OnTouchListener
{
    /* 0: consume move events, otherwise: request focus on touch */
    public final int mode;

    public ModeTouchListener(final int mode)
    {
        this.mode = mode;
    }

    @Override public final boolean onTouch(final View v, final MotionEvent event)
    {
        switch(mode)
        {
            case 0:
                // Mode 0 consumes only move events; all other actions pass through.
                return event.getAction() == MotionEvent.ACTION_MOVE;

            default:
                if(!v.hasFocus())
                    v.requestFocus();
                // Other modes never consume the event, and focus is requested only when the view
                // lacks it.
                return false;
        }
    }
}
