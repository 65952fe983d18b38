/*
 * Turns a JSON array of wallet entries into one mixed list. The input is read as a tree and each
 * element is bound to WalletResource. Each non-null entry is then wrapped as an
 * OfferDeliveryResource or a LoyaltySchemeBalanceResource, depending on which part it carries.
 */
package com.vallera.branovan.android.lib.resource.util;

import com.fasterxml.jackson.core.JsonParser;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import branovan.support.BranovanUtils;

import logging.Log2;

import com.vallera.branovan.android.lib.resource.fortifi.LoyaltySchemeBalanceResource;
import com.vallera.branovan.android.lib.resource.incentifi.OfferDeliveryResource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WalletResourceDeserializer extends JsonDeserializer<List<Object>> {

    @Override
    public List<Object> deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        List<Object> values = new ArrayList<>();

        ObjectMapper mapper = BranovanUtils.getObjectMapper();

        JsonNode treeNode = mapper.readTree(jsonParser);
        Log2.logger.debug("TreeNode size: %s", treeNode.size());

        // With zero elements the loop does not run, and an empty list is returned.
        for (int i = 0; i < treeNode.size(); i++) {
            // Catching inside the loop means one malformed element is logged and dropped while the
            // rest of the list is still built.
            try {
                JsonNode child = treeNode.get(i);
                WalletResource resource = (WalletResource) mapper.treeToValue(child, WalletResource.class);
                if (resource != null) {
                    // The offer is checked first, so an entry carrying both an offer and a loyalty
                    // scheme becomes only an OfferDeliveryResource.
                    if (resource.getOffer() != null) {
                        values.add(new OfferDeliveryResource(resource));
                    }
                    else if (resource.getLoyaltyScheme() != null) {
                        values.add(new LoyaltySchemeBalanceResource(resource));
                    }
                    else {
                        Log2.logger.warn("Wallet resource does not include offer nor scheme!");
                    }
                    Log2.logger.debug("Deserialized value of type: %s", WalletResource.class);
                }
            } catch (Exception e) {
                Log2.logger.error(e, "Could not deserialize!");
            }
        }
        return values;
    }
}
