/*
 * Shows one in-app subscription offer on a button and starts its purchase. onCreate registers the
 * subscription id under PurchaseType.SUBS and passes it, with this activity as listener, to
 * IABHelper. onProductListResponse stores the returned SkuDetails map, which the button's click
 * handler reads to launch the billing flow, and labels the button from the details' JSON. Purchase
 * history entries relabel the same button, and the helper connection is ended in onDestroy.
 */
package com.zallenor.asuswebstorage.view

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.zallenor.asuswebstorage.R
import com.zallenor.asuswebstorage.handler.IABHelper
import com.zallenor.asuswebstorage.handler.PurchaseType
import com.google.gson.Gson

class IABActivity : AppCompatActivity(),IABHelper.IABHelperListener {


    /**
     * Gson fills these properties from the originalJson of SkuDetails or Purchase by matching JSON
     * keys to property names; only description and introductoryPrice are read here.
     */
    data class PurchaseInfo(
            val productId: String,
            val type: String,
            val price: String,
            val price_amount_micros: Long,
            val price_currency_code: String,
            val subscriptionPeriod: String,
            val introductoryPriceAmountMicros: Long,
            val introductoryPricePeriod: String,
            val introductoryPrice: String,
            val introductoryPriceCycles: Int,
            val title: String,
            val description: String,
            val skuDetailsToken: String
    )

    private lateinit var iabHelper: IABHelper

    private val productIDList = HashMap<PurchaseType,List<String>>()
    /**
     * Stays empty until onProductListResponse replaces it, so clicks before then do nothing.
     */
    private var productDetailsList = HashMap<String, SkuDetails>()

    val WebStorage_50GB = "com.zallenor.asuswebstorage.webstorage_50gb"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_iab)

        findViewById<Button>(R.id.btn_webstorage_550g).setOnClickListener {
            if (productDetailsList.isNotEmpty()) {
                // The emptiness check does not ensure this id is a key; if the map lacks it, the
                // !! throws a NullPointerException.
                iabHelper.launchBillingFlow(productDetailsList[WebStorage_50GB]!!)
            }
        }



        productIDList.put(PurchaseType.SUBS, arrayListOf(WebStorage_50GB))


        // The click listener above reads iabHelper only when clicked, which happens after onCreate
        // has assigned it here.
        iabHelper = IABHelper(this, this, productIDList)


    }

    override  fun onDestroy() {
        super.onDestroy()
        iabHelper.endConnection()
    }

    private fun updatePurchase(purchase: Purchase){
        val purchaseInfo = Gson().fromJson(purchase.originalJson, PurchaseInfo::class.java)

        // Only this id changes the button; any other purchase is parsed and then ignored.
        if (purchase.sku == WebStorage_50GB) {
            findViewById<Button>(R.id.btn_webstorage_550g).visibility = View.VISIBLE
            // The label puts description and introductory price on two lines, e.g. "50GB plan"
            // then "$0.99".
            findViewById<Button>(R.id.btn_webstorage_550g).text = "${purchaseInfo.description} \r\n ${purchaseInfo.introductoryPrice}"
            return
        }
    }

    override fun onProductListResponse(productList: HashMap<String, SkuDetails>) {
        productDetailsList = productList

        for (productId in productList.keys) {
            val purchaseInfo = Gson().fromJson(productDetailsList[productId]!!.originalJson, PurchaseInfo::class.java)
            if (productId == WebStorage_50GB) {
                findViewById<Button>(R.id.btn_webstorage_550g).visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_webstorage_550g).text = "${purchaseInfo.description} \r\n ${purchaseInfo.introductoryPrice}"
                continue
            }
        }
    }

    override fun onPurchaseHistoryResponse(purchaseItems: List<Purchase>?) {
        // A null history list leaves the button unchanged.
        purchaseItems?.forEach {
            updatePurchase(it)
        }
    }

    override fun onPurchaseCompleted(purchase: Purchase) {
        Toast.makeText(this, "Purchase Successful", Toast.LENGTH_SHORT).show()
    }

}
