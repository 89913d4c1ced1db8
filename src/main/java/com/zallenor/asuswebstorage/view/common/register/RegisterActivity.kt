/*
 * Runs account sign-up, either as an email and password form shown as a stack of fragments or as a
 * social sign-in through a Keycloak OpenID Connect authorization-code round trip. onCreate picks
 * the path from the launching intent: an "isOIDC" flag fetches relays and shows an in-app login
 * page; an ACTION_VIEW redirect is checked against the state saved by newOidcState, its code is
 * exchanged, and handleUserState routes the result to bind, confirm or login; any other launch
 * shows the form. The form steps use the public pickers, validators and fields kept here. Every
 * OIDC path ends in loginWithOidc, which may stop first for terms or privacy consent.
 */
package com.zallenor.asuswebstorage.view.common.register

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.View
import androidx.appcompat.app.AppCompatActivity

import com.zallenor.asuswebstorage.ASUSWebstorage
import com.zallenor.asuswebstorage.ServiceInstance
import com.zallenor.asuswebstorage.R
import com.zallenor.asuswebstorage.ansytask.UpdateConsentTermsTask as SsoAgreementTask
import com.zallenor.asuswebstorage.ansytask.NewRegisterTask as RegisterTask
import com.zallenor.asuswebstorage.ansytask.BindDownloadServiceTask as SessionTask
import com.zallenor.asuswebstorage.view.common.login.ApiResult
import com.zallenor.asuswebstorage.service.ConnectTask
import com.zallenor.asuswebstorage.service.LoginTask
import com.zallenor.asuswebstorage.service.OidcRegisterTask
import com.zallenor.asuswebstorage.service.OidcTokenTask
import com.zallenor.asuswebstorage.view.common.login.RelayFetcher
import com.zallenor.asuswebstorage.sqlite.helper.AwsAccountHelper as AccountStore
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper as ApiConfigFactory
import com.zallenor.asuswebstorage.view.IntroActivity
import com.zallenor.asuswebstorage.view.component.ConfirmDialogBuilder
import com.zallenor.asuswebstorage.view.component.DialogHelper
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility as PreferenceStore
import com.zallenor.asuswebstorage.view.util.GoPageUtil
import com.zallenor.asuswebstorage.utility.AccessLogUtility
import com.zallenor.asuswebstorage.model.KeycloakInfo
import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.obmevia.aws.api.ApiConfig
import net.obmevia.aws.api.entity.CountryInfo
import net.obmevia.aws.api.entity.GetCountryInfoListResponse
import net.obmevia.aws.api.entity.GetRelayResponse
import net.obmevia.aws.api.entity.GetUserStateResponse
import net.obmevia.aws.api.entity.OIDCBindRequest
import net.obmevia.aws.api.entity.OIDCLoginRequest
import net.obmevia.aws.api.entity.OIDCRegisterRequest
import net.obmevia.aws.api.entity.OIDCRegisterResponse
import net.obmevia.aws.api.entity.OpenIdConnectTokenRequest
import net.obmevia.aws.api.helper.GetCountryInfoListHelper

import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.UUID

class RegisterActivity : AppCompatActivity() {
    companion object {
        private val TAG = RegisterActivity::class.simpleName
    }

    /**
     * Created in onCreate before any branch runs, so every method that shows or dismisses it
     * depends on onCreate having run; it is shared by all the OIDC steps, and each endpoint
     * dismisses it.
     */
    lateinit var progressDialog: ProgressDialog
    /**
     * Two-letter code of the country whose display name matches the device locale, set by
     * getCountryList; stays empty when no country matches.
     */
    var countryCode: String = ""
    var uid: String = ""
    var pwd: String = ""
    /**
     * Written only by formatBirthday, as year/MM/dd with zero-padded month and day, for example
     * month 3 and day 7 give "/03/07" after the year.
     */
    var birthday: String = ""
        private set
    /**
     * Filled by getCountryList; listCountryCode holds display names in the same order, so a picker
     * index selects the same country in both lists.
     */
    var countryInfos: List<CountryInfo> = ArrayList()
    val listCountryCode = ArrayList<String>()
    /**
     * Always set in onCreate, to the IDP_HINT extra or to empty, before anything else reads it.
     */
    lateinit var strIdpHint: String
    /**
     * Sent as client_secret and client_id in the code exchange; taken from the intent extras, or
     * from the stored Keycloak host mapping when the extra is blank.
     */
    var idpClient: String = ""
    var idpClientId: String = ""
    /**
     * Hold a 1-based month for calculateAge, while the picker fields below hold the 0-based month
     * that DatePickerDialog takes; both sets stay 0 until formatBirthday runs.
     */
    private var selectedYear = 0
    private var selectedMonth = 0
    private var selectedDay = 0
    private var pickerYear = 0
    private var pickerMonth = 0
    private var pickerDay = 0
    private var isOidc: Boolean = false
    /**
     * Index into countryInfos that showNextFragment checks the age limit against; set by the
     * locale match in getCountryList or by showCountryPicker.
     */
    private var selectedCountryIndex = 0
    // Before the first login there is no stored config: sign-up then uses a new one, with the
    // Keycloak relays the open id login saved (the screen its redirect opens reads them there).
    val apiConfig: ApiConfig by lazy {
        // A stored config wins; the saved Keycloak info only seeds a new ApiConfig. Being lazy,
        // the same instance is reused afterwards, so the keycloakRelay that openKeycloakLogin or
        // fetchKeycloakRelay sets on it is what later requests read.
        ASUSWebstorage.getApiCfg("0") ?: ApiConfig().apply {
            PreferenceStore.getKeycloakInfo(this@RegisterActivity)?.let { setKeycloakRelay(it.relay) }
        }
    }
    override fun onBackPressed() {
        // showRegisterFragment puts the form on the back stack as the first entry, so a count of 1
        // means only the form is showing and back leaves for IntroActivity instead of popping it.
        if (supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStack() // return to previous fragment
        } else {
            super.onBackPressed() // exit activity
            startActivity(Intent(this, IntroActivity::class.java)) // navigate to IntroActivity
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        // Launches without this flag take either the redirect branch or the plain form below.
        isOidc = intent.getBooleanExtra("isOIDC", false)

        // 這個參數決定該用FB或GOOGLE註冊
        strIdpHint = intent.getStringExtra("IDP_HINT") ?: ""

        // 這一組參數由KEYCLOCK REALM取得
        idpClient = intent.getStringExtra("IDP_CLIENT") ?: ""
        idpClientId = intent.getStringExtra("IDP_CLIENT_ID") ?: ""

        progressDialog =
            DialogHelper.showProgressDialog(this, getString(R.string.app_name), "", false)
        // The runCatching block catches any exception, such as no stored Keycloak info, and leaves
        // both values as they were. Reading apiConfig here also forces its lazy setup.
        if (idpClient.isBlank()) {
            // fall back to the client credentials stored for the current keycloak relay
            runCatching {
                idpClient = PreferenceStore.getKeycloakInfo(this).hostMapping[apiConfig.keycloakRelay]?.clientSecret ?: ""
                idpClientId = PreferenceStore.getKeycloakInfo(this).hostMapping[apiConfig.keycloakRelay]?.clientId ?: ""
            }.onSuccess {
                println(it)
            }.onFailure { t ->
                println(t.message)
            }
        }

        val action = intent.action
        if (isOidc) {
            if (strIdpHint.isNotBlank()) {
                fetchKeycloakRelay(strIdpHint)
            }
            // Dismissed at once, because the relay fetch shows its own login fragment or error
            // dialog.
            progressDialog.dismiss()
        } else if (action != null) {
            if (action == Intent.ACTION_VIEW) {
                // The redirect URI carries the authorization code and the state that was sent in
                // the login URL.
                val uri = intent.data
                AccessLogUtility.showDebugMessage(true, "Register Url", uri.toString(), null)
                val statePrefs = getSharedPreferences("aws", Context.MODE_PRIVATE)
                val expectedState = statePrefs.getString("oidc_state", null)
                // The saved state is removed before the comparison, so each value is accepted at
                // most once; a repeated redirect finds null and goes back to the intro.
                statePrefs.edit().remove("oidc_state").apply()
                // A missing saved state, or one that differs from the redirect's, ends the flow
                // without exchanging the code.
                if (expectedState == null || uri?.getQueryParameter("state") != expectedState) {
                    progressDialog.dismiss()
                    startActivity(Intent(this, IntroActivity::class.java))
                    finish()
                    return
                }

                // The redirect_uri must equal the one used to build the authorization URL; the
                // callback gets the user state that handleUserState routes.
                OidcTokenTask().exchangeToken(this, apiConfig, OpenIdConnectTokenRequest().apply {
                    code = uri?.getQueryParameter("code")
                    redirect_uri = "asuscloudwebstorage://openidlogin/"
                    client_secret = idpClient
                    client_id = idpClientId
                }) { stateResponse ->
                    handleUserState(stateResponse.data)
                }
            }
        } else {
            // With neither the flag nor an action, this is a plain email sign-up.
            progressDialog.dismiss()
            showRegisterFragment()
        }
    }

    /**
     * existence 0 shows the bind step. Otherwise the provider's SSO state decides: non-zero logs
     * in with the stored session token, and 0 asks whether to bind. For example, existence 1, idP
     * "google" and googlessoState 0 open the confirm dialog.
     */
    private fun handleUserState(data: GetUserStateResponse.Data) {
        if (data.existence == 0) {
            progressDialog.dismiss()
            showBindFragment(data.userId, data.idP)
        } else {
            when (data.idP) {
                "google" -> if (data.googlessoState != 0) {
                    val req = OIDCLoginRequest().apply {
                        userId = data.userId
                        // Every OIDC login request built in this class uses authType 2 and the
                        // current keycloakRelay.
                        authType = 2
                        keycloak = apiConfig.keycloakRelay
                        accessToken = PreferenceStore.getSessionToken(this@RegisterActivity).accessToken
                    }
                    loginWithOidc(apiConfig, req)
                } else {
                    showNewOidcAccountDialog(data.userId, data.idP)
                }

                "facebook" -> if (data.facebookssoState != 0) {
                    val req = OIDCLoginRequest().apply {
                        userId = data.userId
                        authType = 2
                        keycloak = apiConfig.keycloakRelay
                        accessToken = PreferenceStore.getSessionToken(this@RegisterActivity).accessToken
                    }
                    loginWithOidc(apiConfig, req)
                } else {
                    showNewOidcAccountDialog(data.userId, data.idP)
                }
            }
        }
    }

    /**
     * The message takes the user id, then the friendly provider name twice; confirm binds and logs
     * in, cancel wipes saved preferences.
     */
    private fun showNewOidcAccountDialog(userid: String, idp: String) {
        progressDialog.dismiss()
        val friendlyIdp = when (idp) {
            "google" -> getString(R.string.open_id_google)
            "facebook" -> getString(R.string.open_id_facebook)
            else -> idp
        }
        DialogHelper.showConfirmDialog(
            this, getString(R.string.new_open_id_connect_account),
            String.format(
                getString(R.string.new_open_id_bind_confirm_message),
                userid,
                friendlyIdp,
                friendlyIdp
            ),
            getString(R.string.button_confirm), { _, _ -> onBindConfirmed(this, idp, userid) },
            getString(R.string.app_cancel), { _, _ -> onBindCancelled(this) }
        )
    }

    private fun onBindConfirmed(activity: RegisterActivity, idp: String, userId: String) {
        println("綁定")
        activity.progressDialog.show()

        // One session token read serves both the bind request and the login that follows it.
        val r = PreferenceStore.getSessionToken(activity);

        ConnectTask().bind(OIDCBindRequest().apply {
            this.userId = userId
            keycloak = activity.apiConfig.keycloakRelay
            accessToken = r.accessToken
        }, idp) {
            // Login runs only from the bind callback, so it starts after the bind call has
            // answered.
            activity.loginWithOidc(activity.apiConfig, OIDCLoginRequest().apply {
                this.userId = userId
                authType = 2
                keycloak = activity.apiConfig.keycloakRelay
                accessToken = r.accessToken
            })
        }
    }

    private fun onBindCancelled(context: RegisterActivity) {
        // Clears the whole "aws" preferences file, including the oidc_state and keycloak_info
        // values this class writes there, before going to the splash page.
        context.getSharedPreferences("aws", Context.MODE_PRIVATE).edit().clear().apply()
        GoPageUtil.goSplashPage(context)
    }

    /**
     * Keeps only Keycloak hosts that have both a client secret and a client id, saves them as JSON
     * under keycloak_info, sets the joined host list as the relay, and opens the first kept host's
     * login page in the browser.
     */
    private fun openKeycloakLogin(
        data: GetRelayResponse.Data,
        idpHint: String
    ) {
        val redirectUrl = "asuscloudwebstorage://openidlogin/"
        Log.d(TAG, "redirect:" + redirectUrl)

        var keycloakHost: GetRelayResponse.Host? = null
        for (hDataRelay in data.relays) {
            if ((hDataRelay.name == "keycloak")) {
                var keycloakUrls = ""
                val keycloackHostMapping = HashMap<String, GetRelayResponse.Host>()
                // keep only hosts that have both a client secret and a client id
                for (i in hDataRelay.hosts.indices) {
                    if ((hDataRelay.hosts[i].clientSecret != null && !(hDataRelay.hosts[i].clientSecret.isBlank())) && (hDataRelay.hosts[i].clientId != null && !(hDataRelay.hosts[i].clientId.isBlank())) && (hDataRelay.hosts[i].clientSecret != null)
                    ) {
                        // Hosts are joined with "@@": kept hosts a and c give "@@a@@c", which the
                        // substring below turns into "a@@c", while the mapping holds entries for a
                        // and c.
                        keycloakUrls += "@@" + hDataRelay.hosts[i].host
                        keycloackHostMapping[hDataRelay.hosts[i].host] = hDataRelay.hosts[i];
                        if (keycloakHost == null) keycloakHost = hDataRelay.hosts[i]
                    }
                }
                keycloakUrls = keycloakUrls.substring(2, keycloakUrls.length);
                val keycloakVal = KeycloakInfo(keycloakUrls, keycloackHostMapping);
                PreferenceStore(this, "aws").setStringValue(
                    "keycloak_info",
                    Gson().toJson(keycloakVal)
                );
                apiConfig.setKeycloakRelay(keycloakUrls)
            }
        }
        // Without any kept Keycloak host, the first host of the first relay is used.
        val loginHost = keycloakHost ?: data.relays[0]!!.hosts!![0]!!

        val fullUrl = Uri.Builder()
            .scheme("https")
            .encodedAuthority(loginHost.host)
            .appendEncodedPath("auth/realms")
            .appendPath("omnistor")
            .appendEncodedPath("protocol/openid-connect/auth")
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("scope", "openid")
            .appendQueryParameter("client_id", loginHost.clientId)
            .appendQueryParameter("kc_idp_hint", idpHint)
            .appendQueryParameter("prompt", "select_account")
            .appendQueryParameter("state", newOidcState())
            .appendQueryParameter("redirect_uri", redirectUrl)
            .build()

        // Open external browser
        val i = Intent(Intent.ACTION_VIEW)
        i.setData(fullUrl)
        // The redirect returns the code and state that the ACTION_VIEW branch of onCreate checks
        // and exchanges.
        startActivity(i)
    }

    /**
     * Unlike openKeycloakLogin, this takes the first host of the first relay without filtering,
     * uses client_id "broker", and shows the page in OidcFragment instead of a browser.
     */
    private fun fetchKeycloakRelay(idpHint: String) {
        RelayFetcher().fetchRelays { rsp: ApiResult ->
            if (rsp is ApiResult.Success) {
                val data = (rsp.data as GetRelayResponse).data
                val redirectUrl = "asuscloudwebstorage://openidlogin/"
                Log.d(TAG, "redirect:" + redirectUrl)
                // Only the secret is replaced here; idpClientId keeps what onCreate set.
                idpClient = data.relays[0].hosts[0].clientSecret
                // The relay becomes this single host, overwriting any earlier value.
                apiConfig.keycloakRelay = (data.relays[0]!!.hosts!![0]!!.host)

                val fullUrl = Uri.Builder()
                    .scheme("https")
                    .encodedAuthority((data.relays[0]!!.hosts!![0]!!.host))
                    .appendEncodedPath("auth/realms")
                    .appendPath("omnistor")
                    .appendEncodedPath("protocol/openid-connect/auth")
                    .appendQueryParameter("response_type", "code")
                    .appendQueryParameter("scope", "openid")
                    .appendQueryParameter("client_id", "broker")
                    .appendQueryParameter("kc_idp_hint", idpHint)
                    .appendQueryParameter("prompt", "select_account")
                    .appendQueryParameter("state", newOidcState())
                    .appendQueryParameter("redirect_uri", redirectUrl)
                    .build()
                showOidcFragment(fullUrl.toString())

            } else if (rsp is ApiResult.Failure) {
                // A failed relay fetch offers only a way back to IntroActivity.
                DialogHelper.showOkDialog(
                    this,
                    "",
                    getString(R.string.device_bind_verificate_error)
                ) { _, _ ->
                    startActivity(Intent(this, IntroActivity::class.java))
                    finish()
                }
            }
        }
    }

    private fun newOidcState(): String {
        // Each call overwrites the saved state, so only the most recently built login URL can
        // complete. commit writes to disk at once, before the URL is used.
        val state = "android-" + UUID.randomUUID().toString()
        getSharedPreferences("aws", Context.MODE_PRIVATE).edit().putString("oidc_state", state).commit()
        return state
    }

    fun startSocialLogin(key: String) {
        progressDialog.show()
        // Keys other than "FB" and "Google" leave the hint empty, and it is still sent as
        // kc_idp_hint.
        var idpHint = ""
        when (key) {
            "FB" -> {
                Log.d(TAG, "FB")
                idpHint = "facebook"
            }

            "Google" -> {
                Log.d(TAG, "Google")
                idpHint = "google"
            }
        }

        RelayFetcher().fetchRelays { rsp: ApiResult ->
            progressDialog.dismiss()
            if (rsp is ApiResult.Success) {
                val data = (rsp.data as GetRelayResponse).data
                openKeycloakLogin(data, idpHint)

            } else if (rsp is ApiResult.Failure) {
                // get relay response error
                DialogHelper.showOkDialog(
                    this,
                    "",
                    getString(R.string.device_bind_verificate_error)
                ) { _, _ ->
                    startActivity(Intent(this, IntroActivity::class.java))
                    finish()
                }
            }
        }
    }

    fun showCountryPicker(selected: (String) -> Unit) {
        // The list shows country display names; the callback gets the chosen name, and the index
        // is stored after it returns.
        DialogHelper.showListDialog(this, null, listCountryCode.toTypedArray()) { _, which ->
            selected(listCountryCode[which])
            selectedCountryIndex = which
        }
    }

    fun showBirthdayPicker(selected: (String) -> Unit) {
        // Opens at the last picked date, using the 0-based month kept for the picker; the callback
        // adds 1 to the month before formatBirthday.
        val dialog = DatePickerDialog(
            this,
            AlertDialog.THEME_HOLO_LIGHT, // this is required to force light theme
            { _, y, m, d -> selected(formatBirthday(y, m + 1, d)) },
            pickerYear, pickerMonth, pickerDay
        ).apply {
            datePicker.maxDate = Date().time // disable future dates
        }
        dialog.show()
    }

    fun isValidEmail(account: String): Boolean {
        // Blank input, or input the platform email pattern rejects, returns false.
        if (account.isBlank() ||
            !Patterns.EMAIL_ADDRESS.matcher(account).matches()
        ) {
            return false
        }
        return true
    }

    /**
     * A limit of 0 means no requirement and is checked first, so even a -1 age passes. A negative
     * age shows a generic error and an age below the limit shows the age message; for example,
     * limit 13 and age 12 return false.
     */
    fun isAgeAllowed(age: Int, countryInfo: CountryInfo): Boolean {
        val limit = countryInfo.countryAgeLimit.toInt()
        if (limit == 0) return true

        if (age < 0) {
            DialogHelper.showErrorDialogWithAction(
                this,
                null,
                getString(R.string.dialog_error),
                getString(R.string.btn_back),
                null
            )
            return false
        }

        if (age < limit) {
            DialogHelper.showErrorDialogWithAction(
                this,
                null,
                getString(R.string.age_requirement),
                getString(R.string.btn_back)
            ) { _, _ -> }
            return false
        }

        return true
    }

    fun calculateAge(year: Int, month: Int, day: Int): Int {
        // month is 1-based and converted to Calendar's 0-based month; the date keeps the current
        // time of day.
        val dob = Calendar.getInstance().apply { set(year, month - 1, day) }
        val now = Calendar.getInstance()
        // A birth date that is not before now returns -1, which isAgeAllowed treats as an error.
        if (dob.timeInMillis >= now.timeInMillis) return -1
        var age = now.get(Calendar.YEAR) - dob.get(Calendar.YEAR)
        // Subtracts a year when this year's birthday is still ahead: birth month 8 day 20, today
        // month 8 day 19, years 14 apart, gives 13.
        if (now.get(Calendar.MONTH) < dob.get(Calendar.MONTH) ||
            (now.get(Calendar.MONTH) == dob.get(Calendar.MONTH) &&
                    now.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))
        ) {
            age--
        }

        return age
    }

    fun formatBirthday(y: Int, m: Int, d: Int): String {
        // Stores the picker form with a 0-based month and the form used for the age check with a
        // 1-based month, then builds birthday.
        pickerYear = y; pickerMonth = m - 1; pickerDay = d
        selectedYear = y; selectedMonth = m; selectedDay = d
        birthday = "$selectedYear/${"%02d".format(selectedMonth)}/${"%02d".format(selectedDay)}"
        return birthday
    }

    fun getCountryList(onFinished: (String) -> Unit) {
        // Runs on the main thread; getCountryCode moves the request to IO, and the loading dialog
        // is dismissed on both success and failure.
        CoroutineScope(Dispatchers.Main).launch {
            val loadingDialog = DialogHelper.showProgressDialog(
                this@RegisterActivity,
                getString(R.string.app_name),
                "",
                false
            )
            val result = runCatching {
                // Any exception from the request or the cast lands in this result.
                countryInfos = getCountryCode()
            }
            result.onSuccess {
                val locale =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        resources.configuration.locales[0]
                    else
                        resources.configuration.locale
                countryInfos.forEachIndexed { i, element ->
                    val local = Locale("", element.countryCode2)
                    listCountryCode.add(local.displayCountry)
                    if (local.displayCountry == locale.displayCountry) {
                        selectedCountryIndex = i
                        countryCode = element.countryCode2
                        onFinished(local.displayCountry)
                    }
                }
            }
            result.onFailure {
                // On failure, the only button leads back to IntroActivity.
                DialogHelper.showErrorDialogWithAction(
                    this@RegisterActivity,
                    getString(R.string.dialog_error),
                    getString(R.string.dialog_na_server),
                    getString(R.string.btn_back)
                ) { _, _ ->
                    startActivity(Intent(this@RegisterActivity, IntroActivity::class.java))
                    finish()
                }
            }
            loadingDialog.dismiss()
        }
    }

    suspend fun getCountryCode(): List<CountryInfo> {
        return withContext(Dispatchers.IO) {
            val helper = GetCountryInfoListHelper()
            // The helper's result is cast to the list response, and its country list is returned
            // as it is.
            val rsp = helper.process(apiConfig) as GetCountryInfoListResponse
            rsp.countryInfoList
        }
    }

    private fun showBindFragment(userId: String, idP: String) {
        val bindFragment = BindFragment.newInstance(userId, idP)
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        // Added without a back stack entry, so back from the bind step does not pop it.
        ft.add(R.id.fcv_register, bindFragment)
        ft.commit()

    }

    fun showRegisterFragment() {
        val registerFragment = RegisterFragment.newInstance()
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        ft.addToBackStack(null) // 加入回退堆疊
        // The form is the first back-stack entry, which onBackPressed relies on.
        ft.replace(R.id.fcv_register, registerFragment)
        ft.commit()
    }

    fun showNextFragment() {
        // Reads the birthday fields set by formatBirthday and countryInfos at
        // selectedCountryIndex, so getCountryList must have filled the list first.
        val age = calculateAge(selectedYear, selectedMonth, selectedDay)
        if (!isAgeAllowed(age, countryInfos[selectedCountryIndex])) return
        val nextFragment = NextFragment.newInstance()
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        ft.addToBackStack(null) // 加入回退堆疊
        ft.replace(R.id.fcv_register, nextFragment)
        ft.commit()
    }

    fun showStepFragment() {
        val stepFragment = StepFragment.newInstance()
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        ft.addToBackStack(null) // 加入回退堆疊
        ft.replace(R.id.fcv_register, stepFragment)
        ft.commit()
    }

    private fun showOidcFragment(loginUrl: String) {
        val oidcFragment = OidcFragment.newInstance(loginUrl)
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        // Added over whatever the container holds, and not put on the back stack.
        ft.add(R.id.fcv_register, oidcFragment)
        ft.commit()
    }

    fun registerAccount(
        uid: String,
        pwd: String,
        country: String,
        birthday: String,
        agreeServiceAndPrivacy: Boolean,
        isPromotionNotified: Boolean
    ) {
        // All input goes to RegisterTask, which runs the request; this method does not handle its
        // result.
        val registerTask = RegisterTask(
            this@RegisterActivity,
            uid,
            pwd,
            country,
            birthday,
            agreeServiceAndPrivacy,
            isPromotionNotified
        )
        registerTask.execute()
    }

    private fun loginWithOidc(
        apiConfig: ApiConfig,
        oidcLoginRequest: OIDCLoginRequest
    ) {
        // The three callbacks handle terms needed, privacy needed and success. Each consent path
        // calls this method again after agreement, so one sign-in can log in up to three times.
        LoginTask().login(apiConfig, oidcLoginRequest,
            {
                showTermsDialog(oidcLoginRequest)
            },
            {
                showPrivacyDialog(oidcLoginRequest)
            },
            { apiConfig: ApiConfig ->
                PreferenceStore(this, "aws").setBooleanValue(
                    "isLoginByOIDC",
                    true
                )
                // The account is saved before getAccount reads it back below; the config is saved,
                // and the session fields then point at the new user.
                AccountStore.saveAccount(
                    this,
                    apiConfig.userid,
                    apiConfig.hashedPwd,
                    apiConfig.orgPwd
                )
                ApiConfigFactory.saveConfig(this, apiConfig)
                ServiceInstance.getInstance().nowUseAccount =
                    AccountStore.getAccount(ASUSWebstorage.applicationContext, apiConfig.userid)
                ServiceInstance.getInstance().nowUserid = apiConfig.userid
                ServiceInstance.getInstance().nowDeviceid = ""
                ServiceInstance.getInstance().nowApicfg = apiConfig
                ASUSWebstorage.getAccSetting(apiConfig.userid)
                progressDialog.dismiss()
                ASUSWebstorage.setPhotoAutoUploadReceiver()
                ASUSWebstorage.flushTasks()
                // Home is opened only after the session task starts and pending tasks are flushed.
                SessionTask(this, false).execute()
                ASUSWebstorage.goHome(this)
            }
        )
    }

    private fun showPrivacyDialog(oidcLoginRequest: OIDCLoginRequest) {
        progressDialog.dismiss()
        val mMaterialDialog = ConfirmDialogBuilder(this)
        mMaterialDialog.setTitle(R.string.agree_with_privacy_policy)
        mMaterialDialog.setMessage(R.string.agree_privacy_to_use)
        // The positive button only opens the policy page; agreeing is on the negative button, and
        // viewing dismisses the dialog without resuming login.
        mMaterialDialog.setPositive(R.string.view_terms, R.color.md_blue_700) { v -> onViewPrivacyClicked(mMaterialDialog, this, v) }
        mMaterialDialog.setNegative(R.string.agree_with_terms, R.color.md_red_A700) { v -> onAgreePrivacyClicked(mMaterialDialog, oidcLoginRequest, this, v) }
        mMaterialDialog.show()
    }

    private fun onViewPrivacyClicked(mMaterialDialog: ConfirmDialogBuilder, activity: RegisterActivity, view: View) {
        mMaterialDialog.dismiss()
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("https://service.example/privacy/")
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            DialogHelper.showErrorDialog(activity, activity.getString(R.string.dialog_error), activity.getString(R.string.cannot_open_file_format_message))
        }
    }

    private fun onAgreePrivacyClicked(mMaterialDialog: ConfirmDialogBuilder, oidcLoginRequest: OIDCLoginRequest, activity: RegisterActivity, view: View) {
        mMaterialDialog.dismiss()
        // Sends 1 here, against 0 in the terms path; on success the privacy flag is stored and
        // login is retried with the same request.
        object : SsoAgreementTask(activity,
            oidcLoginRequest.userId,
            oidcLoginRequest.hashpwd,
            1,
            oidcLoginRequest.authType,
            oidcLoginRequest.keycloak,
            oidcLoginRequest.accessToken
        ) {
            override fun onSuccessUpdate() {
                super.onSuccessUpdate()
                PreferenceStore(activity, "aws").setBooleanValue("is_privacy_agreement", true)
                activity.loginWithOidc(
                    apiConfig,
                    oidcLoginRequest
                )
            }
        }.execute()
    }

    private fun showTermsDialog(oidcLoginRequest: OIDCLoginRequest) {
        progressDialog.dismiss()
        val mMaterialDialog = ConfirmDialogBuilder(this)
        mMaterialDialog.setTitle(R.string.terms_of_service)
        mMaterialDialog.setMessage(R.string.agree_to_use)
        // As with privacy, "view" only opens the page, and only the agree button resumes login.
        mMaterialDialog.setPositive(R.string.view_terms, R.color.md_blue_700) { v -> onViewEulaClicked(mMaterialDialog, this, v) }
        mMaterialDialog.setNegative(R.string.agree_with_terms, R.color.md_red_A700) { v -> onAgreeTermsClicked(mMaterialDialog, oidcLoginRequest, this, v) }
        mMaterialDialog.show()
    }

    private fun onViewEulaClicked(mMaterialDialog: ConfirmDialogBuilder, activity: RegisterActivity, view: View) {
        mMaterialDialog.dismiss()
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("https://service.example/eula/")
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            DialogHelper.showErrorDialog(activity, activity.getString(R.string.dialog_error), activity.getString(R.string.cannot_open_file_format_message))
        }
    }

    private fun onAgreeTermsClicked(mMaterialDialog: ConfirmDialogBuilder, oidcLoginRequest: OIDCLoginRequest, activity: RegisterActivity, view: View) {
        mMaterialDialog.dismiss()
        // Sends 0 here; on success the service-agreement flag is stored and login is retried with
        // the same request.
        object : SsoAgreementTask(activity,
            oidcLoginRequest.userId,
            oidcLoginRequest.hashpwd,
            0,
            oidcLoginRequest.authType,
            oidcLoginRequest.keycloak,
            oidcLoginRequest.accessToken
        ) {
            override fun onSuccessUpdate() {
                super.onSuccessUpdate()
                PreferenceStore(activity, "aws").setBooleanValue("is_service_agreement", true)
                activity.loginWithOidc(apiConfig, oidcLoginRequest)
            }
        }.execute()
    }

    /**
     * After registering, logs in with the requested user id and the current session token, as the
     * other OIDC paths do.
     */
    fun registerOidcAccount(request: OIDCRegisterRequest, idp: String) {
        progressDialog.show()
        OidcRegisterTask().register(request, idp) { oidcRegisterResponse: OIDCRegisterResponse ->
            println("Register res :" + oidcRegisterResponse.binaryData)
            val oidcLoginRequest = OIDCLoginRequest().apply {
                userId = request.userId
                authType = 2
                keycloak = apiConfig.keycloakRelay
                accessToken = PreferenceStore.getSessionToken(this@RegisterActivity).accessToken
            }
            loginWithOidc(apiConfig, oidcLoginRequest)
        }
    }
}
