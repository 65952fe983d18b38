package branovan.support;

import timber.log.Timber;

import com.vallera.branovan.android.lib.resource.fortifi.LoyaltySchemeBalanceResource;
import com.vallera.branovan.android.lib.resource.incentifi.OfferDelivery;
import com.vallera.branovan.android.lib.resource.incentifi.OfferDeliveryResource;
import com.vallera.branovan.android.sdk.model.LoyaltyScheme;
import com.vallera.branovan.android.sdk.model.LoyaltySchemeBalance;
import com.vallera.branovan.android.sdk.model.Offer;

import java.util.ArrayList;

/**
 * BranovanResource is just a wrapper class for different objects
 * in the sdk
 */
public final class BranovanResource {

    public final Object item;

    public BranovanResource(Object item) {
        super();
        this.item = item;
    }

    /**
     * Using this tool to quickly filter out the objects that cannot be wrapped
     * yet
     */
    public static final ArrayList<Class<?>> supportedTypes = new ArrayList<Class<?>>();

    static {
        supportedTypes.add(Offer.class);
        supportedTypes.add(OfferDelivery.class);
        supportedTypes.add(LoyaltyScheme.class);
        supportedTypes.add(LoyaltySchemeBalance.class);
    }

    /**
     * Wraps the given object if it is an instance of one of the
     * {@link #supportedTypes}
     *
     * @param item
     * @return if and only if the item supports wrapping as a resource, a
     * poddyresource is returned otherwise null
     */
    public static BranovanResource wrap(Object item) {
        boolean canBeWrapped = false;
        if (item != null) {
            for (Class<?> supportedClass : supportedTypes) {
                if (supportedClass.isAssignableFrom(item.getClass())) {
                    canBeWrapped = true;
                    break;
                }
            }
        } else {
            Timber.e("Cannot create podifiresource as input item is NULL");
            return null;
        }

        if (!canBeWrapped) {
            Timber.e("Cannot create podifiresource for: %s", item.getClass());

            return null;
        } else {
            return new BranovanResource(item);
        }
    }

    /**
     * @return key from the underlying object
     */
    public String getKey() {
        String name = null;
        if (Offer.class.isAssignableFrom(item.getClass())) {
            name = ((Offer) item).getOfferKey();
        } else if (isOfferDelivery()) {
            name = ((OfferDeliveryResource) item).getOffer().getName();
        } else if (LoyaltyScheme.class.isAssignableFrom(item.getClass())) {
            name = ((LoyaltyScheme) item).getLoyaltySchemeKey();
        } else if (isLoyaltyBalance()) {
            name = ((LoyaltySchemeBalanceResource) item).getLoyaltyScheme().getLoyaltySchemeKey();
        }

        return name;
    }

    /**
     * @return transaction id from the underlying object
     */
    public String getTransactionId() {
        String transactionId = null;

        if (Offer.class.isAssignableFrom(item.getClass())) {
            transactionId = ((Offer) item).getTransactionId();
        } else if (isOfferDelivery()) {
            transactionId = ((OfferDelivery) item).getTransactionId();
        } else if (LoyaltyScheme.class.isAssignableFrom(item.getClass())) {
            LoyaltySchemeBalance lPoints = ((LoyaltyScheme) item).getLoyaltyPoints();

            if (lPoints != null) {
                transactionId = lPoints.getTransactionId();
            }
        } else if (isLoyaltyBalance()) {
            transactionId = ((LoyaltySchemeBalance) item).getTransactionId();
        }

        return transactionId;
    }

    public boolean isOfferDelivery() {
        return OfferDelivery.class.isAssignableFrom(item.getClass());
    }

    public boolean isLoyaltyBalance() {
        return LoyaltySchemeBalance.class.isAssignableFrom(item.getClass());
    }

    /**
     * Methods overrides for better usage in Collections
     * the transaction id or the key is verified in equals; either alone makes two resources
     * equal, so neither can go into the hash, and every resource hashes the same
     */

    @Override
    public int hashCode() {
        return 1;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = (obj == this);

        if (!equal && obj != null && obj.getClass() == BranovanResource.class) {
            BranovanResource other = (BranovanResource) obj;

            boolean sameParent = other.item.getClass().isAssignableFrom(item.getClass());

            if (sameParent) {
                String key1 = getKey();
                String key2 = other.getKey();

                String trans1 = getTransactionId();
                String trans2 = other.getTransactionId();

                if (trans1 != null && trans1.equals(trans2)) {
                    equal = true;
                } else {
                    equal = key1 != null && key1.equals(key2);
                }
            }
        }

        return equal;
    }

    @Override
    public String toString() {
        String desc = null;
        if (Offer.class.isAssignableFrom(item.getClass())) {
            desc = ((Offer) item).getName();
        } else if (isOfferDelivery()) {
            desc = ((OfferDeliveryResource) item).getOffer().getName();
        } else if (LoyaltyScheme.class.isAssignableFrom(item.getClass())) {
            desc = ((LoyaltyScheme) item).getName();
        } else if (isLoyaltyBalance()) {
            desc = ((LoyaltySchemeBalanceResource) item).getLoyaltyScheme().getName();
        }

        return desc;
    }
}
