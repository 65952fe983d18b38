package com.vallera.branovan.android.client.whitelabel.lib.model;

import com.vallera.branovan.android.client.whitelabel.lib.utils.ObjectMapperHolder;

import xd.d_2;

public abstract class CardLayoutLoader
{
    /**
     * Starts from a default layout and keeps it when "cardLayout" is absent or deserializing it
     * throws.
     */
    public static final CardLayout getCardLayout(AppSettings settings)
    {
        CardLayout cardLayout = new CardLayout(null, null, 3, null);

        try {
            String jsonStr = settings.configuration.getString("cardLayout", null);
            if (jsonStr != null) {
                cardLayout = (CardLayout) ObjectMapperHolder.mapper.m(CardLayout.class, jsonStr);
            }
        } catch (Exception ex) {
            d_2.a.d(ex, "Failed to deserialize CardLayout");
        }

        return cardLayout;
    }
}
