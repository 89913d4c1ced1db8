/*
 * Reads uid, pwd, countryCode and birthday, as collected by the earlier pages, from the host
 * RegisterActivity. It passes them, together with the states of the two check boxes, to
 * registerAccount.
 */
package com.zallenor.asuswebstorage.view.common.register

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zallenor.asuswebstorage.R

/**
 * Last sign-up page: shows the email, takes the consent to the terms (sign-up stays disabled
 * without it) and the choice of promotion mails, then signs up.
 */
class StepFragment : Fragment(R.layout.register_step) {
    companion object {
        @JvmStatic
        fun newInstance() = StepFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity() as RegisterActivity
        val cbAgree: CheckBox = view.findViewById(R.id.cb_register_agree)!!
        val cbPromotion: CheckBox = view.findViewById(R.id.cb_register_promotion)!!
        val btnSubmit: Button = view.findViewById(R.id.btn_register_submit)!!

        view.findViewById<TextView>(R.id.tv_register_email)!!.text = activity.uid
        // The button state is set from the box once, before the listener is attached, so a box
        // restored as checked still enables the button; after that the listener keeps the two in
        // step.
        btnSubmit.isEnabled = cbAgree.isChecked
        cbAgree.setOnCheckedChangeListener { _, checked -> btnSubmit.isEnabled = checked }
        btnSubmit.setOnClickListener {
            activity.registerAccount(
                activity.uid,
                activity.pwd,
                activity.countryCode,
                activity.birthday,
                cbAgree.isChecked,
                cbPromotion.isChecked
            )
        }
    }
}
