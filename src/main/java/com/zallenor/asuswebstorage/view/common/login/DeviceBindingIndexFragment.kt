/*
 * Shows a device-binding prompt inside LoginActivity and asks for external storage read and write
 * permission before binding starts. The user string goes from newInstance through the arguments
 * Bundle into userId in onCreate, and then into the message text in onViewCreated. onAttach keeps
 * the host activity until onDetach; the close button, a successful permission request and the
 * failure snackbar all use it. Permission results come back through onRequestPermissionsResult to
 * the PermissionUtil created on the latest button tap, which then calls requestSuccess or
 * requestFail.
 */
package com.zallenor.asuswebstorage.view.common.login

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zallenor.asuswebstorage.R
import com.zallenor.asuswebstorage.view.util.GoPageUtil
import com.zallenor.asuswebstorage.utility.PermissionUtil
import com.zallenor.asuswebstorage.view.component.SnackBarComponent

class DeviceBindingIndexFragment : Fragment(R.layout.fragment_device_bindind_index){
    private var userId: String? = null
    private lateinit var ivBtnClose: ImageButton
    private lateinit var tvContent: TextView
    private lateinit var btnBinding: Button
    private var basedActivity: LoginActivity? = null
    lateinit var permissionUtil: PermissionUtil

    companion object {
        /**
         * Bundle key that newInstance writes and onCreate reads back, so both must use this same
         * constant.
         */
        private const val NAME = "name"
        @JvmStatic
        fun newInstance(user: String) =
                DeviceBindingIndexFragment().apply {
                    arguments = Bundle().apply {
                        putString(NAME, user)
                    }
                }

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, userId stays null and the message text is never set.
        arguments?.let {
            userId = it.getString(NAME)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ivBtnClose = view.findViewById(R.id.ivBtn_close_device_binding)!!
        ivBtnClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                basedActivity?.handleBackPress()

            }
        })
        tvContent = view.findViewById(R.id.tv_device_binding_content)!!
        // When userId is null, tvContent keeps whatever text the layout gives it.
        userId?.let {
            tvContent.text = getString(R.string.device_bind_message, it)
        }
        btnBinding = view.findViewById(R.id.btn_device_binding_immediately)!!
        btnBinding.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                initDeviceBinding()
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to any other host throws, so basedActivity is a LoginActivity from onAttach
        // until onDetach clears it.
        if (context is LoginActivity) {
            basedActivity = context as LoginActivity?
        } else {
            throw RuntimeException(context.toString() + " must implement ShareSettingActivity")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // After detach the close and success callbacks do nothing, because they check
        // basedActivity for null first.
        basedActivity = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // permissionUtil is only assigned once the binding button has been tapped; a permission
        // result delivered before that is ignored.
        if (::permissionUtil.isInitialized) {
            permissionUtil.requestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun initDeviceBinding() {
        val permissionNeeded = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        )
        // Each tap builds a new PermissionUtil and replaces the old one, so results go to the
        // latest request.
        permissionUtil = PermissionUtil(this@DeviceBindingIndexFragment, permissionNeeded, object : PermissionUtil.RequestListener {
            override fun requestSuccess() {
                if (basedActivity != null) {
                    basedActivity!!.startDeviceBinding()
                }
            }

            override fun requestFail(deniedPermissions: Array<String>) {
                // The snackbar action opens the system settings screen, where the user can grant
                // the denied storage permissions by hand.
                SnackBarComponent.showSnackBar(basedActivity, view, R.string.storage_access_required_download, R.string.tab_seeting_butt, View.OnClickListener {
                    GoPageUtil.goSystemSetting(context)
                })
            }
        })
        permissionUtil.requestPermissions()
    }



}
