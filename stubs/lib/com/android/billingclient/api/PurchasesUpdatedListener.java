// Stand-in for Google Play Billing Library (com.android.billingclient:billing, v3 API), which is not
// on Maven Central: told the outcome of a purchase flow.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
