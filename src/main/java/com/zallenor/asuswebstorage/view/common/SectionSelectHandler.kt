/*
 * Handles a section chosen in the spinner. The section's groups replace groupList, and its HTML
 * content is shown. An IapRequestTask is sent with the section key, and the group RecyclerView is
 * rebuilt.
 */
package com.zallenor.asuswebstorage.view.common

import android.view.View
import android.widget.AdapterView

import com.zallenor.asuswebstorage.ansytask.SetAccessLogTask as IapRequestTask

class SectionSelectHandler internal constructor(private val owner: InAppBillingActivity, private val hostActivity: InAppBillingActivity) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        owner.groupList.clear()
        // The spinner position indexes sectionList directly, because setSectionSpinnerFunction
        // builds the spinner rows in sectionList order.
        owner.groupList.addAll(owner.sectionList[position].groups)
        owner.setSectionContentFunction(owner.sectionList[position].sectionContent)

        val requestTask = IapRequestTask(
            hostActivity, owner.apiConfig,
            "/iap/select_group/",
            owner.sectionList[position].sectionKey)
        requestTask.execute()

        // setGroupFunction builds its adapter over groupList, so groupList has to be refilled
        // before this call.
        owner.setGroupFunction()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
