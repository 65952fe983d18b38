/*
 * Exposes a reward event backed by a Bundle, reading each field under an rwde. key when its getter
 * is called. Nested data is rebuilt on demand: the reward offer comes from a child Bundle, and the
 * type is parsed from the name stored for it.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.os.Bundle;

import com.vallera.branovan.android.sdk.model.RewardEvent;
import com.vallera.branovan.android.sdk.model.RewardEventType;
import com.vallera.branovan.android.sdk.model.RewardOffer;

import logging.Log2;

public final class RewardEventBundle implements RewardEvent
{
    public final Bundle bundle;

    public RewardEventBundle(Bundle bundle)
    {
        this.bundle = bundle;
    }

    @Override
    public final String getMessage()
    {
        return bundle.getString("rwde.message");
    }

    @Override
    public final String getName()
    {
        return bundle.getString("rwde.name");
    }

    @Override
    public final String getRewardEventKey()
    {
        return bundle.getString("rwde.rewardEventKey");
    }

    @Override
    public final RewardOffer getRewardOffer()
    {
        // A missing child Bundle yields a null offer instead of a wrapper around empty data.
        Bundle bundle = this.bundle.getBundle("rwde.rewardOffer");
        Object obj;
        if (bundle != null)
        {
            obj = new RewardOfferBundle(2, bundle);
        } else
        {
            obj = null;
        }
        return (RewardOffer)obj;
    }

    @Override
    public final String getScreen()
    {
        return bundle.getString("rwde.screen");
    }

    @Override
    public final RewardEventType getType()
    {
        String s = bundle.getString("rwde.type");
        Object obj;
        try
        {
            // valueOf throws for a null or unknown name; the error is logged and the type becomes
            // null, so callers must handle null.
            obj = RewardEventType.valueOf(s);
        }
        catch (Exception exception)
        {
            Object aobj[] = new Object[0];
            Log2.logger.error(exception, "Could not unbundle reward event type", aobj);
            obj = null;
        }
        return ((RewardEventType) (obj));
    }
}
