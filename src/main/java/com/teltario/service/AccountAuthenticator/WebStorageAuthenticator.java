/*
 * Acts as the platform account authenticator for one account type, answering AccountManager
 * requests either with result bundles or with an intent under the "intent" key for the system to
 * launch. Adding an account, confirming credentials and updating credentials all go through
 * getAddAccountIntent. That method resolves the configured login action to activities signed with
 * this app's certificate and pins the intent to one of them. getAuthToken first returns a cached
 * token; for one token type it then authenticates with the decrypted stored password and caches
 * the result, and otherwise it falls back to the login intent. The constructor publishes the
 * application context into a static field that ASUSLoginFunction reads.
 */
package com.teltario.service.AccountAuthenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.teltario.service.WebStorageAuthenticator.AWSAuthenticator;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.ConfigUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class WebStorageAuthenticator extends AbstractAccountAuthenticator {
    public static final String TAG = "com.teltario.service.AccountAuthenticator.WebStorageAuthenticator";
    private Context mContext;
    private AESEncryptor mEncryptor;

    /**
     * Pairs a resolved activity with a weight. Equality, hashing and ordering look only at the
     * weight's bit pattern, so entries for different activities with equal weights compare as
     * equal.
     */
    public static final class ActivityResolveInfo implements Comparable<ActivityResolveInfo> {
        float weight;
        final ResolveInfo resolveInfo;

        ActivityResolveInfo(ResolveInfo ri) {
            resolveInfo = ri;
        }

        public int hashCode() {
            return Float.floatToIntBits(weight) + 31;
        }

        public boolean equals(Object obj) {
            boolean flag = true;
            if (this != obj) {
                if (obj == null) {
                    flag = false;
                } else if (getClass() != obj.getClass()) {
                    flag = false;
                } else {
                    ActivityResolveInfo activityresolveinfo = (ActivityResolveInfo) obj;
                    if (Float.floatToIntBits(weight) != Float.floatToIntBits(activityresolveinfo.weight)) {
                        return false;
                    }
                }
            }
            return flag;
        }

        public int compareTo(ActivityResolveInfo activityresolveinfo) {
            // Sorts by descending weight. For a=1.0f (bits 0x3F800000) and b=2.0f (bits
            // 0x40000000), a.compareTo(b) is 0x800000, which is positive, so b sorts first. Bit
            // patterns follow numeric order only for non-negative weights.
            return Float.floatToIntBits(activityresolveinfo.weight) - Float.floatToIntBits(weight);
        }

        public String toString() {
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append("[resolveInfo:").append(resolveInfo.toString());
            // new BigDecimal prints the exact binary value of the float, so 0.1f shows its full
            // expansion rather than 0.1.
            stringbuilder.append("; weight:").append(new BigDecimal(weight)).append("]");
            return stringbuilder.toString();
        }
    }

    WebStorageAuthenticator(Context context) {
        super(context);
        mContext = context;
        // One encryptor per authenticator; getAuthToken uses it to decrypt the stored account
        // password.
        mEncryptor = new AESEncryptor(mContext);
        // This static field is shared process-wide: ASUSLoginFunction reads it for its preference
        // access, and each new authenticator overwrites it.
        ASUSWebstorage.applicationContext = mContext.getApplicationContext();
    }

    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String requiredFeatures[], Bundle options) {
        String account_type = accountType;
        Bundle bundle1 = new Bundle();
        Intent intent = null;
        boolean isASUSAccountExisted = false;

        // Only one account of the requested type is allowed. If any exists, the returned intent
        // opens a dialog with the duplicate-add message instead of a login screen.
        if (AccountManager.get(mContext).getAccountsByType(account_type).length > 0) {
            isASUSAccountExisted = true;
        }

        if (isASUSAccountExisted) {
            intent = new Intent(mContext.getApplicationContext(), AWSAuthenticatorDialogActivity.class);
            intent.putExtra("message", mContext.getString(R.string.msg_account_manager_dupli_add));
            bundle1.putParcelable("intent", intent);
            return bundle1;
        } else {
            intent = new Intent(ConfigUtility.getActionAccountType(mContext));
            // The response travels in the intent under the platform key, so the launched activity
            // can report its result back to AccountManager.
            intent.putExtra("accountAuthenticatorResponse", response);
            intent = getAddAccountIntent(intent);
            bundle1.putParcelable("intent", intent);
            return bundle1;
        }
    }

    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) throws NetworkErrorException {
        // The session is logged out before the base class answers, and the base class by default
        // permits the removal.
        ASUSWebstorage.logoutFunction(mContext);
        return super.getAccountRemovalAllowed(response, account);
    }

    public Bundle confirmCredentials(AccountAuthenticatorResponse response,
                                     Account account, Bundle options) {
        AccessLogUtility.showDebugMessage(true, TAG, "Authenticator confirmCredentials", null);
        Bundle bundle1 = new Bundle();
        Intent intent = getAddAccountIntent(initAddAccountIntent(response, account));
        bundle1.putParcelable("intent", intent);
        return bundle1;
    }

    public Bundle getAuthToken(AccountAuthenticatorResponse response, final Account account, final String token_type, Bundle options) {
        Bundle bundle = new Bundle();
        AccountManager am = AccountManager.get(mContext);
        // pwd holds the account name, which is passed as the first argument of AWSAuthentication.
        String pwd = account.name;
        String acc_json = am.getPassword(account);
        // A failed decryption leaves decryptText empty, while the whole decryptInfo is what gets
        // passed on to AWSAuthentication.
        AESEncryptor.DecryptInfo decryptInfo = mEncryptor.decryption(acc_json);
        String decryptText = decryptInfo.isDecryptOk ? decryptInfo.decryptText : "";

        // A cached token for this account and type ends the request at once, returned under the
        // standard account name, type and token keys.
        String token = am.peekAuthToken(account, token_type);
        if (token != null) {
            bundle.putString("authAccount", account.name);
            bundle.putString("accountType", account.type);
            bundle.putString("authtoken", token);
            return bundle;
        } else {
            // Brand and domain are reloaded from configuration into static fields before any
            // authentication is attempted.
            ASUSWebstorage.brand = ConfigUtility.getBrand(mContext.getApplicationContext());
            ASUSWebstorage.domain = ConfigUtility.getDomain(mContext
                    .getApplicationContext());
            if (decryptText != null) {
                AccessLogUtility.showDebugMessage(true, TAG,
                        " authTokenType:" + token_type + " / Token_Type_AWScom.asus.asusservice.aws", null);
                // Only this token type is authenticated here; every other type falls through to
                // the login intent.
                if (token_type.equals("com.teltario.asusservice.aws")) {
                    return new AWSAuthenticator() {
                        protected void setToken(String token) {
                            // Any token passed to setToken is cached in AccountManager, so the
                            // next getAuthToken for the same type returns it through
                            // peekAuthToken.
                            am.setAuthToken(account, token_type, token);
                        }
                    }.AWSAuthentication(pwd, decryptInfo, null, null, 1);
                }
            }

            AccessLogUtility.showDebugMessage(true, TAG, "response:" + response.toString(), null);
            // Without a usable token, the caller receives an intent to the login activity that
            // carries the account name under key.asus.login.user.id.
            Intent intent = getAddAccountIntent(initAddAccountIntent(response, account));
            Bundle bundle1 = new Bundle();
            bundle1.putParcelable("intent", intent);
            return bundle1;
        }
    }

    public String getAuthTokenLabel(String authTokenType) {
        AccessLogUtility.showDebugMessage(true, TAG, "Authenticator getAuthTokenLabel" + authTokenType, null);
        // A null type yields null; otherwise the label is, for example, "Access
        // com.teltario.asusservice.aws".
        if (authTokenType != null) {
            return "Access " + authTokenType;
        } else {
            return null;
        }
    }

    public Bundle hasFeatures(AccountAuthenticatorResponse response,
                              Account account, String features[]) {
        Bundle bundle = new Bundle();
        // Reports no features, whatever the account or feature list.
        bundle.putBoolean("booleanResult", false);
        return bundle;
    }

    public Bundle updateCredentials(AccountAuthenticatorResponse response,
                                    Account account, String authTokenType, Bundle options) {
        AccessLogUtility.showDebugMessage(true, TAG, "Authenticator updateCredentials", null);
        Bundle bundle1 = new Bundle();
        Intent intent = getAddAccountIntent(initAddAccountIntent(response, account));
        bundle1.putParcelable("intent", intent);
        return bundle1;
    }

    /**
     * Every re-authentication path builds its intent here, so the launched activity receives both
     * the response and the user id.
     */
    private Intent initAddAccountIntent(AccountAuthenticatorResponse response, Account account) {
        Intent intent = new Intent(ConfigUtility.getActionAccountType(mContext.getApplicationContext()));
        intent.putExtra("accountAuthenticatorResponse", response);
        intent.putExtra("key.asus.login.user.id", account.name);
        return intent;
    }

    /**
     * Modifies and returns the same intent object, setting an explicit component so that the
     * implicit action cannot resolve to another app.
     */
    private Intent getAddAccountIntent(Intent intent) {
        List<WebStorageAuthenticator.ActivityResolveInfo> mIntentList;
        mIntentList = getIntentList(intent);
        ComponentName component = getStartComponent(mIntentList);
        intent.setComponent(component);
        return intent;
    }

    private  List<ActivityResolveInfo> getIntentList(Intent intent) {
        return loadActivitiesLocked(intent);
    }

    /**
     * A null intent yields an empty list. Otherwise only matches that have activity info and whose
     * package shares this app's signing certificate are kept, in PackageManager's order, so
     * activities from differently signed packages are dropped.
     */
    private List<ActivityResolveInfo> loadActivitiesLocked(Intent mIntent) {
        List<WebStorageAuthenticator.ActivityResolveInfo> mList;
        List<ResolveInfo> matches;
        int count;
        mList = new ArrayList<WebStorageAuthenticator.ActivityResolveInfo>();
        if (mIntent == null)
            return mList;
        PackageManager pm = mContext.getPackageManager();
        matches = pm.queryIntentActivities(mIntent, 0);
        count = matches.size();
        for (int i = 0; i < count; i++) {
            ResolveInfo info = matches.get(i);
            if (info.activityInfo == null
                    || pm.checkSignatures(mContext.getPackageName(), info.activityInfo.packageName)
                    != PackageManager.SIGNATURE_MATCH) {
                continue;
            }
            ActivityResolveInfo activity = new ActivityResolveInfo(info);
            mList.add(activity);
        }
        return mList;
    }

    /**
     * After the loop, info refers to the last entry, or to the entry whose inspection threw, and
     * the component is built from its package and activity name. For example, with matches [A, B]
     * the intent is pinned to B.
     */
    private ComponentName getStartComponent(List<ActivityResolveInfo> mIntentList) {

        ActivityResolveInfo info = null;
        try {
            mContext.getApplicationContext().getPackageManager();
            for (int i = 0; i < mIntentList.size(); i++) {
                info = mIntentList.get(i);
                ApplicationInfo appinfo = info.resolveInfo.activityInfo.applicationInfo;
                mContext.getApplicationContext().getPackageManager()
                        .getLaunchIntentForPackage(mIntentList.get(i).resolveInfo.activityInfo.packageName);
            }
        } catch (Throwable e) {
            // On failure, use the last activity that was inspected
        }

        final ActivityInfo activity = info.resolveInfo.activityInfo;
        final ComponentName component = new ComponentName(activity.applicationInfo.packageName, activity.name);
        return component;
    }
}
