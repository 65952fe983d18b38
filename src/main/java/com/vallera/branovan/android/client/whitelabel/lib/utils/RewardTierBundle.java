/*
 * Exposes a reward tier backed by a Bundle, reading rwt. keys on each getter call. An absent point
 * value or auto-trigger key falls back to the Bundle defaults, 0 and false. Events are rebuilt as
 * RewardEventBundle wrappers on each call to getRewardEvents.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.os.Bundle;

import com.vallera.branovan.android.sdk.model.RewardTier;
import com.vallera.branovan.android.sdk.model.RewardTierType;

import java.util.ArrayList;
import java.util.List;

import logging.Log2;

public final class RewardTierBundle implements RewardTier
{
    public final Bundle bundle;

    public RewardTierBundle(Bundle bundle)
    {
        this.bundle = bundle;
    }

    @Override
    public final String getName()
    {
        return bundle.getString("rwt.name");
    }

    @Override
    public final int getPointValue()
    {
        return bundle.getInt("rwt.pointValue");
    }

    @Override
    public final List getRewardEvents()
    {
        // A new list is built on every call. With rwt.rewardEvent0 and rwt.rewardEvent1 present
        // and no rwt.rewardEvent2, two entries are returned; if index 1 is missing, the list stops
        // after index 0 even when later keys exist.
        ArrayList list = new ArrayList();
        int i = 0;
        // Reward events are stored under numbered keys until the first missing one
        while (true)
        {
            String key = "rwt.rewardEvent" + i;
            if (!bundle.containsKey(key))
            {
                return list;
            }
            Bundle eventBundle = bundle.getBundle(key);
            RewardEventBundle rewardeventbundle;
            if (eventBundle != null)
            {
                rewardeventbundle = new RewardEventBundle(eventBundle);
            } else
            {
                rewardeventbundle = null;
            }
            // A key whose value is null or not a Bundle still adds a null entry, so positions stay
            // aligned with the numbered keys.
            list.add(rewardeventbundle);
            i++;
        }
    }

    @Override
    public final String getRewardTierKey()
    {
        return bundle.getString("rwt.rewardTierKey");
    }

    @Override
    public final RewardTierType getType()
    {
        String s = bundle.getString("rwt.type");
        Object obj;
        try
        {
            // A null or unknown name is logged and returns null, as in RewardEventBundle.
            obj = RewardTierType.valueOf(s);
        }
        catch (Exception exception)
        {
            Object aobj[] = new Object[0];
            Log2.logger.error(exception, "Could not unbundle reward tier type", aobj);
            obj = null;
        }
        return ((RewardTierType) (obj));
    }

    @Override
    public final boolean isAutoTrigger()
    {
        return bundle.getBoolean("rwt.autoTrigger");
    }
}
