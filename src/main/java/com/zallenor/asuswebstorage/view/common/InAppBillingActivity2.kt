/*
 * Shows subscription products in a yearly tab and a monthly tab, and runs a purchase through a
 * store backend and Google Play Billing. onCreate asks the backend for the product list. On
 * success it fills productMap and starts a BillingManager, whose SkuDetails callback attaches
 * prices, splits the products into the two tabs and shows the current tab. The purchase button
 * creates a backend order. A successful order saves paymentId and launches the billing flow. Each
 * updated purchase is then reported back to the backend, handed to the BillingManager, and ends in
 * a success dialog. Every backend reply comes through one callback that branches on the task's
 * TAG.
 */
package com.zallenor.asuswebstorage.view.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.os.ConfigurationCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.BillingResult
import com.zallenor.asuswebstorage.ASUSWebstorage
import com.zallenor.asuswebstorage.R
import com.zallenor.asuswebstorage.model.ProductItem
import com.zallenor.asuswebstorage.ansytask.IABCreateOrderTask as CreateOrderTask
import com.zallenor.asuswebstorage.ansytask.SetAccessLogTask as IapRequestTask
import com.zallenor.asuswebstorage.ansytask.IABProductListTask as ProductListTask
import com.zallenor.asuswebstorage.ansytask.GoMySyncTask as RefreshPurchaseTask
import com.zallenor.asuswebstorage.ansytask.IABUpdateOrderTask as UpdateOrderTask
import com.zallenor.asuswebstorage.databinding.ActivityIab2Binding as InAppBillingBinding
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener as TaskCallback
import com.zallenor.asuswebstorage.view.component.DialogHelper
import com.zallenor.asuswebstorage.view.viewadapter.ProductAdapter2
import com.zallenor.asuswebstorage.utility.AccessLogUtility
import com.zallenor.asuswebstorage.utility.BillingManager
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility
import java.util.Locale
import net.obmevia.aws.api.ApiConfig
import net.obmevia.aws.api.entity.IABCreateOrderRequest
import net.obmevia.aws.api.entity.IABCreateOrderResponse
import net.obmevia.aws.api.entity.IABProductListRequest
import net.obmevia.aws.api.entity.IABProductListResponse
import net.obmevia.aws.api.entity.IABUpdateOrderRequest
import net.obmevia.aws.api.entity.IABUpdateOrderResponse

/**
 * Handles its own button clicks through View.OnClickListener, while product-row taps arrive
 * through the adapter's lambda instead.
 */
class InAppBillingActivity2 : AppCompatActivity(), View.OnClickListener {
    companion object {
        /**
         * Used as the message prefix in every log line here and as the tag for info logs; error
         * logs use BillingManager.TAG as their tag instead.
         */
        private val logTag = InAppBillingActivity2::class.java.simpleName
    }

    private lateinit var binding: InAppBillingBinding
    /**
     * Stays null until a product-list response with at least one page arrives; it is created
     * inside taskSuccess and disposed in onDestroy.
     */
    private var billingManager: BillingManager? = null
    private lateinit var apiConfig: ApiConfig
    private lateinit var adapter: ProductAdapter2

    // 分頁
    private val yearlyTabIndex = 0
    /**
     * selectTab chooses the logged buying-type key by comparing the index with the literal 0, not
     * with yearlyTabIndex, so the yearly index has to stay 0 for the keys to match the tabs.
     */
    private val monthlyTabIndex = 1
    /**
     * Filled only by applySkuDetails, from products whose type is "Y"; the monthly list takes type
     * "M". Products of any other type appear in neither tab.
     */
    private val yearlyProducts = ArrayList<ProductItem>()
    private val monthlyProducts = ArrayList<ProductItem>()
    /**
     * Keyed by the lowercased product id and holds the same ProductItem objects as the tab lists,
     * so selection flags set through either are seen by both. LinkedHashMap keeps backend order,
     * groups first and then products, so the tabs list products in that order. A duplicate id
     * replaces the value but keeps its first position.
     */
    private val productMap = LinkedHashMap<String, ProductItem>()
    /**
     * Set to the yearly tab in onCreate; selectTab only changes it once productMap has entries.
     */
    private var selectedTabIndex = -1
    /**
     * Assigned when the user taps a product or when selectTab finds a selected product.
     * doCreateOrder reads it, so one of those has to run before the purchase button path, or
     * Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var currentProductId: String

    /**
     * Comes from the create-order response. updateOrder sends it with every purchase and also
     * saves it to preferences.
     */
    private var paymentId: String? = null
    /**
     * Text of the first section of the first page; selectTab shows it on each tab switch. It stays
     * empty until the product list arrives.
     */
    private var sectionContent: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = InAppBillingBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.getRoot())

        // The yearly tab is chosen first, but it is not drawn until applySkuDetails calls
        // selectTab after the prices load.
        selectedTabIndex = yearlyTabIndex

        // This config supplies the user id, token and account id that every request below uses.
        apiConfig = ASUSWebstorage.getApiCfg("0")

        setupViews()
        // Starts the chain: product list, then BillingManager, then SkuDetails, then the tabs.
        getProductInfo()
    }

    private fun setupViews() {
        binding.backButton.setOnClickListener(this)
        binding.yearlyTab.setOnClickListener(this)
        binding.monthlyTab.setOnClickListener(this)
        binding.purchaseButton.setOnClickListener(this)
        // A tap on a row goes to selectProduct with that row's ProductItem.
        adapter = ProductAdapter2 { p ->
            selectProduct(p)
        }
        binding.productRecyclerView.layoutManager = LinearLayoutManager(this)
        binding.productRecyclerView.setAdapter(adapter)
    }

    override fun onClick(source: View) {
        // Branches on view identity against the binding's views; clicks from any other view fall
        // through and do nothing.
        when (source) {
            binding.backButton ->{
                finish()
            }
            binding.yearlyTab -> {
                selectTab(yearlyTabIndex)
            }
            binding.monthlyTab -> {
                selectTab(monthlyTabIndex)
            }
            binding.purchaseButton -> {
                doCreateOrder()
            }
            else -> {
            }
        }
    }

    /**
     * Logs the chosen product key through the request task, remembers the id, and sets the flags
     * so only the tapped product is selected in the current tab's list. The list is then
     * resubmitted to the adapter. For example, tapping monthly m2 while m1 is selected gives
     * m1=false and m2=true. The other tab keeps its own selection.
     */
    private fun selectProduct(p:ProductItem) {
        var t_aws = IapRequestTask(this, apiConfig, "/iap/select_capacity/", p.getProductKey())
        t_aws.execute()
        currentProductId = p.getProductId()
        if(selectedTabIndex == yearlyTabIndex){
            yearlyProducts.forEach { it.setSelected(it.getProductId() == p.getProductId()) }
            adapter.setProducts(yearlyProducts)
        }else{
            monthlyProducts.forEach { it.setSelected(it.getProductId() == p.getProductId()) }
            adapter.setProducts(monthlyProducts)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The manager exists only if the product list succeeded, so the null check avoids
        // disposing one that was never created.
        if (billingManager != null) {
            billingManager!!.dispose()
        }
    }

    /**
     * Builds the request with the language taken from the primary locale as language_country. For
     * example, English (US) gives "en_US", and a locale with no country gives "en_".
     */
    private fun getProductInfo() {
        AccessLogUtility.showInfoMessage(false, logTag, "[INFO | $logTag.getProductInfoFunction] get product detail from store api", null)
        val request = IABProductListRequest()
        request.userId = apiConfig.userid
        request.token = apiConfig.getToken()
        val langCode = ConfigurationCompat.getLocales(resources.configuration)[0]!!
        request.language = langCode.language + "_" + langCode.country
        val task = ProductListTask(this, apiConfig, request)
        task.setAsyncTaskInterface(createApiCallback())
        // The reply returns through createApiCallback under ProductListTask.TAG.
        task.execute()
    }

    /**
     * Builds the backend order from the store's SkuDetails for the chosen product, then runs the
     * task; its result comes back under CreateOrderTask.TAG.
     */
    private fun createOrder(skuDetails: SkuDetails) {
        AccessLogUtility.showInfoMessage(false, logTag, "[INFO | $logTag.doCreateOrderFunction] create order by store api", null)
        val request = IABCreateOrderRequest()
        request.userId = apiConfig.userid
        request.token = apiConfig.getToken()
        request.productId = skuDetails.getSku()
        request.currency = skuDetails.getPriceCurrencyCode()
        // Converts micros to currency units: 4990000 becomes 4.99.
        val price = skuDetails.getPriceAmountMicros() / 1000000.0
        request.price = price
        val langCode = ConfigurationCompat.getLocales(resources.configuration)[0]!!
        request.country = langCode.country
        request.language = langCode.language + "_" + langCode.country
        request.trackCode = ""
        request.subUnit = skuDetails.getSubscriptionPeriod()
        request.productName = skuDetails.getTitle()
        // A free trial takes priority over an introductory price. If both periods are empty
        // strings, paymentMode, offerUnit and offerPrice are left unset.
        if (skuDetails.getFreeTrialPeriod() != "") {
            request.paymentMode = "FREETRIAL"
            request.offerUnit = skuDetails.getFreeTrialPeriod()
        } else if (skuDetails.getIntroductoryPricePeriod() != "") {
            request.paymentMode = "INTRODUCTORY"
            request.offerUnit = skuDetails.getIntroductoryPricePeriod()
            // Converted the same way: an introductory price of 990000 micros becomes 0.99.
            val offerPrice = skuDetails.getIntroductoryPriceAmountMicros() / 1000000.0
            request.offerPrice = offerPrice
        }
        val task = CreateOrderTask(this, apiConfig, request)
        task.setAsyncTaskInterface(createApiCallback())
        task.execute()
    }

    /**
     * Sends one update request per purchase, and all of them carry the same paymentId. The order
     * id goes in as both the original and the current transaction id. The Purchase is passed to
     * the task and comes back as otherObject on success.
     */
    private fun updateOrder(purchaseList: List<Purchase>) {
        AccessLogUtility.showInfoMessage(false, logTag, "[INFO | $logTag.doUpdateOrderFunction] update order by store api", null)
        val pref = SharedPreferencesUtility(this, "aws")
        for (purchase in purchaseList) {
            val request = IABUpdateOrderRequest()
            request.paymentId = paymentId
            request.status = 0
            request.postData = purchase.getOriginalJson()
            request.originalTxnId = purchase.getOrderId()
            request.txnId = purchase.getOrderId()
            // Saved before the request runs, so the ids stay stored if the update does not
            // succeed; the UpdateOrderTask success branch clears them. With several purchases,
            // only the last order id remains.
            pref.setStringValue("payment_id", paymentId)
            pref.setStringValue("order_id", purchase.getOrderId())
            val task = UpdateOrderTask(this, apiConfig, purchase, request)
            task.setAsyncTaskInterface(createApiCallback())
            task.execute()
        }
    }

    /**
     * Each task gets its own listener, and each handler branches on the task name, which is
     * compared with each task class's TAG. taskFail only logs and never shows a dialog.
     */
    private fun createApiCallback(): TaskCallback {
        val callBack: TaskCallback? = object : TaskCallback {
            override fun taskFail(`object`: Any?) {
                AccessLogUtility.showErrorMessage(false,BillingManager.TAG,"[ERROR | $logTag.taskFail] " + `object` as String + " call api error", null)
            }

            // If otherObject is null, the generic server dialog is shown and the handler returns
            // before logging a status. Otherwise a task-specific dialog is shown and the
            // response's status is logged. The status stays -1 when the reply is not the expected
            // response type or the task name matches none of the three.
            override fun taskOtherProblem(`object`: Any?, otherObject: Any?) {
                val taskName = `object` as String
                AccessLogUtility.showErrorMessage(false, BillingManager.TAG,"[ERROR | $logTag.taskOtherProblem] $taskName call api other problem", null)
                var status = -1
                if (otherObject == null) {
                    val errorMessage = getString(R.string.dialog_na_server_fail)
                    showError(errorMessage)
                    return
                }else {
                    if (taskName == ProductListTask.TAG) {
                        val errorMessage = getString(R.string.platformProductConfig_error_Store)
                        showError(errorMessage)
                        if(otherObject is IABProductListResponse) status = otherObject.status
                    } else if (taskName == CreateOrderTask.TAG) {
                        val errorMessage = getString(R.string.iab_purchase_fail)
                        showError(errorMessage)
                        if(otherObject is IABCreateOrderResponse) status = otherObject.status
                    } else if (taskName == UpdateOrderTask.TAG) {
                        val errorMessage = getString(R.string.iab_purchase_fail)
                        showError(errorMessage)
                        if(otherObject is IABUpdateOrderResponse) status = otherObject.status
                    }
                }
                AccessLogUtility.showErrorMessage(false, BillingManager.TAG,"[ERROR | $logTag.taskOtherProblem] status = $status", null)
            }

            // Each branch expects a different otherObject: a product-list response, a create-order
            // response, or the Purchase that updateOrder passed in.
            override fun taskSuccess(`object`: Any?, otherObject: Any?) {
                AccessLogUtility.showInfoMessage(false, logTag, "[INFO | $logTag.taskSuccess] " + `object` as String + " call api success", null)
                val taskName = `object`

                if (taskName == ProductListTask.TAG) {
                    if (otherObject != null) {
                        val productListResponse = otherObject as IABProductListResponse
                        if (productListResponse != null &&
                            productListResponse.getData() != null &&
                            productListResponse.getData().getPages().isNotEmpty()) {
                            // Only the first section of the first page is read; any other pages or
                            // sections are ignored.
                            val groups = productListResponse.getData().getPages().get(0).getSections().get(0).getGroups()
                            sectionContent = productListResponse.getData().getPages().get(0).getSections().get(0).getSectionContent()
                            // The raw backend products, across all groups, are what BillingManager
                            // receives.
                            val productList = ArrayList<IABProductListResponse.Product>()
                            for (group in groups) {
                                productList.addAll(group.getProducts())

                                for (p in group.getProducts()) {
                                    val product2 = ProductItem()
                                    product2.setGroupName(group.getGroupName())
                                    product2.setGroupContent(group.getGroupContent())
                                    // Ids are lowercased here and for the map key. applySkuDetails
                                    // looks them up against each SkuDetails sku exactly as the
                                    // store returns it, so a sku with uppercase letters gets no
                                    // SkuDetails.
                                    product2.setProductId(p.getProductId().lowercase(Locale.ROOT))
                                    product2.setType(p.getType())
                                    // The backend's focus flag becomes the initial selection;
                                    // applySkuDetails clears it for a tab where more than one
                                    // product has it.
                                    product2.setSelected(p.isFocus())
                                    product2.setShowTitle(p.isShowTitle())
                                    product2.setSpecialTheme(p.isSpecialTheme())
                                    product2.setSubscribe(p.isSubscribe())
                                    product2.setTab(p.getTab())
                                    product2.setTitleKey(p.getTitleKey())
                                    productMap.put(p.getProductId().lowercase(Locale.ROOT), product2)
                                }
                            }
                            // The same section key is logged under two request paths, one after
                            // the other.
                            val selectBuyingGroupKey = productListResponse.getData().getPages().get(0).getSections().get(0).getSectionKey()
                            var t_aws = IapRequestTask(this@InAppBillingActivity2, apiConfig, "/iap/getinto_group/", selectBuyingGroupKey)
                            t_aws.execute()
                            t_aws = IapRequestTask(this@InAppBillingActivity2, apiConfig, "/iap/select_group/", selectBuyingGroupKey)
                            t_aws.execute()

                            // Its callbacks come through createBillingListener; price details
                            // arrive later through onSkuDetailsLoaded.
                            billingManager = BillingManager(this@InAppBillingActivity2, createBillingListener(), productList)
                            billingManager!!.start()
                        }else{
                            // Shown when the response has no data or no pages, and the dialog
                            // closes the activity.
                            val errorMessage = getString(R.string.cloud_status_999)
                            showError(errorMessage)
                        }
                    }
                } else if (taskName == CreateOrderTask.TAG) {
                    if (otherObject != null) {
                        val createOrderResponse = otherObject as IABCreateOrderResponse
                        // Status 0 counts as success. Any other status, or a null response, leaves
                        // the screen as it is with no dialog.
                        if (createOrderResponse != null && createOrderResponse.status == 0) {
                            paymentId = createOrderResponse.getData().getPaymentId()
                            // Needs SkuDetails attached to the current product, so this only works
                            // after applySkuDetails matched its sku.
                            billingManager!!.launchPurchase(
                                productMap.get(currentProductId)!!.getSkuDetails()!!,
                                apiConfig.accountid
                            )
                        }
                    }
                } else if (taskName == UpdateOrderTask.TAG) {
                    // The preferences are cleared on any success for this task, even when no
                    // Purchase came back.
                    val pref = SharedPreferencesUtility(this@InAppBillingActivity2, "aws")
                    pref.setStringValue("payment_id", "")
                    pref.setStringValue("order_id", "")
                    if (otherObject != null) {
                        val purchase = otherObject as Purchase
                        billingManager!!.handlePurchase(purchase)
                    }
                }
            }
        }
        return callBack!!
    }

    /**
     * Maps billing events onto this activity: SkuDetails go to applySkuDetails, errors to
     * onPurchaseError, updated purchases to updateOrder, and finished purchases to
     * onPurchaseCompleted. Owned-purchase lists are ignored.
     */
    private fun createBillingListener(): BillingManager.BillingListener {
        val callBack: BillingManager.BillingListener = object : BillingManager.BillingListener {
            override fun onSkuDetailsLoaded(productList: ArrayList<SkuDetails>) {
                applySkuDetails(productList)
            }

            override fun onBillingError(status: Int) {
                onPurchaseError(status)
            }

            override fun onPurchasesUpdated(purchaseList: List<Purchase>) {
                updateOrder(purchaseList)
            }

            override fun onOwnedPurchases(purchaseList: List<Purchase>) {
            }

            override fun onPurchaseFinished(result: BillingResult, `object`: Any?) {
                onPurchaseCompleted()
            }
        }
        return callBack
    }

    /**
     * Indexes the store details by sku, attaches them to each product, sorts the products into the
     * tabs by type, settles the preselection in each tab, and then draws the current tab.
     */
    private fun applySkuDetails(skuDetailsList: List<SkuDetails>) {
        val skuDetailsMap: MutableMap<String, SkuDetails> = HashMap()
        for (sd in skuDetailsList) {
            skuDetailsMap[sd.getSku()] = sd
        }
        for (product in productMap.values) {
            // A product with no matching sku gets null SkuDetails but is still listed in its tab.
            product.setSkuDetails(skuDetailsMap[product.getProductId()])
            if (product.getType() == "Y") {
                yearlyProducts.add(product)
            } else if (product.getType() == "M") {
                monthlyProducts.add(product)
            }
        }
        // More than one preselected product in a tab clears the preselection of that tab
        var hasSelected = false
        var hasMultipleSelected = false

        // For example, yearly flags [true, false, true] stop at the second true and clear all of
        // them, while [false, true] is kept as it is.
        for (p in yearlyProducts) {
            if (p.isSelected() && hasSelected) {
                hasMultipleSelected = true
                break
            } else if (p.isSelected()) {
                hasSelected = true
            }
        }
        if (hasMultipleSelected) yearlyProducts.forEach { it.setSelected(false) }

        hasSelected = false
        hasMultipleSelected = false
        for (p in monthlyProducts) {
            if (p.isSelected() && hasSelected) {
                hasMultipleSelected = true
                break
            } else if (p.isSelected()) {
                hasSelected = true
            }
        }
        if (hasMultipleSelected) monthlyProducts.forEach { it.setSelected(false) }
        // Redraws the current tab and picks up the remaining preselected product as
        // currentProductId.
        selectTab(selectedTabIndex)
    }

    /**
     * Shows the success dialog; pressing its button starts RefreshPurchaseTask with the flags
     * shown.
     */
    private fun onPurchaseCompleted() {
        AccessLogUtility.showInfoMessage(false, logTag, "[INFO | $logTag.onPurchaseCompleted] purchase success", null)
        DialogHelper.showMessage(
            this, "",
            getString(R.string.iab_purchase_success)
        ) { dialog, which ->
            RefreshPurchaseTask(this, apiConfig, true, true, false).execute()
        }
    }

    /**
     * Turns the billing status into text that goes only into the error log. The user always sees
     * the same generic IAP error dialog, which closes the activity. Any status without a case,
     * including 0, is logged as "general error".
     */
    private fun onPurchaseError(status: Int) {
        var errorMessage = ""
        when (status) {
            1 -> {
                errorMessage = "user cancel"
            }
            7 -> {
                errorMessage = "item already owner"
            }
            4 -> {
                errorMessage = "item unavailable"
            }
            5 -> {
                errorMessage = "developer error"
            }
            3 -> {
                errorMessage = "billing unavailable"
            }
            -2 -> {
                errorMessage = "feature not support"
            }
            8 -> {
                errorMessage = "item not owner"
            }
            -3 -> {
                errorMessage = "service timeout"
            }
            2 -> {
                errorMessage = "service unavailable"
            }
            10 -> {
                errorMessage = "signature verify error"
            }
            else -> {
                errorMessage = "general error"
            }
        }
        AccessLogUtility.showErrorMessage(false, BillingManager.TAG,"[ERROR | $logTag.onPurchaseError] status = $status, message = $errorMessage", null)
        errorMessage = getString(R.string.platformProductConfig_error_IAP)
        showError(errorMessage)
    }

    /**
     * Every error dialog finishes the activity when its button is pressed, so no error path leaves
     * the screen open.
     */
    private fun showError(errorMessage: String) {
        DialogHelper.showMessage(this, getString(R.string.dialog_error), errorMessage
        ) { dialog, which ->
            finish()
        }
    }

    /**
     * Always refreshes the section text, but does nothing else until productMap has entries. It
     * logs the tab choice, recolors the tabs, shows that tab's list, and sets currentProductId to
     * the last selected product in it. If nothing in the tab is selected, currentProductId keeps
     * its earlier value, which may belong to the other tab.
     */
    private fun selectTab(index: Int) {
        binding.sectionContentText.text = sectionContent
        if (productMap.size > 0) {
            selectedTabIndex = index
            // The index 0 gives "YYY" and any other index gives "MMM".
            val selectBuyingTypeKey = if (index == 0) "YYY" else "MMM"
            var t_aws = IapRequestTask(this, apiConfig, "/iap/select_buyingtype/", index.toString(), selectBuyingTypeKey)
            t_aws.execute()
            if (index == yearlyTabIndex) {
                binding.yearlyTabText.setTextColor(ContextCompat.getColor(this@InAppBillingActivity2, R.color.oobe_text_title))
                binding.yearlyTabIndicator.setBackgroundColor(ContextCompat.getColor(this@InAppBillingActivity2, R.color.oobe_text_title))
                binding.monthlyTabText.setTextColor(ContextCompat.getColor(this@InAppBillingActivity2, R.color.gray))
                binding.monthlyTabIndicator.setBackground(null)
                adapter.setProducts(yearlyProducts)
                yearlyProducts.forEach {
                    if(it.isSelected()) currentProductId = it.getProductId()
                }
            } else {
                binding.yearlyTabText.setTextColor(ContextCompat.getColor(this@InAppBillingActivity2, R.color.gray))
                binding.yearlyTabIndicator.setBackground(null)
                binding.monthlyTabText.setTextColor(ContextCompat.getColor(this@InAppBillingActivity2, R.color.oobe_text_title))
                binding.monthlyTabIndicator.setBackgroundColor(ContextCompat.getColor(this@InAppBillingActivity2, R.color.oobe_text_title))
                adapter.setProducts(monthlyProducts)
                monthlyProducts.forEach {
                    if(it.isSelected()) currentProductId = it.getProductId()
                }
            }
        }
    }

    /**
     * Looks up the current product's SkuDetails and starts the backend order. It needs both a
     * current product id and attached SkuDetails.
     */
    private fun doCreateOrder() {
        createOrder(productMap.get(currentProductId)!!.getSkuDetails()!!)
    }


}
