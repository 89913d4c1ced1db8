/*
 * Records a user's consent to the service agreement or the privacy policy on a background thread.
 * The constructor turns the term type into a term name. The longer constructor adds the auth type,
 * Keycloak value and access token for an open id login. doInBackground sends these with a fresh
 * ApiConfig and reads the integer "status" out of the JSON reply. onPostExecute calls the
 * onSuccessUpdate hook when that status is 0; otherwise it shows a login-failure dialog.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.UpdateConsentTermsResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.UpdateConsenttermsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateConsentTermsTask extends BaseAsyncTask {

    public static final String TAG = UpdateConsentTermsTask.class.getSimpleName();
    /**
     * Term type constants for the constructor; 0 becomes "serviceagreement" and 1 becomes
     * "privacypolicy".
     */
    public static final int TERM_SERVICE_AGREEMENT = 0;
    public static final int TERM_PRIVACY_AGREEMENT = 1;
    private String uid, pwd, term;
    private int authType;
    private String keycloak, accessToken;

    public UpdateConsentTermsTask(Context context, String uid, String pwd, int termType) {
        this.context = context;
        this.uid = uid;
        this.pwd = pwd;
        // Any term type other than 0 or 1 leaves term null, and null is what the helper receives.
        if (termType == 0) {
            this.term = "serviceagreement";
        } else if (termType == 1) {
            this.term = "privacypolicy";
        }
    }

    /**
     * For a user of an open id login: consent given with the Keycloak relay and access token.
     */
    public UpdateConsentTermsTask(Context context, String uid, String pwd, int termType, int authType, String keycloak, String accessToken) {
        // The four-argument constructor runs first, so the term is resolved the same way for both
        // login kinds.
        this(context, uid, pwd, termType);
        this.authType = authType;
        this.keycloak = keycloak;
        this.accessToken = accessToken;
    }

    @Override
    protected Void doInBackground(Void... params) {

        UpdateConsenttermsHelper helper = new UpdateConsenttermsHelper(this.uid, this.pwd, this
            .term, this.authType, this.keycloak, this.accessToken);
        // Status starts non-zero, so an APIException or JSONException leaves it non-zero and counts
        // as failure in onPostExecute.
        this.status = -1;
        try {
            // A new ApiConfig is built instead of the stored account config, with only isPrivate
            // set, from ConfigUtility.bypassSSL.
            this.apiConfig = new ApiConfig();
            this.apiConfig.isPrivate = ConfigUtility.bypassSSL(this.context);
            ApiResponse response = helper.process(this.apiConfig);
            JSONObject jsonMessage = new JSONObject(((UpdateConsentTermsResponse) response).getJsonString());
            // The task status is the server's own "status" field, so only a JSON reply with status
            // 0 counts as success.
            this.status = jsonMessage.getInt("status");

        } catch (APIException e) {
            e.printStackTrace();
            AccessLogUtility.showErrorMessage(false, TAG, e.getMessage(), e);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Every non-zero status, including the -1 left by an exception, shows the same dialog.
        if (this.status == 0) {
            onSuccessUpdate();
        } else {
            AlertDialogComponent.showMessage(this.context, null, this.context.getString(R.string.dialog_login_fail_empty_title), this.context.getString(R.string.app_continue), null);
        }
    }

    /**
     * Empty hook that subclasses override to continue once consent is recorded.
     */
    protected void onSuccessUpdate() {

    }
}
