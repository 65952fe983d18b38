/*
 * Reads the "cardLayout" JSON setting into a CardLayout with the shared mapper.
 */
package com.vallera.branovan.android.client.whitelabel.lib.model;

import com.vallera.branovan.android.client.whitelabel.lib.utils.ObjectMapperHolder;

import timber.log.Timber;

public abstract class CardLayoutLoader
{
    public static final CardLayout getCardLayout(AppSettings settings)
    {
        // This default (image on top, single expiry date) is returned when the key is absent or
        // deserialising fails.
        CardLayout cardLayout = new CardLayout(CardLayout.ImagePosition.TOP, CardLayout.ExpiryDateMode.SINGLE);

        try {
            String jsonStr = settings.configuration.getString("cardLayout", null);
            if (jsonStr != null) {
                cardLayout = (CardLayout) ObjectMapperHolder.mapper.readValue(jsonStr, CardLayout.class);
            }
        } catch (Exception ex) {
            Timber.e(ex, "Failed to deserialize CardLayout");
        }

        return cardLayout;
    }
}
