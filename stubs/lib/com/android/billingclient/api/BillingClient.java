// Stand-in for Google Play Billing Library (com.android.billingclient:billing, v3 API), which is not
// on Maven Central. There is no Play store here, so the client answers unpaid: it connects, lists
// each product the app asks for (the listing a test registered with setTestSkuDetails, else a bare
// one with only its id and type: no price), and holds no purchase; a purchase flow ends with
// BILLING_UNAVAILABLE unless a test registered that purchase with setTestPurchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final List<SkuDetails> testSkuDetails = new ArrayList<>();
    private static final List<Purchase> testPurchases = new ArrayList<>();

    /** Test hook: the product listings the store answers with (none by default). */
    public static void setTestSkuDetails(List<SkuDetails> details) {
        testSkuDetails.clear();
        testSkuDetails.addAll(details);
    }

    /** Test hook: the purchases the store holds (none by default). */
    public static void setTestPurchases(List<Purchase> purchases) {
        testPurchases.clear();
        testPurchases.addAll(purchases);
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; the real client uses it to bind to the Play Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with no listener and without enablePendingPurchases; the real v3 builder throws
         * IllegalArgumentException in either case.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Reports OK at once on the calling thread and never calls onBillingServiceDisconnected. The
     * real client binds to the Play Store service and reports the outcome later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            SkuDetails listing = null;
            for (SkuDetails details : testSkuDetails) {
                if (details.getSku().equals(sku)
                        && (params.getSkuType() == null || params.getSkuType().equals(details.getType())))
                    listing = details;
            }
            if (listing == null) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("productId", sku);
                    json.put("type", params.getSkuType());
                    listing = new SkuDetails(json.toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            found.add(listing);
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    /** Acknowledges a purchase the store holds; any other token is not owned. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : testPurchases) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
                return;
            }
        }
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED,
                "no store: stand-in billing client"));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.getSkuDetails() != null ? params.getSkuDetails().getSku() : null;
        for (Purchase purchase : testPurchases) {
            if (purchase.getSku().equals(sku)) {
                BillingResult ok = new BillingResult(BillingResponseCode.OK, "");
                if (listener != null)
                    listener.onPurchasesUpdated(ok, Collections.singletonList(purchase));
                return ok;
            }
        }
        BillingResult unavailable = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE,
                "no store: stand-in billing client");
        if (listener != null)
            listener.onPurchasesUpdated(unavailable, null);
        return unavailable;
    }

    /**
     * The sku type is ignored and every registered purchase is returned, whereas the real client
     * returns only purchases of the asked type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""),
                new ArrayList<>(testPurchases));
    }
}
