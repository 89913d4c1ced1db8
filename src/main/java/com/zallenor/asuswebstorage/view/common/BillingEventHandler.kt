/*
 * Forwards BillingManager's listener callbacks into InAppBillingActivity. Loaded SKU details
 * replace the activity's productDetailsList and open the checkout dialog. Updated purchases go on
 * to the order update step, and a finished purchase shows the success message. A billing error is
 * logged with a label and then shown as a generic error dialog. Owned purchases are ignored.
 */
package com.zallenor.asuswebstorage.view.common

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.BillingResult
import com.zallenor.asuswebstorage.R
import com.zallenor.asuswebstorage.utility.AccessLogUtility
import com.zallenor.asuswebstorage.utility.BillingManager

class BillingEventHandler internal constructor(private val owner: InAppBillingActivity) : BillingManager.BillingListener {

    override fun onPurchaseFinished(result: BillingResult, response: Any?) {
        owner.onPurchaseCompleted()
    }

    override fun onPurchasesUpdated(purchaseList: List<Purchase>) {
        owner.doUpdateOrderFunction(purchaseList)
    }

    override fun onSkuDetailsLoaded(productList: ArrayList<SkuDetails>) {
        // The list is replaced, not appended, so details from an earlier group do not mix in. The
        // checkout dialog's adapter and selectedCheckoutPosition both index this same list.
        owner.productDetailsList.clear()
        owner.productDetailsList.addAll(productList)
        owner.showCheckoutAlert()
    }

    override fun onOwnedPurchases(purchaseList: List<Purchase>) {

    }

    override fun onBillingError(status: Int) {
        var message: String? = null
        // Codes without a branch, such as 0 or 6, fall to "general error". The label only goes
        // into the log, and the user always sees the same cloud_status_999 text.
        when (status) {
            -3-> message = "service timeout"
            -2-> message = "feature not support"
            1-> message = "user cancel"
            2-> message = "service unavailable"
            3-> message = "billing unavailable"
            4-> message = "item unavailable"
            5-> message = "developer error"
            7-> message = "item already owner"
            8-> message = "item not owner"
            10-> message = "signature verify error"
            else -> message = "general error"
        }
        AccessLogUtility.showErrorMessage(false, BillingManager.TAG, "[ERROR | " + InAppBillingActivity.Companion.tag + ".onPurchaseError] status = " + status + ", message = " + message, null)
        val errorMessage = owner.getString(R.string.cloud_status_999)
        owner.showErrorDialog(errorMessage)
    }
}
