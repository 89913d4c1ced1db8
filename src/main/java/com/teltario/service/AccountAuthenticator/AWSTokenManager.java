/*
 * Wraps AccountManager to fetch, refresh or re-enter credentials for an account, and reports the
 * outcome to one registered listener. All three request methods share the same callback. It runs
 * when AccountManager delivers a result bundle and turns it into a parsed token, an Intent the
 * caller must launch, or an error code. The last token received is kept so refreshToken can
 * invalidate it before asking again. Register the listener before making requests, because results
 * that arrive with no listener are dropped.
 */
package com.teltario.service.AccountAuthenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.ConfigUtility;

import java.io.IOException;

public class AWSTokenManager
{
    public static final String TAG = "AWSTokenManager";

    public interface OnAuthCBListener
    {
        void onError(int code);
        void onReceiveIntent(Intent intent);
        void onGetTokenSuccess(String account, String ReturnURL, String ReturnValue, String ReturnMessage, String ErrorMessage, String StoreSize, String ReturnStatus, String ResumeSize, String MediaSize, String Token, String UserID, String eAccount, String Password, String GID, String MaxStorageSize, String LocalEncryptEXE, String LocalEncryptMsg, String SyncToken, String Version, String cipherText);
    }

    /**
     * Handles every AccountManager result in a fixed order: a token is checked before an Intent,
     * and an Intent before an error code. The three exceptions getResult can throw are mapped to
     * the matching AccountManager error codes.
     */
    private AccountManagerCallback callback = new AccountManagerCallback<Bundle>() {
        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            try {
                Bundle result = future.getResult();
                if (result.containsKey(AccountManager.KEY_AUTHTOKEN)) {

                    String account = result.getString(AccountManager.KEY_ACCOUNT_NAME);
                    token = result.getString(AccountManager.KEY_AUTHTOKEN);

                    if (token != null) {
                        // The token holds its fields joined by "@@".
                        String Tokens[] = token.split("@@");

                        String Version = "";
                        // Fields 0 to 17 are passed by position. Field 18 is optional, so a token
                        // with exactly 18 fields gives an empty string as the last listener
                        // argument.
                        if (Tokens.length > 18) {
                            Version = Tokens[18];
                        }

                        if (mOnAuthCBListener != null) {
                            mOnAuthCBListener.onGetTokenSuccess(account, Tokens[0], Tokens[1], Tokens[2], Tokens[3], Tokens[4], Tokens[5], Tokens[6], Tokens[7], Tokens[8], Tokens[9], Tokens[10], Tokens[11], Tokens[12], Tokens[13], Tokens[14], Tokens[15], Tokens[16], Tokens[17], Version);
                        }
                    }

                } else if (result.containsKey(AccountManager.KEY_INTENT)) {
                    Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
                    if (intent != null) {
                        if (mOnAuthCBListener != null) {
                            mOnAuthCBListener.onReceiveIntent(intent);
                        }
                    }
                    // The Intent is logged even when it is null and no listener was called.
                    AccessLogUtility.showInfoMessage(true, TAG, "AccountManagerCallback.run() ...has Intent: " + intent, null);
                } else if (result.containsKey(AccountManager.KEY_ERROR_CODE)) {
                    int status = result.getInt(AccountManager.KEY_ERROR_CODE);
                    if (mOnAuthCBListener != null) {
                        mOnAuthCBListener.onError(status);
                    }
                }
            } catch (OperationCanceledException e) {
                e.printStackTrace();
                if (mOnAuthCBListener != null) {
                    mOnAuthCBListener.onError(AccountManager.ERROR_CODE_CANCELED);
                }
            } catch (AuthenticatorException e) {
                e.printStackTrace();
                if (mOnAuthCBListener != null) {
                    mOnAuthCBListener.onError(AccountManager.ERROR_CODE_INVALID_RESPONSE);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (mOnAuthCBListener != null) {
                    mOnAuthCBListener.onError(AccountManager.ERROR_CODE_NETWORK_ERROR);
                }
            }
        }
    };

    private AccountManager mAccountManager =null;
    private String token = null;
    private Context mContext=null;
    private OnAuthCBListener mOnAuthCBListener = null;

    public AWSTokenManager(Context context){
        this.mContext = context;
        mAccountManager = AccountManager.get(context);
    }

    public void getToken(Account account){
        // With notifyAuthFailure false, an account that needs user input returns an Intent in the
        // bundle, which reaches onReceiveIntent, instead of posting a notification. The null
        // handler makes the callback run on the main thread.
        mAccountManager.getAuthToken(account, ConfigUtility.getTokenType(mContext),null, false, callback, null);
    }

    public void refreshToken(Account account){
        // Invalidating first removes the cached token, so the following request asks the
        // authenticator again instead of getting the same token back from the cache.
        mAccountManager.invalidateAuthToken(account.type,token);
        token = null;
        mAccountManager.getAuthToken(account, ConfigUtility.getTokenType(mContext),null, false, callback, null);
    }

    public void updateCredentials(Account account){
        // With no Activity given, AccountManager returns the credential screen as an Intent in the
        // bundle, which reaches the listener through onReceiveIntent.
        mAccountManager.updateCredentials(account, ConfigUtility.getTokenType(mContext), null, null, callback, null);
    }

    public void setOnCallBackListener(OnAuthCBListener onAuthCBListener) {
        mOnAuthCBListener = onAuthCBListener;
    }

}
