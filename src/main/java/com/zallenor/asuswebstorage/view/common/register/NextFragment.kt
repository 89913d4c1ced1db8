/*
 * Checks the form each time next is pressed. When the form passes, it stores the email and
 * password in the host RegisterActivity's uid and pwd and moves to the step page, which reads them
 * back. The email rule itself is RegisterActivity.isValidEmail.
 */
package com.zallenor.asuswebstorage.view.common.register

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.zallenor.asuswebstorage.R
import com.zallenor.asuswebstorage.view.component.DialogHelper

/**
 * Second sign-up page: the email address that becomes the user id, and the password typed twice.
 */
class NextFragment : Fragment(R.layout.register_next) {
    companion object {
        @JvmStatic
        fun newInstance() = NextFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity() as RegisterActivity
        val etEmail: EditText = view.findViewById(R.id.et_register_email)!!
        val etPassword: EditText = view.findViewById(R.id.et_register_password)!!
        val etConfirm: EditText = view.findViewById(R.id.et_register_confirm_password)!!

        view.findViewById<Button>(R.id.btn_register_next)!!.setOnClickListener {
            // The email is trimmed but the password is not, so spaces count as part of the
            // password and must match the confirm field exactly.
            val email = etEmail.text.toString().trim()
            val password = etPassword.text.toString()
            // Only the first failed rule is reported.
            val message = when {
                email.isEmpty() || password.isEmpty() || etConfirm.text.isEmpty() -> R.string.fill_required_field
                !activity.isValidEmail(email) -> R.string.common_register_email_fail
                password != etConfirm.text.toString() -> R.string.common_confirmpwd_fail
                else -> 0
            }
            // 0 is the no-error marker because every failed rule maps to a real string id. For
            // example, an empty email stops at fill_required_field before the email rule is tried.
            if (message != 0) {
                DialogHelper.showMessage(activity, null, getString(message))
            } else {
                activity.uid = email
                activity.pwd = password
                activity.showStepFragment()
            }
        }
    }
}
