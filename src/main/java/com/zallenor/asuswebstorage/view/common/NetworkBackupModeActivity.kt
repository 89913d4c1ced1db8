/*
 * Lets the user choose whether automatic backup uses Wi-Fi only or any network, then starts that
 * backup and moves on to the auto-upload guide. Each radio change is written at once to the
 * "wifi_limit" preference in the "aws" store. The complete button reports the choice to analytics
 * and runs MediaAutoUploadUtil with the upload type from the launching intent. It then replaces
 * the task with GuideAutoUploadActivity.
 */
package com.zallenor.asuswebstorage.view.common

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.collection.ArrayMap
import com.zallenor.asuswebstorage.ASUSWebstorage
import com.zallenor.asuswebstorage.R
import com.zallenor.asuswebstorage.view.GuideAutoUploadActivity
import com.zallenor.asuswebstorage.utility.AnalyticsUtility
import com.zallenor.asuswebstorage.utility.MediaAutoUploadUtil
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility

class NetworkBackupModeActivity: AppCompatActivity(), View.OnClickListener {

    /**
     * Read lazily from the launching intent; onClick casts it to MediaAutoUploadUtil.UploadType,
     * so the caller must pass one under "UploadType".
     */
    private val uploadType by lazy { intent.getSerializableExtra("UploadType") }
    private val arrowView by lazy { findViewById<AppCompatImageView>(R.id.ivArrow) }
    private val radioGroup by lazy { findViewById<RadioGroup>(R.id.radioGroup) }
    private val onlyWifiRadio by lazy { findViewById<RadioButton>(R.id.radioOnlyWifi) }
    private val networkRadio by lazy { findViewById<RadioButton>(R.id.radioNetWork) }
    private val completeButton by lazy { findViewById<Button>(R.id.btnComplete) }
    private val backupSettings by lazy { SharedPreferencesUtility(this, "aws") }

    /**
     * Forwards the upload type, clears the back stack with NEW_TASK and CLEAR_TASK, and closes
     * this screen; onClick does not use the returned intent.
     */
    private fun openGuideActivity(): Intent {
        val intent = Intent(this, GuideAutoUploadActivity::class.java)
        intent.putExtra("UploadType", uploadType)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
        return intent
    }

    private fun setupViews() {
        setContentView(R.layout.activity_network_backup_mode)
        arrowView.setOnClickListener(this)
        radioGroup.setOnCheckedChangeListener(createCheckedChangeListener())
        completeButton.setOnClickListener(this)
    }

    /**
     * Both radio buttons are also set by hand so they stay in step with the value just stored.
     */
    private fun createCheckedChangeListener() = RadioGroup.OnCheckedChangeListener { _: RadioGroup?, checkedId: Int ->
        when (checkedId) {
            R.id.radioOnlyWifi -> {
                backupSettings.setBooleanValue("wifi_limit", true)
                onlyWifiRadio.isChecked = true
                networkRadio.isChecked = false
            }
            R.id.radioNetWork -> {
                backupSettings.setBooleanValue("wifi_limit", false)
                onlyWifiRadio.isChecked = false
                networkRadio.isChecked = true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()
    }

    override fun onClick(v: View) {
        if (v == arrowView) {
            finish()
        } else if (v == completeButton) {
            // The analytics event records which of the two choices was confirmed.
            val isOnlyWifi = onlyWifiRadio.isChecked
            val data = ArrayMap<String, String>()
            data["確定"] = if (isOnlyWifi) "只透過 WI-FI 連線" else "透過 WI-FI 或行動網路連線"
            AnalyticsUtility.sendEvent(this, data, "自動備份的連線")

            val apiConfig = ASUSWebstorage.getApiCfg("0")
            // Config "0" must exist, because its userid is dereferenced to load the account
            // settings.
            val account = ASUSWebstorage.getAccSetting(ASUSWebstorage.getApiCfg("0")!!.userid)
            MediaAutoUploadUtil(apiConfig, account, this).execute(uploadType as MediaAutoUploadUtil.UploadType)

            // 前往引導畫面
            openGuideActivity()
        }
    }
}
