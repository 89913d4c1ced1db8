/*
 * Names the product kinds IABHelper queries and maps each one to the billing library's sku type
 * string.
 */
package com.zallenor.asuswebstorage.handler

import com.android.billingclient.api.BillingClient

/** The kind of Play product an id list is asked for: subscriptions. */
enum class PurchaseType(val skuType: String) {
    SUBS(BillingClient.SkuType.SUBS)
}
