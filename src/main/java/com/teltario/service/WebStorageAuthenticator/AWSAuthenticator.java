/*
 * Logs a user in to a web storage service and reports the outcome in a Bundle. The first
 * AWSAuthentication overload derives the password fields and picks the aux password. When no
 * service gateway is configured, it asks the server for one, then calls the second overload with
 * it. The second overload acquires a token, fetches the MySyncFolder id, saves the account and
 * config, and builds an "@@"-joined token string. Both overloads change the shared apiConfig, and
 * only the first sets secure, so calling the second directly uses whatever secure already holds,
 * which starts empty.
 */
package com.teltario.service.WebStorageAuthenticator;

import android.os.Bundle;

import com.teltario.service.AccountAuthenticator.AESEncryptor;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.sqlite.helper.AwsAccountHelper;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.ConfigUtility;

import java.util.Locale;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.AcquireTokenResponse;
import net.obmevia.aws.api.entity.GetMySyncFolderResponse;
import net.obmevia.aws.api.entity.RequestServiceGatewayResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.CaptchaException;
import net.obmevia.aws.api.helper.AcquireTokenHelper;
import net.obmevia.aws.api.helper.GetMySyncFolderHelper;
import net.obmevia.aws.api.helper.RequestServiceGatewayHelper;
import net.obmevia.utility.MD5;

public class AWSAuthenticator {

    private static final String TAG = AWSAuthenticator.class.getSimpleName();
    /**
     * Separator placed between the fields that genTokenStr joins.
     */
    private static final String splitToken = "@@";
    /**
     * Shared by both overloads and filled in step by step; after a token is acquired it is
     * replaced by the config that LoginHandler.genApiConfig builds.
     */
    private ApiConfig apiConfig = new ApiConfig();
    /**
     * Sent as the aux password when the token is requested. It is never cleared, so a later call
     * with blank captcha input reuses the earlier value.
     */
    private String secure = "";
    
    public AWSAuthenticator() {
    
    }

    /**
     * Returns a Bundle that holds errorMessage, or errorCode (plus captchaUri for a captcha), or
     * whatever the second overload returns; authen is passed through unchanged.
     */
    @SuppressWarnings("unused")
    public Bundle AWSAuthentication(String userid, AESEncryptor.DecryptInfo psdinfo, String captchaAns,
            String _secure, int authen) {
        apiConfig.userid = userid.trim();
        // A decrypted password is kept as plain text and hashed after trimming and lower-casing;
        // otherwise the encrypted text serves as the hash and orgPwd is null.
        if (psdinfo.isDecryptOk) {
            apiConfig.orgPwd = psdinfo.decryptText;
            apiConfig.hashedPwd = MD5.encode(psdinfo.decryptText.trim().toLowerCase(Locale.US));
        } else {
            apiConfig.orgPwd = null;
            apiConfig.hashedPwd = psdinfo.encryptText;
        }
        // A non-blank captcha answer wins over _secure; if both are blank, secure keeps its
        // earlier value.
        if(captchaAns!=null && captchaAns.trim().length() >0){
            this.secure = captchaAns.trim();
        }else if(_secure!=null && _secure.trim().length() > 0){
            this.secure = _secure.trim();
        }
        Bundle result = new Bundle();
        StringBuilder sb = new StringBuilder();
        // A gateway set in the configuration skips the server request below and goes straight to
        // the second overload.
        if (ConfigUtility.getConfigServiceGateway(ASUSWebstorage.applicationContext) != null) {
            apiConfig.ServiceGateway = ConfigUtility.getConfigServiceGateway(ASUSWebstorage.applicationContext);
        }
        apiConfig.isPrivate = ConfigUtility.bypassSSL(ASUSWebstorage.applicationContext);
        if(apiConfig.ServiceGateway == null || apiConfig.ServiceGateway.trim().length() == 0){
            sb.delete(0, sb.length());
            // Blank domain and brand values are set to null, both globally and in apiConfig, so
            // later code only has to test for null.
            if (ASUSWebstorage.domain != null && ASUSWebstorage.domain.trim().length() > 0) {
                apiConfig.domain = ASUSWebstorage.domain;
            } else {
                ASUSWebstorage.domain = null;
                apiConfig.domain = null;
            }
            if (ASUSWebstorage.brand != null && ASUSWebstorage.brand.trim().length() > 0) {
                apiConfig.brand = ASUSWebstorage.brand;
            } else {
                ASUSWebstorage.brand = null;
                apiConfig.brand = null;
            }
            try {
                RequestServiceGatewayHelper RSGHelper = new RequestServiceGatewayHelper();
                RequestServiceGatewayResponse RSGResponse = (RequestServiceGatewayResponse)RSGHelper
                        .process(apiConfig);
                // A non-zero status returns a Bundle with errorMessage only and no errorCode.
                if (RSGResponse.getStatus() != 0) {
                    sb.append("Request ServiceGateway Fail, Status:").append(RSGResponse.getStatus());
                    AccessLogUtility.showDebugMessage(true, TAG, sb.toString(), null);
                    result.putString("errorMessage", "failed to request service gateway");
                    return result;
                }
                apiConfig.ServiceGateway = RSGResponse.getServicegateway();
                // When a domain is set, a non-blank wes gateway and its area name replace the
                // default gateway.
                if (apiConfig.domain != null) {
                    if (RSGResponse.getWesservicegateway() != null
                            && RSGResponse.getWesservicegateway().trim().length() > 0) {
                        apiConfig.ServiceGateway = RSGResponse.getWesservicegateway();
                        apiConfig.areaName = RSGResponse.getWesareaname();
                    }
                }
                if (apiConfig.ServiceGateway == null || apiConfig.ServiceGateway.trim().length() == 0) {
                    apiConfig.ServiceGateway = RSGResponse.getServicegateway();
                }
                // Drops everything from the last colon onward, so "host:8080" becomes "host".
                if (apiConfig.ServiceGateway != null
                        && apiConfig.ServiceGateway.lastIndexOf(":") > 0) {
                    int pos = apiConfig.ServiceGateway.lastIndexOf(":");
                    apiConfig.ServiceGateway = apiConfig.ServiceGateway.substring(0, pos);
                }

                sb.append("Got ServiceGateway : [").append(apiConfig.ServiceGateway).append("]");
                AccessLogUtility.showDebugMessage(true, TAG, sb.toString(), null);
            } catch (CaptchaException exception) {
                result.putString("captchaUri", exception.captchaUri);
                result.putInt("errorCode", exception.status);
                return result;
            } catch (APIException exception) {
                sb.append("Request ServiceGateway Error:").append(exception.getMessage());
                AccessLogUtility.showErrorMessage(false, TAG, sb.toString(), exception);
                result.putInt("errorCode", exception.status);
                return result;
            }
        }

        // Called with either the configured gateway or the one just fetched.
        return AWSAuthentication(userid, psdinfo, captchaAns, _secure, apiConfig.ServiceGateway,
                authen);
    }

    /**
     * Sets the password fields again, since this overload can be called on its own; apiServer
     * replaces any gateway already in apiConfig.
     */
    public Bundle AWSAuthentication(String userid, AESEncryptor.DecryptInfo psdinfo, String captchaAns,
            String scode, String apiServer, int authen) {
        String xmlResult = "";
        apiConfig.userid = userid.trim();
        if (psdinfo.isDecryptOk) {
            apiConfig.orgPwd = psdinfo.decryptText;
            apiConfig.hashedPwd = MD5.encode(psdinfo.decryptText.trim().toLowerCase(Locale.US));
        } else {
            apiConfig.orgPwd = null;
            apiConfig.hashedPwd = psdinfo.encryptText;
        }

        apiConfig.ServiceGateway = apiServer;

        Bundle result = new Bundle();
        StringBuilder sb = new StringBuilder();
        try {
            sb.delete(0, sb.length());
            AcquireTokenHelper ATHelper = new AcquireTokenHelper();
            String domain = ConfigUtility.getAuthDomain(ASUSWebstorage.applicationContext);
            // A blank auth domain is passed on as null.
            if (domain != null && domain.trim().length() > 0 && !domain.equals("")) {
                ATHelper.setAuthDomain(domain);
            } else {
                domain = null;
                ATHelper.setAuthDomain(domain);
            }

            ATHelper.setAuxpassword(secure);
            if (ASUSWebstorage.brand != null && ASUSWebstorage.brand.trim().length() > 0) {
                apiConfig.brand = ASUSWebstorage.brand;
            } else {
                ASUSWebstorage.brand = null;
                apiConfig.brand = null;
            }
            AcquireTokenResponse ATResponse = (AcquireTokenResponse) ATHelper
                    .process(apiConfig);
            // Token failure returns only errorMessage, with no errorCode.
            if (ATResponse.getStatus() != 0) {
                sb.append("Acquire Token Fail, Status:[").append(ATResponse.getStatus()).append("]");

                AccessLogUtility.showErrorMessage(false, TAG, sb.toString(), null);
                result.putString("errorMessage", "failed to get token");
                return result;
            } else {
                // 取得MySyncFolder Id
                if (ATResponse.getBinaryData() != null) {
                    // Keeps the response's binary data as the last token field; if it is null,
                    // xmlResult stays empty, so genTokenStr never returns null on this path.
                    xmlResult = ATResponse.getBinaryData();
                }
                apiConfig = LoginHandler.genApiConfig(ATResponse, apiConfig);
                GetMySyncFolderHelper GMFHelper = new GetMySyncFolderHelper();
                GetMySyncFolderResponse GMFResponse = (GetMySyncFolderResponse) GMFHelper
                        .process(apiConfig);
                // A MySyncFolder failure logs the token response's status and returns the same
                // errorMessage as a token failure.
                if (GMFResponse.getStatus() != 0) {
                    sb.append("Acquire Token Fail, Status:[").append(ATResponse.getStatus()).append("]");
                    AccessLogUtility.showErrorMessage(false, TAG, sb.toString(), null);
                    result.putString("errorMessage", "failed to get token");
                    return result;
                }
                apiConfig.MySyncFolderId = GMFResponse.getId();
                // username password
                AwsAccountHelper.saveAccount(ASUSWebstorage.applicationContext, apiConfig.userid,
                        apiConfig.hashedPwd, apiConfig.orgPwd);
                AwsConfigHelper.saveConfig(ASUSWebstorage.applicationContext, apiConfig);
                sb.append("Got the token\n");
                sb.append("InfoRelay:[").append(apiConfig.getInfoRelay()).append("]\n");
                sb.append("WebRelay:[").append(apiConfig.getWebRelay()).append("]\n");
                sb.append("Package:[").append(apiConfig.packageDisplay).append("]\n");
                sb.append("Capacity:[").append(apiConfig.capacity).append("]\n");
                sb.append("ExpireDate:[").append(apiConfig.expireDate).append("]");
                AccessLogUtility.showInfoMessage(true, TAG, sb.toString(), null);
            }
        } catch (CaptchaException exception) {
            result.putString("captchaUri", exception.captchaUri);
            result.putInt("errorCode", exception.status);
            return result;
        } catch (APIException exception) {
            sb.append("Acquire Token Error:").append(exception.getMessage()).append("--> userID: ")
                    .append(userid).append(", servicegateway: ").append(apiServer);
            AccessLogUtility.showErrorMessage(false, TAG, sb.toString(), null);
            result.putInt("errorCode", exception.status);
            return result;
        }
        // Reached only when both calls succeed; every failure returns earlier.
        String authToken = genTokenStr(apiConfig, xmlResult);
        result.putString("authAccount", userid);
        String accountType = ConfigUtility.getAccountType(ASUSWebstorage.applicationContext);
        result.putString("accountType", accountType);

        // When authen is 0 the Bundle holds only the account and type, with no authtoken, and
        // setToken is not called.
        if (authen == 0) {
            return result;
        } else {
            result.putString("authtoken", authToken);
            setToken(authToken);
            return result;
        }
    }

    /**
     * Joins 19 fields with "@@", starting with the token and ending with bytecode, so a field's
     * position comes from its place in the array and inserting one shifts all later ones. A null
     * bytecode returns null; the three ternaries turn a null value into "", while other null
     * fields are appended as the text "null".
     */
    public static String genTokenStr(ApiConfig apiConfig, String bytecode) {
        if (bytecode == null)
            return null;
        String tokens[] = {
                apiConfig.getToken(), apiConfig.getInfoRelay(), apiConfig.getWebRelay(),
                apiConfig.searchServer, apiConfig.packageDisplay, apiConfig.capacity,
                apiConfig.expireDate, apiConfig.ServiceGateway,
                (apiConfig.MySyncFolderId != null ? apiConfig.MySyncFolderId : ""),
                apiConfig.navigat,
                (apiConfig.startOnUrl != null ? apiConfig.startOnUrl : ""),
                String.valueOf(apiConfig.enableOmniApp),
                (apiConfig.spsUrl != null ? apiConfig.spsUrl : ""), apiConfig.enableSps,
                String.valueOf(apiConfig.enableCreatePublicShare),
                String.valueOf(apiConfig.shareGroup),
                apiConfig.usedquota,
                String.valueOf(apiConfig.isAdministrator),
                bytecode,
        };

        // The builder starts with the token, so the loop begins at index 1 to avoid adding it
        // twice.
        StringBuilder sb = new StringBuilder(apiConfig.getToken());
        for (int i = 1; i < tokens.length; i++) {
            sb.append(splitToken).append(tokens[i]);
        }
        return sb.toString();
    }

    /**
     * Does nothing here; it is called only when authen is non-zero.
     */
    protected void setToken(String authToken) {

    }
}
