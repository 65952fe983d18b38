/*
 * Exposes an opening hour by reading day, open and close strings from a Bundle on each getter
 * call; a missing key gives null.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.os.Bundle;

import com.vallera.branovan.android.sdk.model.OpeningHour;

public final class OpeningHourBundle implements OpeningHour
{
    public final Bundle bundle;

    public OpeningHourBundle(Bundle bundle)
    {
        this.bundle = bundle;
    }

    @Override
    public final String getDay()
    {
        return bundle.getString("d.day");
    }

    @Override
    public final String getEndTime()
    {
        // The end time maps to the close key and the start time to the open key.
        return bundle.getString("d.close");
    }

    @Override
    public final String getStartTime()
    {
        return bundle.getString("d.open");
    }
}
