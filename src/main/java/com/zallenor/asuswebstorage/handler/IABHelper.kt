/*
 * Wraps a Play Billing client for one activity. Building the object starts the connection, and
 * once setup succeeds, each purchase type in productIDList gets a product query and an
 * owned-purchases query. Product listings come back asynchronously as one map per type, owned
 * purchases come back straight away, and purchases finished in the billing flow arrive through
 * onPurchasesUpdated; all of them go to the listener. launchBillingFlow needs SkuDetails from
 * onProductListResponse, and endConnection releases the client.
 */
package com.zallenor.asuswebstorage.handler

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

/**
 * Connects to Google Play as soon as it is built; then reports, per purchase type, the listings of
 * the given product ids and the purchases already owned, and later each completed purchase.
 */
class IABHelper(
    private val activity: Activity,
    private val listener: IABHelperListener,
    private val productIDList: HashMap<PurchaseType, List<String>>
) : PurchasesUpdatedListener {

    interface IABHelperListener {
        fun onProductListResponse(productList: HashMap<String, SkuDetails>)
        fun onPurchaseHistoryResponse(purchaseItems: List<Purchase>?)
        fun onPurchaseCompleted(purchase: Purchase)
    }

    /**
     * Declared above init because Kotlin runs property initializers and init blocks in order; if
     * it were moved below, startConnection would run before the client exists.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(activity)
        .setListener(this)
        .enablePendingPurchases()
        .build()

    init {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    for ((type, ids) in productIDList) {
                        queryProducts(type, ids)
                        // Owned purchases are fetched synchronously, once per type, and the list
                        // handed on may be null.
                        listener.onPurchaseHistoryResponse(billingClient.queryPurchases(type.skuType).purchasesList)
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    private fun queryProducts(type: PurchaseType, ids: List<String>) {
        val params = SkuDetailsParams.newBuilder().setSkusList(ids).setType(type.skuType).build()
        // One map per type reaches the listener; a failed query or a null list sends nothing.
        billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                val productList = HashMap<String, SkuDetails>()
                for (skuDetails in skuDetailsList) {
                    // Keyed by product id, so a repeated id keeps a single entry.
                    productList[skuDetails.sku] = skuDetails
                }
                listener.onProductListResponse(productList)
            }
        }
    }

    fun launchBillingFlow(skuDetails: SkuDetails) {
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build())
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Every purchase in the update is reported whatever its state, since the state is not
        // checked here; a cancelled flow sends nothing.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                listener.onPurchaseCompleted(purchase)
            }
        }
    }

    fun endConnection() {
        billingClient.endConnection()
    }
}
