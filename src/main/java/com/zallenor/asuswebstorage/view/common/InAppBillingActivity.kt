/*
 * Runs the in-app purchase screen as a chain of asynchronous steps that share state through this
 * activity's public fields. Startup fetches the store catalogue, which fills the page, section and
 * group lists and the section spinner. A section choice fills the group list, and a group tap
 * loads Play SKU details through BillingManager. Confirming a product creates an order on the
 * store API. Its paymentId then travels with the Play purchase into an order update, whose success
 * hands the purchase back to BillingManager. All store API tasks report to one callback that
 * branches on task name, and every error dialog's callback finishes the activity.
 */
package com.zallenor.asuswebstorage.view.common

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.ConfigurationCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.zallenor.asuswebstorage.ASUSWebstorage
import com.zallenor.asuswebstorage.R
import com.zallenor.asuswebstorage.ansytask.IABCreateOrderTask as CreateOrderTask
import com.zallenor.asuswebstorage.ansytask.SetAccessLogTask as IapRequestTask
import com.zallenor.asuswebstorage.ansytask.IABProductListTask as ProductListTask
import com.zallenor.asuswebstorage.ansytask.GoMySyncTask as RefreshPurchaseTask
import com.zallenor.asuswebstorage.ansytask.IABUpdateOrderTask as UpdateOrderTask
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener as TaskCallback
import com.zallenor.asuswebstorage.view.component.DialogHelper
import com.zallenor.asuswebstorage.view.viewadapter.IABViewAdapter as GroupAdapter
import com.zallenor.asuswebstorage.view.viewadapter.IABProductDialogViewAdapter as ProductAdapter
import com.zallenor.asuswebstorage.utility.AccessLogUtility
import com.zallenor.asuswebstorage.utility.BillingManager
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility

import net.obmevia.aws.api.ApiConfig
import net.obmevia.aws.api.entity.IABCreateOrderRequest
import net.obmevia.aws.api.entity.IABCreateOrderResponse
import net.obmevia.aws.api.entity.IABProductListRequest
import net.obmevia.aws.api.entity.IABProductListResponse
import net.obmevia.aws.api.entity.IABUpdateOrderRequest
import net.obmevia.aws.api.entity.IABUpdateOrderResponse

class InAppBillingActivity : AppCompatActivity(R.layout.activity_iab) {



    /**
     * Kept so a second showCheckoutAlert can tell the dialog is already open, and so onDestroy and
     * the cancel and confirm buttons can dismiss it.
     */
    private var checkoutDialog: AlertDialog? = null
    private var errorDialog: AlertDialog? = null

    private lateinit var spPrograms: Spinner
    private lateinit var tvMessage: TextView
    private lateinit var rvProducts: RecyclerView
    private lateinit var iBtnClose: ImageButton

    private var groupAdapter: GroupAdapter? = null
    /**
     * Rebuilt each time the checkout dialog opens. onCheckoutConfirmed reads the picked row from
     * it.
     */
    private var productAdapter: ProductAdapter? = null



   /**
    * Assigned in onCreate before any task is built. Being lateinit, reading it earlier throws.
    * Tasks and handlers take the user id, token and account id from it.
    */
   lateinit var apiConfig: ApiConfig
    /**
     * Replaced by a new instance on every group tap. The create order and update order callbacks
     * dereference it with !!, so both rely on a group having been tapped first.
     */
    var billingManager: BillingManager? = null
        private set



    /**
     * Every page of the catalogue is kept, but sectionList only ever holds sections of the first
     * page. groupList holds the groups of the chosen section, and products holds the products of
     * the tapped group.
     */
    val pageList: MutableList<IABProductListResponse.Page> = ArrayList()
    val sectionList: MutableList<IABProductListResponse.Section> = ArrayList()
    val groupList: MutableList<IABProductListResponse.Group> = ArrayList()
    val products: MutableList<IABProductListResponse.Product> = ArrayList()
    /**
     * Play SKU details for the current products, filled by BillingEventHandler.onSkuDetailsLoaded.
     */
    val productDetailsList = ArrayList<SkuDetails>()
    var dialogTitle = ""
    /**
     * Stays NO_POSITION (-1) until a row is confirmed. It is set from the product adapter just
     * before the order is created and read again when the create order response arrives.
     */
    var selectedCheckoutPosition: Int = RecyclerView.NO_POSITION
    /**
     * Taken from a successful create order response. doUpdateOrderFunction copies it into each
     * update request and into shared preferences.
     */
    var paymentId: String? = null

    companion object {
        private val LOG_TAG = InAppBillingActivity::class.java.getSimpleName()

        /**
         * Exposed so BillingEventHandler can put the same class name into its error log.
         */
        val tag: String
            get() = LOG_TAG
    }



     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // apiConfig must be set before the product list request is built, because the request
        // reads the user id and token from it.
        apiConfig = ASUSWebstorage.getApiCfg("0")
        bindViews()
        getProductInfoFunction()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Open dialogs are dismissed so they do not outlive the activity window, and the billing
        // manager is disposed when one was created.
        if (checkoutDialog != null) {
            checkoutDialog!!.dismiss()
        }
        if (errorDialog != null) {
            errorDialog!!.dismiss()
        }
        if (billingManager != null) {
            billingManager!!.dispose()
        }
    }


    private fun getProductInfoFunction() {
        AccessLogUtility.showInfoMessage(false, LOG_TAG, "[INFO | $LOG_TAG.getProductInfoFunction] get product detail from store api", null)
        val request = IABProductListRequest()
        request.userId = apiConfig.userid
        request.token = apiConfig.getToken()
        // The first configured locale gives a tag such as "en_US" from "en" and "US". The !!
        // throws if the locale list is empty.
        val currentLocale = ConfigurationCompat.getLocales(resources.configuration)[0]!!
        request.language = currentLocale.language + "_" + currentLocale.country
        val productListTask = ProductListTask(this, apiConfig, request)
        productListTask.setAsyncTaskInterface(createApiCallback(this))
        // The result arrives in createApiCallback.taskSuccess under ProductListTask.TAG.
        productListTask.execute()
    }

    fun getProductDetailFunction() {
        AccessLogUtility.showInfoMessage(false, LOG_TAG, "[INFO | $LOG_TAG.getProductDetailFunction] get product detail from google play api", null)
        // A new manager is built for the current products on every call. Its SKU details come back
        // through BillingEventHandler.onSkuDetailsLoaded.
        billingManager = BillingManager(this, createBillingListener(this), products)
        billingManager!!.start()
    }

    private fun doCreateOrderFunction() {
        AccessLogUtility.showInfoMessage(false, LOG_TAG, "[INFO | $LOG_TAG.doCreateOrderFunction] create order by store api", null)
        // Precondition: selectedCheckoutPosition is a valid index into productDetailsList.
        // onCheckoutConfirmed ensures this by setting it from the adapter built over that list.
        val selectedDetail = productDetailsList[selectedCheckoutPosition]
        val request = IABCreateOrderRequest()
        request.userId = apiConfig.userid
        request.token = apiConfig.getToken()
        request.productId = selectedDetail.getSku()
        request.currency = selectedDetail.getPriceCurrencyCode()
        // Play prices are in micros, so 1990000 becomes 1.99 in the request. The introductory
        // price below is scaled the same way.
        request.price = selectedDetail.getPriceAmountMicros() / 1E6
        request.country = ConfigurationCompat.getLocales(resources.configuration)[0]!!.country
        val locale = ConfigurationCompat.getLocales(resources.configuration)[0]!!
        request.language = locale.language + "_" + locale.country
        request.trackCode = ""
        request.subUnit = selectedDetail.getSubscriptionPeriod()
        request.productName = selectedDetail.getTitle()
        // A free trial period takes precedence over an introductory price. With neither,
        // paymentMode, offerUnit and offerPrice are not set here.
        if (selectedDetail.getFreeTrialPeriod() != "") {
            request.paymentMode = "FREETRIAL"
            request.offerUnit = selectedDetail.getFreeTrialPeriod()
        } else if (selectedDetail.getIntroductoryPricePeriod() != "") {
            request.paymentMode = "INTRODUCTORY"
            request.offerUnit = selectedDetail.getIntroductoryPricePeriod()
            request.offerPrice = selectedDetail.getIntroductoryPriceAmountMicros() / 1E6
        }
        // This request is sent separately from the order and its result is not awaited; without
        // an offer its message is empty.
        IapRequestTask(this, apiConfig, "/iap/select_buyingtype/", request.offerUnit ?: "", request.subUnit).execute()
        // The success branch for CreateOrderTask.TAG stores the returned paymentId and launches
        // the Play purchase.
        val createOrderTask = CreateOrderTask(this, apiConfig, request)
        createOrderTask.setAsyncTaskInterface(createApiCallback(this))
        createOrderTask.execute()
    }

     /**
      * Called by BillingEventHandler when purchases update. One update request goes out per
      * purchase, and each carries the paymentId from the last created order.
      */
     fun doUpdateOrderFunction(purchaseList: List<Purchase>) {
        AccessLogUtility.showInfoMessage(false, LOG_TAG, "[INFO | $LOG_TAG.doUpdateOrderFunction] update order by store api", null)
        val g_Store = SharedPreferencesUtility(this, "aws")
        var iter: Iterator<Purchase> = purchaseList.iterator()
        while (iter.hasNext()) {
            val purchase = iter.next()
            val request = IABUpdateOrderRequest()
            request.paymentId = this.paymentId
            request.status = 0
            request.postData = purchase.getOriginalJson()
            request.originalTxnId = purchase.getOrderId()
            request.txnId = purchase.getOrderId()
            // The ids are stored before the update is sent and cleared again in the
            // UpdateOrderTask success branch. With several purchases, each write overwrites the
            // last, so only the final order id remains stored.
            g_Store.setStringValue("payment_id", this.paymentId)
            g_Store.setStringValue("order_id", purchase.getOrderId())
            val updateOrderTask = UpdateOrderTask(this, apiConfig, purchase, request)
            updateOrderTask.setAsyncTaskInterface(createApiCallback(this))
            updateOrderTask.execute()
        }
    }

    /**
     * Confirming this message runs onPurchaseSuccessConfirmed, which starts a RefreshPurchaseTask.
     */
    fun onPurchaseCompleted() {
        AccessLogUtility.showInfoMessage(false, LOG_TAG, "[INFO | $LOG_TAG.onPurchaseCompleted] purchase success", null)
        DialogHelper.showMessage(this,
            "",
            getString(R.string.iab_purchase_success)) { di, i ->
            onPurchaseSuccessConfirmed(this, di, i) }
    }

    private fun bindViews() {
        // Runs after super.onCreate has inflated activity_iab from the constructor's layout id, so
        // these lookups find their views.
        spPrograms = findViewById<Spinner>(R.id.sp_iab_programs)
        tvMessage = findViewById<TextView>(R.id.tv_iab_message)
        rvProducts = findViewById<RecyclerView>(R.id.rv_iab_products)
        iBtnClose = findViewById<ImageButton>(R.id.iBtn_iab_close)
        iBtnClose.setOnClickListener { v -> onCloseClicked(this, v) }
    }

     /**
      * Called only from SectionSelectHandler after groupList is refilled. Each call installs a new
      * GroupAdapter over groupList, and row taps go to GroupItemClickHandler.
      */
     fun setGroupFunction() {
        AccessLogUtility.showInfoMessage(false, LOG_TAG, "[INFO | $LOG_TAG.setGroupFunction] update recyclerView data", null)
        rvProducts.setLayoutManager(LinearLayoutManager(rvProducts.context, RecyclerView.VERTICAL, false))
        rvProducts.setHasFixedSize(true)
        groupAdapter = GroupAdapter(groupList)
        groupAdapter!!.setOnItemClickListener(createGroupClickHandler(this))
        rvProducts.setAdapter(groupAdapter)
        val dividerItemDecoration = DividerItemDecoration(rvProducts.context,
            LinearLayoutManager.VERTICAL)
        rvProducts.addItemDecoration(dividerItemDecoration)
    }

      fun setSectionContentFunction(content: String) {
        AccessLogUtility.showInfoMessage(false, LOG_TAG, "[INFO | $LOG_TAG.setSectionContentFunction] update section content", null)
        // Section content is HTML. From API 24 (N) the mode argument is passed, and older versions
        // fall back to the one-argument fromHtml.
        val plainText: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(content)
        }
        tvMessage.setText(plainText)
    }

     fun setSectionSpinnerFunction() {
        AccessLogUtility.showInfoMessage(false, LOG_TAG, "[INFO | $LOG_TAG.setSectionSpinnerFunction] update spinner data", null)
        // Spinner rows follow sectionList order, so a spinner position is also the index
        // SectionSelectHandler reads from sectionList.
        val sectionNameList: MutableList<String> = ArrayList()
        var iter: Iterator<IABProductListResponse.Section> = sectionList.iterator()
        while (iter.hasNext()) {
            sectionNameList.add(iter.next().getSectionName())
        }
        spPrograms.setAdapter(ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, sectionNameList))
        spPrograms.setOnItemSelectedListener(createSectionSelectHandler(this))
        spPrograms.setSelection(0)
    }

    private fun onCloseClicked(host: InAppBillingActivity, v: View) {
        host.finish()
    }

    private fun onErrorDialogDismissed(host: InAppBillingActivity, di: DialogInterface, i: Int) {
        host.finish()
    }

    private fun onPurchaseSuccessConfirmed(host: InAppBillingActivity, di: DialogInterface, i: Int) {
        val refreshTask = RefreshPurchaseTask(host, host.apiConfig, true, true, false)
        refreshTask.execute()
    }

     fun showCheckoutAlert() {
        AccessLogUtility.showInfoMessage(false, LOG_TAG, "[INFO | $LOG_TAG.showCheckoutAlert] show checkout alert", null)
        // Returns while the dialog is already showing, so repeated SKU loads do not stack dialogs.
        // Otherwise it inflates a fresh dialog titled with the tapped group's name.
        if (checkoutDialog != null && checkoutDialog!!.isShowing()) {
            return
        }
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_iab_product, null)
        checkoutDialog = DialogHelper.showViewDialog(this, dialogView, dialogTitle)
        val rv_productlist = dialogView.findViewById<RecyclerView>(R.id.rv_product_list)
        // A new adapter over productDetailsList, so its selected position maps straight into that
        // list.
        productAdapter = ProductAdapter(rv_productlist.context, productDetailsList)
        rv_productlist.setLayoutManager(LinearLayoutManager(rv_productlist.context))
        rv_productlist.setAdapter(productAdapter)
        val btn_cancel = dialogView.findViewById<Button>(R.id.btn_iab_cancel)
        btn_cancel.setOnClickListener { v -> dismissCheckoutDialog(this, v) }
        val btn_confirm = dialogView.findViewById<Button>(R.id.btn_iab_confirm)
        btn_confirm.setOnClickListener { v -> onCheckoutConfirmed(this, v) }
    }

     fun showErrorDialog(message: String) {
        // Whatever the message, the dialog's callback goes to onErrorDialogDismissed, which
        // finishes the activity.
        if (errorDialog != null && errorDialog!!.isShowing()) {
            errorDialog!!.dismiss()
        }
        val errorTitle = getString(R.string.dialog_error)
        DialogHelper.showMessage(this, errorTitle, message
        ) { di, i -> onErrorDialogDismissed(this, di, i) }
    }

    private fun dismissCheckoutDialog(host: InAppBillingActivity, v: View) {
        if (host.checkoutDialog != null) {
            host.checkoutDialog!!.dismiss()
        }
    }

    /**
     * With no row picked, the click is ignored and the dialog stays open. With a row, the order
     * request starts before the dialog is dismissed. When productAdapter is null, the dialog is
     * only dismissed.
     */
    private fun onCheckoutConfirmed(host: InAppBillingActivity, v: View) {
        if (host.productAdapter != null) {
            if (host.productAdapter!!.selectedPosition == RecyclerView.NO_POSITION) {
                return
            }
            host.selectedCheckoutPosition = host.productAdapter!!.selectedPosition
            host.doCreateOrderFunction()
        }
        if (host.checkoutDialog != null) {
            host.checkoutDialog!!.dismiss()
        }
    }

    fun createSectionSelectHandler(host: InAppBillingActivity): AdapterView.OnItemSelectedListener {
        // The only call site passes this activity, so both constructor arguments are the same
        // object.
        return SectionSelectHandler(host, this)
    }

    fun createGroupClickHandler(host: InAppBillingActivity): GroupAdapter.OnItemClickListener {
        return GroupItemClickHandler(host, this)
    }

    // Dispatches the results of the store API tasks by task name.
    fun createApiCallback(host: InAppBillingActivity): TaskCallback {
        return object : TaskCallback {
            /**
             * An outright failure shows the server failure text whatever the task was. The cast
             * throws if taskName is not a String.
             */
            override fun taskFail(taskName: Any?) {
                AccessLogUtility.showErrorMessage(false, BillingManager.TAG, "[ERROR | $LOG_TAG.taskFail] ${taskName as String} call api error", null)
                val errorMessage = host.getString(R.string.dialog_na_server_fail)
                host.showErrorDialog(errorMessage)
            }

            override fun taskOtherProblem(taskName: Any?, response: Any?) {
                var errorMessage: String
                var status = -1
                val name = taskName as String
                AccessLogUtility.showErrorMessage(false, BillingManager.TAG, "[ERROR | $LOG_TAG.taskOtherProblem] $name call api other problem", null)
                // A null response shows the server failure text and returns before the status is
                // logged. The product list gets cloud_status_999, and both order steps get
                // iab_purchase_fail. status stays -1 when the response is not the expected type,
                // and an unknown task name shows no dialog and logs -1.
                if (response == null) {
                    errorMessage = host.getString(R.string.dialog_na_server_fail)
                    host.showErrorDialog(errorMessage)
                    return
                } else if (name == ProductListTask.TAG) {
                    errorMessage = host.getString(R.string.cloud_status_999)
                    host.showErrorDialog(errorMessage)
                    if (response is IABProductListResponse) {
                        status = response.status
                    }
                } else if (name == CreateOrderTask.TAG) {
                    errorMessage = host.getString(R.string.iab_purchase_fail)
                    host.showErrorDialog(errorMessage)
                    if (response is IABCreateOrderResponse) {
                        status = response.status
                    }
                } else if (name == UpdateOrderTask.TAG) {
                    errorMessage = host.getString(R.string.iab_purchase_fail)
                    host.showErrorDialog(errorMessage)
                    if (response is IABUpdateOrderResponse) {
                        status = response.status
                    }
                }
                AccessLogUtility.showErrorMessage(false, BillingManager.TAG, "[ERROR | $LOG_TAG.taskOtherProblem] status = $status", null)
            }

            override fun taskSuccess(taskName: Any?, response: Any?) {
                val name = taskName as String
                AccessLogUtility.showInfoMessage(false, LOG_TAG, "[INFO | $LOG_TAG.taskSuccess] $name call api success", null)
                if (name == ProductListTask.TAG) {
                    if (response != null) {
                        val listResponse = response as IABProductListResponse
                        // Only the first page and its first section are shown at first. When data
                        // is null or has no pages, an error dialog appears instead. A null
                        // response does nothing.
                        if (listResponse.data != null && listResponse.data.pages.isNotEmpty()) {
                            host.pageList.clear()
                            host.pageList.addAll(listResponse.data.pages)
                            host.sectionList.clear()
                            host.sectionList.addAll(host.pageList[0].sections)
                            host.groupList.clear()
                            host.groupList.addAll(host.sectionList[0].groups)
                            // The spinner is filled here, and setGroupFunction only runs once the
                            // spinner reports a selection to SectionSelectHandler.
                            host.setSectionSpinnerFunction()
                            host.setSectionContentFunction(host.sectionList[0].sectionContent)
                            val requestTask = IapRequestTask(this@InAppBillingActivity, host.apiConfig,
                                "/iap/getinto_group/",
                                host.sectionList[0].sectionKey)
                            requestTask.execute()
                        } else {
                            val errorMessage = host.getString(R.string.cloud_status_999)
                            host.showErrorDialog(errorMessage)
                        }
                    }
                } else if (name == CreateOrderTask.TAG) {
                    if (response != null) {
                        val orderResponse = response as IABCreateOrderResponse
                        // Only status 0 continues to the Play purchase. Any other status ends this
                        // step without a dialog.
                        if (orderResponse.status == 0) {
                            host.paymentId = orderResponse.data.paymentId
                            if (!host.productDetailsList.isEmpty()) {
                                // The row confirmed in the checkout dialog is launched with the
                                // account id from apiConfig. billingManager is the instance
                                // created by the last group tap.
                                val selectedDetail = host.productDetailsList[host.selectedCheckoutPosition]
                                val obfuscatedAccountId = host.apiConfig.accountid
                                host.billingManager!!.launchPurchase(selectedDetail, obfuscatedAccountId)
                            }
                        }
                    }
                } else if (name == UpdateOrderTask.TAG) {
                    // The payment and order ids stored by doUpdateOrderFunction are cleared on any
                    // success, before the response is checked.
                    val g_Store = SharedPreferencesUtility(this@InAppBillingActivity, "aws")
                    g_Store.setStringValue("payment_id", "")
                    g_Store.setStringValue("order_id", "")
                    if (response != null) {
                        // The response is cast to Purchase, and the cast throws for any other
                        // type.
                        host.billingManager!!.handlePurchase(response as Purchase)
                    }
                }
            }
        }
    }

    fun createBillingListener(host: InAppBillingActivity): BillingManager.BillingListener {
        // BillingEventHandler routes SKU details, purchase updates, completion and billing errors
        // back into this activity.
        return BillingEventHandler(host)
    }

}
