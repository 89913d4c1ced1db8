/*
 * Runs a single sign-on login inside a WebView. It takes a service address from the intent's "URL"
 * extra or from the text field, asks the server whether SAML sign-on is enabled, then loads the
 * SAML login page and finally reads a token from the assertion consumer page. Scripts injected in
 * onPageFinished call the SSOLoginGetToken bridge registered as "sso_login", which writes the
 * shared fields canUseSSO and token; the parsing methods then read those fields. A non-empty token
 * is passed to SSOSignOnHandler2. Failures and Back return to LoginActivity, and cookies and
 * WebView data are cleared on start, on leaving and on destroy.
 */
package com.zallenor.asuswebstorage.view.common;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.SSOSignOnHandler2;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.obmevia.aws.api.entity.ApiCookies;

public class SSOActivity extends AppCompatActivity {
    public static final String TAG = "SSOActivity";

    /**
     * Preference key under which each login attempt stores the service address with "/sg"
     * appended.
     */
    public static final String SG_SSO_URL = "sso_sg_url";
    /**
     * Sends the inner HTML of the page's first div to the bridge; the token is expected to be the
     * only content there.
     */
    private static final String JS_GET_TOKEN = "javascript:window.sso_login.getTokenByName(document.getElementsByTagName('div')[0].innerHTML);";
    /**
     * Sends the whole body text of the availability page to the bridge, which searches it for
     * "true" or "false".
     */
    private static final String JS_GET_SSO_ENABLE = "javascript:window.sso_login.getSSOEnable(document.getElementsByTagName('body')[0].innerHTML);";

    private ConstraintLayout loginArea;
    private WebView ssoLoginWebView;
    private EditText tvSsoServiceUrl;
    private CheckBox ssoServiceUrlMemory;
    private SharedPreferencesUtility sharedPreferencesUtility;
    /**
     * memoryServiceURL mirrors the remember checkbox; canUseSSO is written only by the JavaScript
     * bridge.
     */
    private boolean memoryServiceURL = false, canUseSSO = false;
    /**
     * serviceUrl becomes null after initUI when the intent carries no "URL" extra.
     */
    private String serviceUrl = "", token = "";

    private ProgressDialog _mdialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sso_login);

        // Cookies are removed before any page loads so an earlier session is not reused. initUI
        // must run before initWebView, because initWebView uses ssoLoginWebView, which initUI
        // assigns.
        clearWebViewCache();
        initUI();
        initWebView();

        // With an address from the intent, login starts at once; passing a null view makes
        // SSOdoLoginFunction keep that address instead of reading the text field.
        if (serviceUrl != null && !serviceUrl.isEmpty())
            SSOdoLoginFunction(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog keeps its window from outliving the activity.
        if (_mdialog != null)
            _mdialog.dismiss();
        clearWebViewCache();
        resetWebViewData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onClickBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initWebView() {
        webViewSetting();
        webChromeClientSet();
        webViewClientSet();
    }

    @SuppressLint({"SetJavaScriptEnabled", "SetJavaScriptEnabled", "SetJavaScriptEnabled", "SetJavaScriptEnabled", "SetJavaScriptEnabled"})
    private void webViewSetting() {
        WebSettings settings = ssoLoginWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setUseWideViewPort(true);
        settings.setAllowContentAccess(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // HTTPS pages are not allowed to load HTTP subresources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    private void webChromeClientSet() {
        ssoLoginWebView.setWebChromeClient(new WebChromeClient());
    }

    private void webViewClientSet() {
        ssoLoginWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
                // The load continues only when ConfigUtility.bypassSSL returns true. Otherwise the
                // page is hidden and cancelled, and the user is sent back to LoginActivity after
                // the message.
                if (ConfigUtility.bypassSSL(SSOActivity.this)) {
                    handler.proceed();
                } else {
                    view.setVisibility(View.GONE);
                    handler.cancel();
                    if (_mdialog != null && _mdialog.isShowing())
                        _mdialog.dismiss();
                    AlertDialogComponent.showMessage(SSOActivity.this, null, getString(R.string.SSO_Service_reponed_yet),
                            (dialogInterface, i) -> {
                                resetWebViewData();
                                goBackPage();
                            });
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                try {
                    // A dialog is shown only when none is visible, so redirects during one login
                    // do not stack dialogs. BadTokenException occurs when the activity window is
                    // already gone.
                    if (_mdialog == null) {
                        _mdialog = ProgressDialog.show(SSOActivity.this, getString(R.string.app_name), getString(R.string.dialog_loading), true, true, null);
                    } else if (!_mdialog.isShowing()) {
                        _mdialog = ProgressDialog.show(SSOActivity.this, getString(R.string.app_name), getString(R.string.dialog_loading), true, true, null);
                    }
                } catch (WindowManager.BadTokenException e) {
                    AccessLogUtility.showErrorMessage(false, TAG, "Progress Dialog show after SAML Login Success", e);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Pages are recognised by URL substring. "/saml/acs" is the token page and is
                // hidden so its raw contents are never shown. "/saml/enabled" is the availability
                // check. Any other URL containing "login", such as the SAML login page, is made
                // visible.
                if (url.contains("/saml/acs")) {
                    ssoLoginWebView.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // From KitKat on, parsing waits for the script's completion callback; the
                        // callback's value is ignored because the bridge has already stored the
                        // token.
                        ssoLoginWebView.evaluateJavascript(JS_GET_TOKEN, value -> tokenParsingFunction());
                    } else {
                        ssoLoginWebView.loadUrl(JS_GET_TOKEN);
                        tokenParsingFunction();
                    }
                } else if (url.contains("/saml/enabled")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        ssoLoginWebView.evaluateJavascript(JS_GET_SSO_ENABLE, value -> ssoEnabledParsingFunction());
                    } else {
                        ssoLoginWebView.loadUrl(JS_GET_SSO_ENABLE);
                        ssoEnabledParsingFunction();
                    }
                } else if (url.contains("login")) {
                    ssoLoginWebView.setVisibility(View.VISIBLE);
                }

                // The dialog is dismissed after every finished page, whatever its URL.
                super.onPageFinished(view, url);
                if (_mdialog != null)
                    _mdialog.dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is kept inside this WebView rather than handed to a browser.
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void initUI() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_backarrow);
        toolbar.setNavigationOnClickListener(v -> onClickBack());
        getSupportActionBar().setTitle(R.string.SSO_Title);

        serviceUrl = getIntent().getStringExtra("URL");
        sharedPreferencesUtility = new SharedPreferencesUtility(this, "login_input");
        loginArea = findViewById(R.id.sso_login_input_area);
        ssoLoginWebView = findViewById(R.id.sso_login_webview);
        tvSsoServiceUrl = findViewById(R.id.sso_service_url_edit);
        tvSsoServiceUrl.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ssoServiceUrlMemory = findViewById(R.id.sso_service_url_memory);
        // The listener is attached before setChecked(true) below, so restoring a remembered
        // address also sets memoryServiceURL to true.
        ssoServiceUrlMemory.setOnCheckedChangeListener(checklistener);
        String memorySSOURL = SharedPreferencesUtility.getMemorySSOURL(this);
        if (memorySSOURL != null) {
            tvSsoServiceUrl.setText(memorySSOURL);
            ssoServiceUrlMemory.setChecked(true);
        }
    }

    /**
     * Runs after the availability script; when SSO is enabled it loads the login page (URLtype 1),
     * otherwise it shows a message and goes back.
     */
    private void ssoEnabledParsingFunction() {
        if (canUseSSO)
            ssoLoginWebView.loadUrl(conbimeOpenIDURL(serviceUrl, 1));
        else
            AlertDialogComponent.showMessage(SSOActivity.this, null, getString(R.string.SSO_unavailable),
                    (dialogInterface, i) -> {
                        resetWebViewData();
                        goBackPage();
                    });
    }

    private void tokenParsingFunction() {
        // A null or empty token leaves the hidden WebView as it is and starts nothing.
        if (token != null && token.length() > 0) {
            // The WebView is cleared before the handler takes over.
            resetWebViewData();
            SSOSignOnHandler2 sg = new SSOSignOnHandler2(this);
            sg.act(Uri.parse(token));
        }
    }

    /**
     * The view is null only when onCreate calls this method. A button press (non-null view) always
     * uses the text field, while a null view keeps the intent's address unless it is empty.
     */
    public void SSOdoLoginFunction(View view) {
        hideKeyBoard();
        loginArea.setVisibility(View.GONE);
        ssoLoginWebView.setVisibility(View.VISIBLE);
        if (view != null || serviceUrl == null || serviceUrl.isEmpty())
            serviceUrl = tvSsoServiceUrl.getText().toString().trim();
        // For example, an address "abc" is stored as "abc/sg" on every attempt, whether or not it
        // is remembered.
        sharedPreferencesUtility.setStringValue(SG_SSO_URL, serviceUrl + "/sg");
        if (memoryServiceURL)
            sharedPreferencesUtility.setStringValue("uservice_url_sso", serviceUrl);
        // The bridge is registered before the first load so the availability page's script can
        // reach it.
        ssoLoginWebView.addJavascriptInterface(new SSOLoginGetToken(), "sso_login");
        ssoLoginWebView.loadUrl(conbimeOpenIDURL(serviceUrl, 0));
    }

    // URLtype 0: SSO availability check page, 1: SAML login page
    private String conbimeOpenIDURL(String serviceUrl, int URLtype) {
        StringBuilder targetURL = new StringBuilder();
        if (!serviceUrl.contains("http"))
            targetURL.append("https://");
        targetURL.append(serviceUrl);
        // An address that already contains "/sg/saml/" is returned as typed, whatever URLtype is.
        if (!targetURL.toString().contains("/sg/saml/")) {
            if (URLtype == 0)
                targetURL.append("/sg/saml/enabled");
            else if (URLtype == 1) {
                String openid = targetURL + "/sg/saml/login?sid=" + ApiCookies.sid;
                try {
                    targetURL.append("/sg/saml/login?RelayState=").append(URLEncoder.encode(openid, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return targetURL.toString();
    }

    public void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to hide the keyboard from.
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * This activity is finished so that Back from LoginActivity does not return here.
     */
    private void goBackPage() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void onClickBack() {
        // Ignores Back once the activity is already closing, so a second press does nothing.
        if (isFinishing())
            return;

        // When no SAML button link is configured and the WebView is showing, Back returns to the
        // address form; in every other case the activity is left.
        if (ConfigUtility.getSAMLButtonLink(this) == null && ssoLoginWebView != null && ssoLoginWebView.getVisibility() == View.VISIBLE) {
            loginArea.setVisibility(View.VISIBLE);
            ssoLoginWebView.setVisibility(View.GONE);
        } else {
            resetWebViewData();
            goBackPage();
        }
    }

    private void resetWebViewData() {
        // Loads an empty page so old content is not shown; clearCache(true) also removes
        // disk-cached files.
        ssoLoginWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        ssoLoginWebView.clearCache(true);
        ssoLoginWebView.clearHistory();
        ssoLoginWebView.clearFormData();
    }

    private void clearWebViewCache() {
        // Level 21 is Lollipop; the newer call removes cookies asynchronously, and flush writes
        // the change to storage.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieManager.getInstance().removeAllCookie();
            CookieManager.getInstance().removeSessionCookie();
        }
    }

    private final CompoundButton.OnCheckedChangeListener checklistener = (buttonView, isChecked) -> memoryServiceURL = isChecked;

    // Bridge called from page JavaScript to hand back the token and the SSO availability flag
    private final class SSOLoginGetToken {
        @JavascriptInterface
        public void getTokenByName(String str) {
            // The div's HTML is stored as is and later handed to Uri.parse.
            token = str;
        }

        @JavascriptInterface
        public void getSSOEnable(String str) {
            // "true" is checked first, so text containing both words enables SSO; text containing
            // neither leaves the previous value, which starts as false.
            if (str.contains("true")) {
                canUseSSO = true;
            } else if (str.contains("false")) {
                canUseSSO = false;
            }
        }
    }
}
