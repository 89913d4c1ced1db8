/*
 * Wraps one BillingClient whose lifetime runs from start() to dispose(). start() connects
 * asynchronously and, on success, reports owned subscriptions and then queries the Play listings
 * for every product id. Purchases made through launchPurchase come back through
 * onPurchasesUpdated, which this class receives as the client's listener. The caller then passes
 * each purchase to handlePurchase to have it acknowledged. Every failure is reduced to a response
 * code passed to onBillingError.
 */
package com.zallenor.asuswebstorage.utility

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import net.obmevia.aws.api.entity.IABProductListResponse

/**
 * Google Play billing for the store screens: connects, looks up the Play listings of the store's
 * products, runs the purchase flow and acknowledges a purchase once the store API has recorded it.
 * Every outcome goes to the BillingListener.
 */
class BillingManager(
    private val activity: Activity,
    private val listener: BillingListener,
    private val products: List<IABProductListResponse.Product>
) : PurchasesUpdatedListener {

    /**
     * Callbacks for each asynchronous step. onBillingError gets a BillingResponseCode from setup,
     * the listing query, a purchase update or an acknowledgement, so the code alone does not tell
     * which step failed.
     */
    interface BillingListener {
        fun onSkuDetailsLoaded(productList: ArrayList<SkuDetails>)
        fun onBillingError(status: Int)
        fun onPurchasesUpdated(purchaseList: List<Purchase>)
        fun onOwnedPurchases(purchaseList: List<Purchase>)
        fun onPurchaseFinished(result: BillingResult, `object`: Any?)
    }

    companion object {
        const val TAG = "BillingManager"
    }

    /**
     * Built once per instance with this object as the PurchasesUpdatedListener; the Billing
     * Library requires enablePendingPurchases before build() succeeds.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(activity)
        .setListener(this)
        .enablePendingPurchases()
        .build()

    /**
     * Connects to Play; once connected, reports the subscriptions already owned and loads the
     * listings of the products.
     */
    fun start() {
        AccessLogUtility.showInfoMessage(false, TAG, "[INFO | $TAG.start] connect to google play", null)
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // A failed setup stops here, so no owned purchases or listings are reported for
                // that connection.
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    listener.onBillingError(billingResult.responseCode)
                    return
                }
                // Only subscriptions are queried, and a null list is passed on as an empty one, so
                // the listener never receives null.
                val owned = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
                listener.onOwnedPurchases(owned.purchasesList ?: ArrayList())
                // Runs only after a successful setup, because the listing query needs a connected
                // client.
                querySkuDetails()
            }

            override fun onBillingServiceDisconnected() {
                // A disconnect is only logged, because startConnection is called in start() alone,
                // so connecting again means calling start() again.
                AccessLogUtility.showErrorMessage(false, TAG, "[ERROR | $TAG.onBillingServiceDisconnected] google play disconnected", null)
            }
        })
    }

    /**
     * Collects every productId in the given order and queries them all as SUBS; an empty products
     * list still builds params, with an empty list.
     */
    private fun querySkuDetails() {
        val skuList = ArrayList<String>()
        for (product in products) {
            skuList.add(product.productId)
        }
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(BillingClient.SkuType.SUBS)
            .build()
        billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                // Copied into a new ArrayList to match the listener's parameter type; an OK code
                // with a null list goes to onBillingError instead.
                listener.onSkuDetailsLoaded(ArrayList(skuDetailsList))
            } else {
                listener.onBillingError(billingResult.responseCode)
            }
        }
    }

    /** Opens the Play purchase flow for the product, tied to the account that buys it. */
    fun launchPurchase(skuDetails: SkuDetails, accountId: String?) {
        // The account id is attached to the purchase as given, including null.
        val params = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .setObfuscatedAccountId(accountId)
            .build()
        billingClient.launchBillingFlow(activity, params)
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // A user cancel also arrives as a non-OK code, so it lands in onBillingError as well, and
        // so does an OK code with a null list.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            listener.onPurchasesUpdated(purchases)
        } else {
            listener.onBillingError(billingResult.responseCode)
        }
    }

    /**
     * Acknowledges the purchase with Play (an unacknowledged one is refunded) and reports it
     * finished.
     */
    fun handlePurchase(purchase: Purchase) {
        // An already acknowledged purchase skips the Play call and gets a locally built OK result,
        // so the caller sees the same success callback in both cases.
        if (purchase.isAcknowledged) {
            listener.onPurchaseFinished(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), purchase)
            return
        }
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        // Completes asynchronously, and an OK result from Play is forwarded together with the
        // purchase.
        billingClient.acknowledgePurchase(params) { billingResult ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                listener.onPurchaseFinished(billingResult, purchase)
            } else {
                listener.onBillingError(billingResult.responseCode)
            }
        }
    }

    fun dispose() {
        // Ends the connection of the one client built for this instance; calling start()
        // afterwards would reuse that same client.
        billingClient.endConnection()
    }
}
