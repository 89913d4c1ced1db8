/*
 * Every chosen value lives in the host RegisterActivity (countryCode, birthday, countryInfos), so
 * it survives moving between pages; this fragment only mirrors those values into its text views.
 * The country and birthday are chosen through the host's pickers, and next moves on only when both
 * are set.
 */
package com.zallenor.asuswebstorage.view.common.register

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zallenor.asuswebstorage.R
import com.zallenor.asuswebstorage.view.component.DialogHelper
import java.util.Locale

/**
 * First sign-up page: a social sign-up (Facebook, Google), or the country and the date of birth
 * that the age limit of the next page is checked against.
 */
class RegisterFragment : Fragment(R.layout.register_register) {
    companion object {
        @JvmStatic
        fun newInstance() = RegisterFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity() as RegisterActivity
        val tvCountry: TextView = view.findViewById(R.id.tv_register_country)!!
        val tvBirthday: TextView = view.findViewById(R.id.tv_register_birthday)!!

        view.findViewById<Button>(R.id.btn_register_facebook)!!.setOnClickListener { activity.startSocialLogin("FB") }
        view.findViewById<Button>(R.id.btn_register_google)!!.setOnClickListener { activity.startSocialLogin("Google") }

        // The country list is read once; back on this page the chosen values are shown again.
        if (activity.countryInfos.isEmpty()) {
            // getCountryList is asked only while countryInfos is empty, and its callback writes
            // the reported name into the country text.
            activity.getCountryList { name -> tvCountry.text = name }
        } else if (activity.countryCode.isNotEmpty()) {
            // A Locale with an empty language and the stored two-letter code turns the code into a
            // country name in the device language; for example, "DE" gives "Germany" on an English
            // device.
            tvCountry.text = Locale("", activity.countryCode).displayCountry
        }
        tvBirthday.text = activity.birthday

        tvCountry.setOnClickListener {
            activity.showCountryPicker { name ->
                tvCountry.text = name
                // The picked name is looked up by its position in listCountryCode, which must list
                // names in the same order as countryInfos; the two-letter code of the matching
                // entry is what gets stored.
                activity.countryCode = activity.countryInfos[activity.listCountryCode.indexOf(name)].countryCode2
            }
        }
        tvBirthday.setOnClickListener {
            activity.showBirthdayPicker { date -> tvBirthday.text = date }
        }
        view.findViewById<Button>(R.id.btn_register_next)!!.setOnClickListener {
            if (activity.countryCode.isEmpty() || activity.birthday.isEmpty()) {
                DialogHelper.showMessage(activity, null, getString(R.string.fill_required_field))
            } else {
                activity.showNextFragment()
            }
        }
    }
}
