package com.vallera.branovan.android.lib.resource.incentifi;

import com.vallera.branovan.android.lib.resource.core.OpeningHourResource;
import com.vallera.branovan.android.sdk.model.OfferAvailability;

/**
 * One availability slot of an offer as read from JSON: a day with start and end times, kept as the text received.
 */
public class OfferAvailabilityResource extends OpeningHourResource implements OfferAvailability {
}
