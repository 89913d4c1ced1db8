/*
 * Runs a single sign-on login inside an embedded WebView. The service address comes from the "URL"
 * intent extra or the text field, is normalized and saved to preferences, and is first used to
 * load an availability page. When that page finishes, injected JavaScript reports its body through
 * the "sso_login" bridge, which sets ssoEnabled. loadSsoPage then loads the SAML login page with a
 * relay state carrying session and device details. When an "/saml/acs" page on the service host
 * finishes, the first div's text is captured as samlToken and opened as a URI by another app;
 * cookies are wiped at creation and destruction.
 */
package com.zallenor.asuswebstorage.view.common.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.webkit.ValueCallback;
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
import com.zallenor.asuswebstorage.view.component.DialogHelper;
import com.zallenor.asuswebstorage.sqlite.helper.AwsAccountHelper;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.utility.DeviceIdGenerator;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;

import com.zallenor.utils.codec.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.obmevia.aws.api.entity.ApiCookies;

public class SSOActivity extends AppCompatActivity
{
    public static final String TAG = SSOActivity.class.getSimpleName();
    /**
     * Holds the address input controls; it and webView are toggled so that only one of them is
     * visible at a time.
     */
    private ConstraintLayout loginInputArea;
    private WebView webView;
    private EditText serviceUrlEdit;
    private CheckBox memoryCheckBox;
    /**
     * Mirrors the remember checkbox and is read only when a login starts, to decide whether the
     * address is also stored under "uservice_url_sso".
     */
    private boolean rememberUrl = false;
    /**
     * Set by the bridge from the availability page, and false unless that page's body has
     * contained "true".
     */
    private boolean ssoEnabled = false;
    /**
     * Holds the normalized address once a login starts; it can be null after initViews when the
     * intent has no "URL" extra.
     */
    private String serviceUrl = "";
    /**
     * Filled by the bridge with the token page's first div content, and emptied when an
     * "/saml/acs" page comes from another host.
     */
    private String samlToken = "";
    /**
     * Kept across page loads so that a new loading dialog is created only when none is showing.
     */
    private ProgressDialog progressDialog;
    private SharedPreferencesUtility prefs;
    private final CompoundButton.OnCheckedChangeListener memoryCheckListener =
            (compoundButton, isChecked) -> onMemoryChecked(compoundButton, isChecked);

    /**
     * Shared by the toolbar arrow and the hardware Back key.
     */
    private void handleBack()
    {
        // Ignores further back presses once finish has been called.
        if (isFinishing())
            return;

        // Without stored account info, going back from the web page returns to the URL input
        if (AwsAccountHelper.getWebstorageAccount(this) == null)
        {
            // Only a back press made while the page is visible returns to the input area; a press
            // with the page hidden falls through to LoginActivity.
            if (webView != null && webView.getVisibility() == View.VISIBLE)
            {
                loginInputArea.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                return;
            }
        }

        clearWebView();
        goToLogin();
    }

    /**
     * Loads an empty page before clearing cache, history and form data, so the displayed content
     * is dropped as well as the stored data.
     */
    private void clearWebView()
    {
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
    }

    // type 0: SSO availability check, type 1: SAML login with relay state
    private String buildLoginUrl(String serviceUrl, int type)
    {
        StringBuilder url = new StringBuilder();

        if (!serviceUrl.contains("http"))
            url.append("https://").append(serviceUrl);
        else
            url.append(serviceUrl);

        // An address that already contains "/sg/saml/" gets only the scheme, whatever the type;
        // types other than 0 and 1 also return just the base.
        if (!url.toString().contains("/sg/saml/"))
        {
            if (type == 0)
            {
                url.append("/sg/saml/enabled");
            }
            else if (type == 1)
            {
                String device = Build.DEVICE;
                String model = Build.MODEL;
                try
                {
                    // The device name is Base64-encoded and then URL-encoded, while the model is
                    // only URL-encoded; if a step throws, the values reached so far are used as
                    // they stand.
                    device = Base64.encodeToBase64String(device, "UTF-8");
                    device = URLEncoder.encode(device, "UTF-8");
                    model = URLEncoder.encode(model, "UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }

                // The sid is sent twice, as "sid" and as "x-asc-sid"; the OS version and maker are
                // appended without URL-encoding.
                String preAuthURL = "sid=" + ApiCookies.sid;
                preAuthURL += "&" + "x-asc-sid" + "=" + ApiCookies.sid;
                preAuthURL += "&" + "x-asc-device-name" + "=" + device;
                preAuthURL += "&" + "x-asc-os-version" + "=" + Build.VERSION.RELEASE;
                preAuthURL += "&" + "x-asc-device-maker" + "=" + Build.MANUFACTURER;
                preAuthURL += "&" + "x-asc-device-model" + "=" + model;
                preAuthURL += "&" + "x-asc-sid-version" + "=" + (ApiCookies.v_ClientVersion);
                // The relay target is the service's own "/sg/saml/login" with these parameters
                // plus deviceId, e.g. base/sg/saml/login?sid=...&deviceId=...; the whole string is
                // then URL-encoded as the outer RelayState value.
                String relayStrStr = url + "/sg/saml/"
                        + "login" + "?" + preAuthURL;

                // A device id is generated and kept in ApiCookies on first use, so later calls
                // reuse it.
                if (ApiCookies.deviceId.equals(""))
                    ApiCookies.deviceId = new DeviceIdGenerator(this).generate();
                relayStrStr += "&deviceId=" + ApiCookies.deviceId;

                try
                {
                    // This append runs before the encoding, so if encoding throws the URL ends at
                    // "RelayState=" with no value.
                    url.append("/sg/saml/login?RelayState=");
                    url.append(URLEncoder.encode(relayStrStr, "UTF-8"));
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return url.toString();
    }


    /**
     * Runs after the availability page has been read. With SSO enabled it loads the type 1 login
     * URL; otherwise it shows a message whose button leads back to LoginActivity.
     */
    private void loadSsoPage()
    {
        String url = "";

        if (ssoEnabled)
        {
            url = buildLoginUrl(serviceUrl, 1);
            webView.loadUrl(url);
            return;
        }

        DialogHelper.showMessage(this,
                null,
                getString(R.string.SSO_unavailable),
                (dialog, which) -> onRetryDialog(dialog, which));
    }

    /**
     * Clears the WebView, then hands the captured token to the system as a VIEW intent URI; a null
     * or empty token does nothing.
     */
    private void openSamlToken()
    {
        if (samlToken != null && samlToken.length() > 0)
        {
            clearWebView();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(samlToken)));
        }
    }

    private boolean isServicePage(String url)
    {
        if (serviceUrl == null || serviceUrl.isEmpty())
            return false;

        String serviceHost = serviceUrl.contains("http")
                ? Uri.parse(serviceUrl).getHost()
                : Uri.parse("https://" + serviceUrl).getHost();
        String pageHost = Uri.parse(url).getHost();
        return serviceHost != null && serviceHost.equalsIgnoreCase(pageHost);
    }

    /**
     * Finishes this activity after starting LoginActivity, so this screen does not stay on the
     * back stack.
     */
    private void goToLogin()
    {
        Intent intent = new Intent(SSOActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Must run before setupWebView and SSOdoLoginFunction, because it assigns webView, prefs and
     * the input views that they use.
     */
    private void initViews()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_backarrow);
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
        getSupportActionBar().setTitle(R.string.SSO_Title);

        Intent intent = getIntent();
        // A non-empty extra here makes onCreate start the login at once, without waiting for the
        // input area.
        this.serviceUrl = intent.getStringExtra("URL");

        prefs = new SharedPreferencesUtility(this, "login_input");
        // Sets "db_is_remove" in the "aws" preferences each time this screen is built.
        new SharedPreferencesUtility(this, "aws").setBooleanValue("db_is_remove", true);

        loginInputArea = findViewById(R.id.sso_login_input_area);
        webView = findViewById(R.id.sso_login_webview);

        serviceUrlEdit = findViewById(R.id.sso_service_url_edit);
        serviceUrlEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        memoryCheckBox = findViewById(R.id.sso_service_url_memory);
        memoryCheckBox.setOnCheckedChangeListener(memoryCheckListener);

        // A stored SSO address fills the field and ticks the checkbox. The listener is registered
        // before the tick, so rememberUrl also becomes true.
        String serviceUrl = SharedPreferencesUtility.getSSOUrl(this);
        if (serviceUrl != null)
        {
            serviceUrlEdit.setText(serviceUrl);
            memoryCheckBox.setChecked(true);
        }
    }

    /**
     * The settings are applied before the clients are attached, and all of this happens before any
     * page is loaded.
     */
    private void setupWebView()
    {
        configureWebSettings();
        initWebChromeClient();
        initWebViewClient();
    }

    private void initWebChromeClient()
    {
        webView.setWebChromeClient(new WebChromeClient()
        {
        });
    }

    private void initWebViewClient()
    {
        webView.setWebViewClient(new WebViewClient()
        {
            // Loads every followed link in this same WebView instead of passing it to another app,
            // so onPageFinished sees each SAML step.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url)
            {
                webview.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                try
                {
                    // A dialog is created only when none exists or the previous one is no longer
                    // showing; a BadTokenException from a closing window is logged instead of
                    // crashing.
                    if (progressDialog == null)
                    {
                        progressDialog = ProgressDialog.show(SSOActivity.this,
                                getString(R.string.app_name),
                                getString(R.string.dialog_loading), true, true, null
                        );
                    }
                    else
                    {
                        if (!progressDialog.isShowing())
                        {
                            progressDialog = ProgressDialog.show(SSOActivity.this,
                                    getString(R.string.app_name),
                                    getString(R.string.dialog_loading), true, true, null
                            );
                        }
                    }
                }
                catch (WindowManager.BadTokenException e)
                {
                    AccessLogUtility.showErrorMessage(false, TAG, "Progress Dialog show after SAML Login Success", e);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Routes by URL substring, checking the two SAML paths first, so only pages that
                // match neither reach the general "login" case.
                if (url.contains("/saml/acs"))
                {
                    // The token page: hand the token to the JS bridge, then open it
                    if (!isServicePage(url))
                    {
                        // An "/saml/acs" page on another host leaves samlToken empty, the WebView
                        // visible and nothing opened.
                        samlToken = "";
                    }
                    else
                    {
                    webView.setVisibility(View.GONE);
                    // Before API 19 the script runs through a javascript: URL that returns no
                    // result, and openSamlToken is called right after it. From API 19 on,
                    // openSamlToken runs in the evaluateJavascript callback, after the script has
                    // run.
                    if (Build.VERSION.SDK_INT < 19)
                    {
                        webView.loadUrl("javascript:" +
                                "window.sso_login.getTokenByName(" +
                                "document.getElementsByTagName('div')[0].innerHTML" +
                                ");");
                        openSamlToken();
                    }
                    else
                    {
                        webView.evaluateJavascript(
                                "javascript:" +
                                        "window.sso_login.getTokenByName(" +
                                        "document.getElementsByTagName('div')[0].innerHTML" +
                                        ");",
                                (ValueCallback<String>) token -> onTokenPageReady(token));
                    }
                    }

                }
                else if (url.contains("/saml/enabled"))
                {
                    // The availability page: read whether SSO is enabled, then continue
                    if (Build.VERSION.SDK_INT < 19)
                    {
                        webView.loadUrl("javascript:" +
                                "window.sso_login.getSSOEnable(" +
                                "document.getElementsByTagName('body')[0].innerHTML" +
                                ");");
                        loadSsoPage();
                    }
                    else
                    {
                        webView.evaluateJavascript("javascript:" +
                                "window.sso_login.getSSOEnable(" +
                                "document.getElementsByTagName('body')[0].innerHTML" +
                                ");", (ValueCallback<String>) page -> onSsoPageReady(page));
                    }
                }
                else if (url.contains("login"))
                {
                    // Other login pages are shown, which also makes the WebView visible again
                    // after a hidden step.
                    webView.setVisibility(View.VISIBLE);
                }
                super.onPageFinished(view, url);

                // Every finished page closes the loading dialog, whichever branch was taken.
                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                }
            }

            // The script's return value is ignored; the token comes from the field that the bridge
            // set.
            private void onTokenPageReady(String page)
            {
                openSamlToken();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                if (ConfigUtility.bypassSSL(SSOActivity.this))
                {
                    handler.proceed();
                }
                else
                {
                    // On cancel, the page is hidden and the loading dialog closed before the
                    // message, whose button returns to LoginActivity.
                    view.setVisibility(View.GONE);
                    handler.cancel();

                    if (progressDialog != null && progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                    }

                    DialogHelper.showMessage(SSOActivity.this,
                            null,
                            getString(R.string.SSO_Service_reponed_yet),
                            (dialog, which) -> onSslRetry(dialog, which));
                }
            }

            // The script's return value is ignored; loadSsoPage reads ssoEnabled, which the bridge
            // set.
            private void onSsoPageReady(String page)
            {
                loadSsoPage();
            }

            private void onSslRetry(DialogInterface dialog, int which)
            {
                clearWebView();
                goToLogin();
            }
        });
    }

    private void configureWebSettings()
    {
        WebSettings ws = webView.getSettings();
        // JavaScript must be enabled for the bridge calls injected in onPageFinished.
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);


        ws.setPluginState(WebSettings.PluginState.ON);

        ws.setUseWideViewPort(true);

        ws.setAllowContentAccess(true);

        ws.setLoadWithOverviewMode(true);

        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setAllowFileAccess(true);
        ws.setLoadsImagesAutomatically(true);

        ws.setDefaultTextEncodingName("utf-8");
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);
        ws.setAppCacheEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // From Lollipop on, HTTPS pages may not load HTTP resources.
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    /**
     * Uses the API 21 removal plus flush when it is available, and the older removal calls
     * otherwise.
     */
    private void clearCookies()
    {
        if (Build.VERSION.SDK_INT >= 21)
        {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        }
        else
        {
            CookieManager.getInstance().removeAllCookie();
            CookieManager.getInstance().removeSessionCookie();
        }
    }

    private void onNavigationClick(View v)
    {
        handleBack();
    }

    private void onMemoryChecked(CompoundButton compoundButton, boolean isChecked)
    {
        this.rememberUrl = isChecked;
    }

    /**
     * Button handler for the SSO-unavailable message.
     */
    private void onRetryDialog(DialogInterface dialog, int which)
    {
        clearWebView();
        goToLogin();
    }

    /**
     * Entered from the layout button, with a non-null view, and from onCreate, with a null view.
     * With a view, the field's text always replaces serviceUrl; with null, the intent address is
     * kept unless it is empty.
     */
    public void SSOdoLoginFunction(View view)
    {
        hideKeyBoard();
        loginInputArea.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);

        if (view != null || serviceUrl == null || serviceUrl.isEmpty())
        {
            serviceUrl = serviceUrlEdit.getText().toString().trim();
        }

        String trimmedUrl = serviceUrl.trim();
        // Drops a single trailing slash, e.g. "host/" becomes "host", so that appended paths do
        // not produce "host//sg/saml/enabled".
        if (trimmedUrl.endsWith("/"))
        {
            serviceUrl = trimmedUrl.substring(0, trimmedUrl.length() - 1);
        }

        // The address is always stored under "sso_sg_url", and under "uservice_url_sso" only when
        // remember is ticked.
        prefs.setStringValue("sso_sg_url", serviceUrl);

        if (rememberUrl)
        {
            prefs.setStringValue("uservice_url_sso", serviceUrl);
        }


        // Registers the bridge under the name that the injected scripts call, before the first
        // load; each login registers a new instance under the same name.
        webView.addJavascriptInterface(new SsoJsBridge(), "sso_login");
        // Always starts with the availability check (type 0); the login page is loaded only after
        // that page has been read.
        webView.loadUrl(this.buildLoginUrl(serviceUrl, 0));
    }

    public void hideKeyBoard()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null)
        {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Cookies are cleared before the views are set up and before any page loads, so no earlier
     * session carries over.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sso_login);

        clearCookies();
        initViews();
        setupWebView();

        if(serviceUrl != null && !serviceUrl.isEmpty())
        {
            SSOdoLoginFunction(null);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Closes a dialog still showing, then wipes cookies and the page, so nothing from this
        // session remains.
        if (progressDialog != null)
            progressDialog.dismiss();

        clearCookies();
        clearWebView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Routes Back to handleBack instead of the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            handleBack();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Its methods run when the injected scripts call window.sso_login, and they only set fields
     * that the later steps in onPageFinished read.
     */
    private final class SsoJsBridge
    {
        @JavascriptInterface
        public void getSSOEnable(String url)
        {
            // A body with neither "true" nor "false" leaves ssoEnabled unchanged; a body
            // containing both counts as enabled.
            if (url.contains("true"))
                ssoEnabled = true;
            else if (url.contains("false"))
                ssoEnabled = false;
        }

        @JavascriptInterface
        public void getTokenByName(String url)
        {
            // Stores the raw inner HTML of the page's first div as the token, without any checks.
            samlToken = url;
        }
    }


}
