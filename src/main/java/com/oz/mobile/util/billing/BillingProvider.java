/*
 * Lets its implementers hand a shared BillingManager to code that needs billing.
 */
package com.oz.mobile.util.billing;

public interface BillingProvider {
    BillingManager getBillingManager();
}
