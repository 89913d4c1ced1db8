/*
 * The arguments supply the user id and idP shown in the message. Pressing create builds an
 * OIDCRegisterRequest from that user id, the host's keycloakRelay and the stored session's
 * accessToken. It then hands the request, with idP, to RegisterActivity.registerOidcAccount, so
 * the host must be RegisterActivity.
 */
package com.zallenor.asuswebstorage.view.common.register

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zallenor.asuswebstorage.R
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility
import net.obmevia.aws.api.entity.OIDCRegisterRequest

/**
 * Shown after an open id login whose user has no account yet: creates the account from the
 * identity provider's login (user id, Keycloak relay and the session's access token).
 */
class BindFragment : Fragment(R.layout.register_bind) {
    companion object {
        private const val USER_ID = "userId"
        private const val IDP = "idP"

        @JvmStatic
        fun newInstance(userId: String, idP: String) =
            BindFragment().apply {
                arguments = Bundle().apply {
                    putString(USER_ID, userId)
                    putString(IDP, idP)
                }
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity() as RegisterActivity
        // Missing arguments become empty strings, so the message and the request get a value
        // instead of null.
        val userId = requireArguments().getString(USER_ID) ?: ""
        val idP = requireArguments().getString(IDP) ?: ""

        view.findViewById<TextView>(R.id.tv_register_bind_message)!!.text =
            getString(R.string.register_bind_message, userId, idP)
        view.findViewById<Button>(R.id.btn_register_bind_create)!!.setOnClickListener {
            activity.registerOidcAccount(OIDCRegisterRequest().apply {
                this.userId = userId
                keycloak = activity.apiConfig.keycloakRelay
                // The token is read from the stored session when the button is pressed, not when
                // the page is built.
                accessToken = SharedPreferencesUtility.getSessionToken(activity).accessToken
            }, idP)
        }
    }
}
