/*
 * A string map of checkout parameters, which can be passed as a CheckoutEvent's params; each
 * setter stores one fixed key and replaces any earlier value.
 */
package com.oz.mobile.analytics.metadata;

import java.util.HashMap;

/**
 * Parameters of a checkout event: the product and, once paid, its price.
 */
public class CheckoutMetadata extends HashMap<String, String> {

    public void setOrderId(String orderId) {
        put("order_id", orderId);
    }

    public void setTitle(String title) {
        put("title", title);
    }

    public void setDescription(String description) {
        put("description", description);
    }

    public void setAvailableInCountry(Object availableInCountry) {
        put("available_in_country", String.valueOf(availableInCountry));
    }

    /**
     * String.valueOf turns any object into text, so a total of 4.99 is stored as "4.99", and a
     * null is stored as "null" rather than as no entry.
     */
    public void setTotal(Object total) {
        put("total", String.valueOf(total));
    }

    public void setCurrency(String currency) {
        put("currency", currency);
    }

    public void setSku(String sku) {
        put("sku", sku);
    }
}
