/*
 * Loads the login address from the arguments into a WebView with JavaScript on, and a
 * WebViewClient checks each navigation. Any address starting with REDIRECT_URL is not loaded.
 * Instead, a new RegisterActivity is started with that address as its intent data, plus IDP_CLIENT
 * and IDP_CLIENT_ID copied from the current activity, and the current activity finishes.
 */
package com.zallenor.asuswebstorage.view.common.register

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.zallenor.asuswebstorage.R

/**
 * Shows the Keycloak login page of an identity provider. When Keycloak redirects to the app's
 * open id address, the screen is opened again with that address (the login code) and the client
 * credentials, which exchanges the code.
 */
class OidcFragment : Fragment(R.layout.register_oidc) {
    companion object {
        private const val LOGIN_URL = "loginUrl"
        /**
         * Prefix that marks the end of the web login; it is matched with startsWith, so whatever
         * follows it is passed on in the intent data.
         */
        private const val REDIRECT_URL = "asuscloudwebstorage://openidlogin/"

        @JvmStatic
        fun newInstance(loginUrl: String) =
            OidcFragment().apply {
                arguments = Bundle().apply {
                    putString(LOGIN_URL, loginUrl)
                }
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity() as RegisterActivity
        val webView: WebView = view.findViewById(R.id.wv_register_oidc)!!
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Returning false lets the WebView load every other address itself.
                if (!url.startsWith(REDIRECT_URL)) return false
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url), activity, RegisterActivity::class.java)
                intent.putExtra("IDP_CLIENT", activity.idpClient)
                intent.putExtra("IDP_CLIENT_ID", activity.idpClientId)
                startActivity(intent)
                activity.finish()
                return true
            }
        }
        // A missing argument loads an empty address instead of passing null.
        webView.loadUrl(requireArguments().getString(LOGIN_URL) ?: "")
    }
}
