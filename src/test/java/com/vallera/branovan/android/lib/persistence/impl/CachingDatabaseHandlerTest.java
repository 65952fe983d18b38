/*
 * Checks that a wallet item written to SQLite by CachingDatabaseHandler can be read back by a
 * second handler on the same application context. The WalletResource's item id comes back as the
 * delivery's transaction id, and the offer's name survives the round trip.
 */
package com.vallera.branovan.android.lib.persistence.impl;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.vallera.branovan.android.lib.resource.incentifi.OfferDeliveryResource;
import com.vallera.branovan.android.lib.resource.incentifi.OfferResource;
import com.vallera.branovan.android.lib.resource.util.WalletResource;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CachingDatabaseHandlerTest {

    @Test
    public void savedWalletItemIsReadBackFromSqlite() {
        Context context = RuntimeEnvironment.getApplication();
        OfferResource offer = new OfferResource();
        offer.setOfferKey("offer-1");
        offer.setName("Free coffee");
        offer.setType("MONETARY");
        WalletResource entry = new WalletResource();
        entry.setItemId("item-1");
        entry.setOffer(offer);

        // The write and the read use two separate handlers, so the read has to come from the
        // database and not from the writer's own state.
        new CachingDatabaseHandler(context).updateWalletItem(new OfferDeliveryResource(entry));

        List wallet = new CachingDatabaseHandler(context).getWallet();
        assertEquals(1, wallet.size());
        OfferDeliveryResource stored = (OfferDeliveryResource) wallet.get(0);
        assertEquals("item-1", stored.getTransactionId());
        assertEquals("Free coffee", stored.getOffer().getName());
    }
}
