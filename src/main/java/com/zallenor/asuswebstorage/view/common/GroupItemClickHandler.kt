/*
 * Handles a tap on a product group. The tapped group's products and name become the activity's
 * current products and dialog title. An IapRequestTask is sent with the group name, and then a new
 * BillingManager lookup starts for those products.
 */
package com.zallenor.asuswebstorage.view.common

import android.view.View

import com.zallenor.asuswebstorage.ansytask.SetAccessLogTask as IapRequestTask
import com.zallenor.asuswebstorage.view.viewadapter.IABViewAdapter as GroupAdapter

class GroupItemClickHandler internal constructor(private val owner: InAppBillingActivity, private val hostActivity: InAppBillingActivity) : GroupAdapter.OnItemClickListener {
    override fun onItemClick(view: View, position: Int) {
        owner.products.clear()
        owner.products.addAll(owner.groupList[position].products)
        owner.dialogTitle = owner.groupList[position].groupName

        val requestTask = IapRequestTask(
            hostActivity, owner.apiConfig,
            "/iap/select_capacity/",
            owner.groupList[position].groupName)
        requestTask.execute()

        // Must run after products is refilled, because getProductDetailFunction passes products to
        // the new BillingManager it builds.
        owner.getProductDetailFunction()
    }
}
