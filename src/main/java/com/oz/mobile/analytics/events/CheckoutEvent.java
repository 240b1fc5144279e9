package com.oz.mobile.analytics.events;

import java.util.HashMap;
import java.util.Locale;

/**
 * A step of an in-app purchase, with the product or the failure reason. The event is named after its type.
 */
public class CheckoutEvent extends OZAnalyticsEvent {

    public enum Type {
        CHECKOUT_STARTED, ORDER_COMPLETED, ORDER_CANCELLED
    }

    public CheckoutEvent(Type type, HashMap<String, String> params) {
        super(type.name().toLowerCase(Locale.US), params);
    }
}
