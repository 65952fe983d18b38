package com.vallera.branovan.android.lib.resource.util;

import jsonstream.TokenReader;

import jsonbind.BaseDeserializer;
import jsonbind.DecodeContext;
import jsonbind.NodeList;
import jsonbind.TreeMapper;

import branovan.support.BranovanUtils;

import jsontree.NodeElement;

import logging.AppLog;

import com.vallera.branovan.android.lib.resource.fortifi.LoyaltySchemeBalanceResource;
import com.vallera.branovan.android.lib.resource.incentifi.OfferDeliveryResource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns a JSON array of wallet entries into offer or loyalty-scheme resources, one result per
 * usable entry.
 */
public class WalletResourceDeserializer extends BaseDeserializer {

    @Override
    public List<Object> deserialize(TokenReader jsonParser, DecodeContext deserializationContext) throws IOException {
        List<Object> values = new ArrayList<>();

        TreeMapper mapper = BranovanUtils.getObjectMapper();

        NodeList treeNode = mapper.parseTree(jsonParser);
        AppLog.log.debug("TreeNode size: %s", treeNode.size());

        // Each entry is decoded on its own, so one failing entry is logged and skipped without
        // dropping the rest of the list.
        for (int i = 0; i < treeNode.size(); i++) {
            try {
                NodeElement child = (NodeElement) treeNode.element(i);
                WalletResource resource = (WalletResource) mapper.decode(child.content(), WalletResource.class);
                if (resource != null) {
                    // An entry with both an offer and a scheme becomes an offer; an entry with
                    // neither is left out.
                    if (resource.getOffer() != null) {
                        values.add(new OfferDeliveryResource(resource));
                    }
                    else if (resource.getLoyaltyScheme() != null) {
                        values.add(new LoyaltySchemeBalanceResource(resource));
                    }
                    else {
                        AppLog.log.warn("Wallet resource does not include offer nor scheme!");
                    }
                    AppLog.log.debug("Deserialized value of type: %s", WalletResource.class);
                }
            } catch (Exception e) {
                AppLog.log.error(e, "Could not deserialize!");
            }
        }
        // Empty input gives an empty list, never null.
        return values;
    }
}
