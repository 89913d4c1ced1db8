/*
 * Signs a user in to the storage service and records the session: it resolves a service gateway,
 * requests an access token, fills an ApiConfig from the token and account-info responses, then
 * saves it and registers a platform account. The public entry points (doBackgroundLogin, doLogin,
 * doGetShareToken, validateApiCfg) call the private step methods in a fixed order, gateway before
 * token and token before account info, and each step writes into the same ApiConfig object. Every
 * step turns server exceptions into an AAAStatus constant and attaches the message or captcha URI
 * to it. Shared state lives in static application fields such as brand, domain and the current
 * session instance, which the steps read and update.
 */
package net.obmevia.aws.handler;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import com.teltario.service.AccountAuthenticator.AESEncryptor;
import com.teltario.service.WebStorageAuthenticator.AWSAuthenticator;
import com.brireria.homecloud.HomeCloudSDK;
import com.brireria.homecloud.OmniLogHandler;
import com.brireria.homecloud.Utils;
import com.brireria.webstorage.db.AccountsHelper;
import com.brireria.webstorage.db.AwsAccount;
import com.brireria.webstorage.db.ConfigHelper;
import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.ServiceInstance;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.AcquireServiceGatewayResponse;
import net.obmevia.aws.api.entity.GetAccountInfoResponse;
import net.obmevia.aws.api.entity.GetSharedTokenResponse;
import net.obmevia.aws.api.entity.ObtainTokenResponse;
import net.obmevia.aws.api.entity.RequestServiceGatewayResponse;
import net.obmevia.aws.api.entity.RequestTokenResponse;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.CaptchaException;
import net.obmevia.aws.api.exception.HttpException;
import net.obmevia.aws.api.exception.LDPAException;
import net.obmevia.aws.api.exception.NotConfirmEmailException;
import net.obmevia.aws.api.exception.OTPAuthException;
import net.obmevia.aws.api.exception.OTPLockException;
import net.obmevia.aws.api.exception.SaxException;
import net.obmevia.aws.api.exception.UrlException;
import net.obmevia.aws.api.helper.AcquireServiceGatewayHelper;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.GetAccountInfoHelper;
import net.obmevia.aws.api.helper.GetSharedTokenHelper;
import net.obmevia.aws.api.helper.ObtainTokenHelper;
import net.obmevia.aws.api.helper.RequestServiceGatewayHelper;
import net.obmevia.aws.api.helper.RequestTokenHelper;
import net.obmevia.utility.MD5;

/**
 * Holds only static methods. Every login path passes one ApiConfig through its steps and mutates
 * it in place, so the caller's object keeps the changes from earlier steps even when a later step
 * fails.
 */
public class LoginHandler {

	/**
	 * Result codes of the login steps. Each constant is a single shared instance, so the message,
	 * captcha URI, token data and error status that one call sets on it stay there until another
	 * call overwrites them.
	 */
	public enum AAAStatus {
		EXCEPTION(-1), OK(0), NG(1), Err(2), FREEZE(3), SHOW_OTP(4), OTP_LOCK(5), GO_CAPTCHA(6), OTP_NG(7), WAIT_FOR_EMAIL_COMFIRM(8), LDPA_ERR(9), HAS_PRIVILEGE(10), HAS_PRIVILEGE_UNLIMITED(11), SPACE_OVER_3TB(12), SPACE_BUSINESS(13);

		/**
		 * Numeric code of the constant. getInt returns it, getString returns it as text, and
		 * getType maps it back to a constant.
		 */
		private final int key_id;
		private String tokenBinaryData;
		private String captchaUri;
		private int errStatus;
		/**
		 * Set by the step methods from the caught exception. It is public and written directly,
		 * unlike the other extra fields.
		 */
		public String exceptionMsg;

		private AAAStatus(int key_id) {
			this.key_id = key_id;
		}

		/**
		 * Maps a numeric code back to a constant. Any id without a case, including 9 and anything
		 * outside -1 to 13, falls through to Err.
		 */
		public static AAAStatus getType(int id) {
			AAAStatus status = Err;

			switch (id) {
			case -1:
				status = EXCEPTION;
				break;
			case 0:
				status = OK;
				break;
			case 1:
				status = NG;
				break;
			case 2:
				status = Err;
				break;
			case 3:
				status = FREEZE;
				break;
			case 4:
				status = SHOW_OTP;
				break;
			case 5:
				status = OTP_LOCK;
				break;
			case 6:
				status = GO_CAPTCHA;
				break;
			case 7:
				status = OTP_NG;
				break;
			case 8:
				status = WAIT_FOR_EMAIL_COMFIRM;
				break;
			case 10:
				status = HAS_PRIVILEGE;
				break;
			case 11:
				status = HAS_PRIVILEGE_UNLIMITED;
				break;
			case 12:
				status = SPACE_OVER_3TB;
				break;
			case 13:
				status = SPACE_BUSINESS;
				break;
			}
			return status;
		}

		public int getInt() {
			return key_id;
		}

		public String getCaptchaUri() {
			return captchaUri;
		}

		public void setCaptchaUri(String captchaUri) {
			this.captchaUri = captchaUri;
		}

		public String getString() {
			return String.valueOf(key_id);
		}

		public String getTokenBinaryData() {
			return tokenBinaryData;
		}

		public int getErrStatus() {
			return errStatus;
		}

		public void setTokenBinaryData(String tokenBinaryData) {
			this.tokenBinaryData = tokenBinaryData;
		};
	}

	private static final String TAG = "LoginHelper";

	/**
	 * App Login without Userid and Pass
	 */
	public static AAAStatus doBackgroundLogin(Context ctx) {

		// Tries four cases in order: a stored account with a cached token (no network), a stored
		// account that needs a fresh token, an existing platform account, and the open-id setting.
		// The first case that matches decides the status, and only OK leads to the saving steps
		// below.
		AAAStatus rtn = AAAStatus.NG;
		ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
		// aAccount is non-null only when apicfg is, so the second branch below can read
		// apicfg.getToken() after checking aAccount.
		AwsAccount aAccount = apicfg != null ? AccountsHelper.getAccount(apicfg.userid) : null;
		AccountManager mAccountManager = AccountManager.get(ASUSWebstorage.applicationContext);
		Account[] accounts = mAccountManager.getAccountsByType(ASUSWebstorage.applicationContext.getString(Res.string.account_type));
		// Cached path: account, hash and token are all present. The hash is normalised to trimmed
		// lower case and the login succeeds without contacting the server.
		if (aAccount != null && !StringUtil.isEmpty(aAccount.userId) && !StringUtil.isEmpty(aAccount.hashPwd) && apicfg != null && !StringUtil.isEmpty(apicfg.getToken())) {
			apicfg.userid = aAccount.userId;
			apicfg.hashedPwd = aAccount.hashPwd.trim().toLowerCase();
			ASUSWebstorage.getAccSetting(apicfg.userid);
			rtn = AAAStatus.OK;
		} else if (ASUSWebstorage.haveInternet() && aAccount != null && !StringUtil.isEmpty(aAccount.userId) && !StringUtil.isEmpty(aAccount.hashPwd) && (StringUtil.isEmpty(apicfg.getToken()) || Res.isHomeBox(ctx))) {
			rtn = requestToken(apicfg);
			if (rtn == AAAStatus.Err)
				rtn = AAAStatus.OK;
		} else if (ASUSWebstorage.enableAccountMgr && accounts != null && accounts.length > 0 && accounts[0].name != null) {
			rtn = AAAStatus.OK;
		} else if (ctx.getResources().getBoolean(Res.bool.use_open_id)) {
			if (aAccount != null && aAccount.userId != null) {
				rtn = AAAStatus.OK;
			} else {
				rtn = AAAStatus.NG;
			}
		} else {
			rtn = AAAStatus.NG;
		}

		// Reached only with OK and a non-null config. A null config sends the result to the else
		// branch, which sets it to NG.
		if (rtn == AAAStatus.OK && apicfg != null) {
			SharedPreferences sp = ctx.getSharedPreferences("aws", Context.MODE_PRIVATE);

			if (ASUSWebstorage.enableAccountMgr) {
				AESEncryptor mEncryptor = new AESEncryptor(ctx.getApplicationContext());

				// The token string is built from the config and whatever binary token data the OK
				// constant currently holds. requestToken sets that data only when the response
				// carried some.
				String tokenString = AWSAuthenticator.genTokenStr(apicfg, rtn.getTokenBinaryData());
				String accountType = ASUSWebstorage.applicationContext.getString(Res.string.account_type);
				String accountName = apicfg.userid;
				Account account = null;

				if (accountType != null && accountName != null) {
					account = new Account(accountName, accountType);
				}
				// Under open-id sign-in no platform account is written. Otherwise the plain
				// password, encrypted, is preferred over the MD5 hash.
				if (!ctx.getResources().getBoolean(Res.bool.use_open_id)) {
					if (!StringUtil.isEmpty(apicfg.orgPwd)) {
						// addAccountExplicitly returns false when the account already exists. Only
						// then are the password replaced and the auth token stored, so a newly
						// added account gets no token here.
						boolean isAdd = mAccountManager.addAccountExplicitly(account, mEncryptor.encryption(apicfg.orgPwd), null);
						if (!isAdd) {
							mAccountManager.setPassword(account, mEncryptor.encryption(apicfg.orgPwd));
							if (!StringUtil.isEmpty(tokenString))
								mAccountManager.setAuthToken(account, "com.teltario.asusservice.aws", tokenString);
						}
					} else if (!StringUtil.isEmpty(apicfg.hashedPwd)) {
						boolean isAdd = mAccountManager.addAccountExplicitly(account, apicfg.hashedPwd, null);
						if (!isAdd) {
							mAccountManager.setPassword(account, apicfg.hashedPwd);
							if (!StringUtil.isEmpty(tokenString))
								mAccountManager.setAuthToken(account, "com.teltario.asusservice.aws", tokenString);
						}
					}
				}
			}
			// Written on every successful background login, before the optional account-info
			// fetch.
			sp.edit().putBoolean("is_first_offline", true).commit();
			// Account info is fetched only when the activation date is unknown, either null or
			// empty, so later launches that already hold a date skip the network call.
			if (apicfg.activatedDate == null) {
				getAccountInfo(apicfg);
			} else if (apicfg.activatedDate.equals("")) {
				getAccountInfo(apicfg);
			}
			// Saved under the default key whatever the area id, unlike saveToDB and requestToken.
			ConfigHelper.saveConfig(apicfg);
		} else {
			rtn = AAAStatus.NG;
		}
		return rtn;
	}

	/**
	 * Fills package attributes and activation date from the account-info call. step is always 0,
	 * so the call always runs, and on an APIException the config is returned unchanged.
	 */
	private static ApiConfig getAccountInfo(ApiConfig apicfg) {
		GetAccountInfoHelper apihelper = new GetAccountInfoHelper();
		int step = 0;
		GetAccountInfoResponse accresponse = null;
		try {
			if (step == 0) {
				accresponse = (GetAccountInfoResponse) apihelper.process(apicfg);
			}
			// Each field is copied only when present, so a value missing from the response leaves
			// the earlier one in place.
			if (accresponse.getPackageattrs() != null) {
				apicfg.setPackageAttrs(accresponse.getPackageattrs());
			}
			if (accresponse.getActivateddate() != null) {
				apicfg.setActivatedDate(accresponse.getActivateddate());
			}
		} catch (APIException e1) {
			e1.printStackTrace();
		}
		return apicfg;
	}

	/**
	 * Interactive login. It normalises the credentials, resolves the service gateway if needed and
	 * requests a token. On success it registers the platform account, persists the config and
	 * publishes it as the current session. A blank uid, or no password of either kind, returns NG
	 * without touching apicfg.
	 */
	public static AAAStatus doLogin(Context ctx, String uid, String pwd, String hashedPwd, final boolean savetodb, ApiConfig apicfg, String... args) {
		AAAStatus rtn = AAAStatus.NG;
		if (uid == null)
			uid = "";
		if (pwd == null)
			pwd = "";
		uid = uid.trim();
		pwd = pwd.trim();

		// hashedPwd is trimmed only when pwd is blank, because || stops at the first true operand.
		// It may therefore be null only when a plain password is given.
		if (uid.length() > 0 && (pwd.trim().length() > 0 || hashedPwd.trim().length() > 0)) {
			apicfg.userid = uid;

			// A plain password wins: it is kept in orgPwd and hashed as MD5 of its trimmed
			// lower-case form. Otherwise the supplied hash is used and orgPwd is cleared, so the
			// account code below stores the hash instead.
			if (pwd != null && pwd.trim().length() > 0) {
				apicfg.orgPwd = pwd.trim();
				apicfg.hashedPwd = MD5.encode(pwd.trim().toLowerCase());
			} else {
				apicfg.orgPwd = null;
				apicfg.hashedPwd = hashedPwd;
			}

			// The gateway request is skipped when the config already has a gateway longer than one
			// character, when the resources enable manual gateway input, or when they define a
			// gateway. In those cases the status is simply OK.
			if ((apicfg.ServiceGateway != null && apicfg.ServiceGateway.trim().length() > 1) || Res.showSGInput(ctx) || Res.getResServiceGateway(ctx) != null) {
				rtn = AAAStatus.OK;
			} else {
				rtn = requestServiceGateway(apicfg);
			}
			if (rtn == AAAStatus.OK) {
				// A non-blank first extra argument is forwarded to requestToken, which passes it
				// to the token request as an auxiliary password.
				if (args != null && args.length > 0 && args[0] != null && args[0].trim().length() > 0) {
					rtn = requestToken(apicfg, args[0]);
				} else {
					rtn = requestToken(apicfg);
				}
				if (rtn == AAAStatus.OK) {
					// Same platform-account registration as in doBackgroundLogin, without the
					// open-id check.
					if (ASUSWebstorage.enableAccountMgr) {
						AccountManager mAccountManager = AccountManager.get(ctx.getApplicationContext());
						AESEncryptor mEncryptor = new AESEncryptor(ctx.getApplicationContext());
						String tokenString = AWSAuthenticator.genTokenStr(apicfg, rtn.getTokenBinaryData());
						String accountType = ASUSWebstorage.applicationContext.getResources().getString(Res.string.account_type);
						String accountName = apicfg.userid;
						Account account = null;
						if (accountType != null && accountName != null) {
							account = new Account(accountName, accountType);
						}
						if (!StringUtil.isEmpty(apicfg.orgPwd)) {
							boolean isAdd = mAccountManager.addAccountExplicitly(account, mEncryptor.encryption(apicfg.orgPwd), null);
							if (!isAdd) {
								mAccountManager.setPassword(account, mEncryptor.encryption(apicfg.orgPwd));
								if (!StringUtil.isEmpty(tokenString))
									mAccountManager.setAuthToken(account, "com.teltario.asusservice.aws", tokenString);
							}
						} else if (!StringUtil.isEmpty(apicfg.hashedPwd)) {
							boolean isAdd = mAccountManager.addAccountExplicitly(account, apicfg.hashedPwd, null);
							if (!isAdd) {
								mAccountManager.setPassword(account, apicfg.hashedPwd);
								if (!StringUtil.isEmpty(tokenString))
									mAccountManager.setAuthToken(account, "com.teltario.asusservice.aws", tokenString);
							}
						}
					}
					// saveToDB always returns OK, so the status is unchanged.
					if (savetodb) {
						rtn = saveToDB(ctx, apicfg);
					}
					// Publishes the new session in the shared service instance. The device id is
					// reset to empty for this user.
					ServiceInstance.getInstance().nowUseAccount = AccountsHelper.getAccount(apicfg.userid);
					ServiceInstance.getInstance().nowUserid = apicfg.userid;
					ServiceInstance.getInstance().nowDeviceid = "";
					ServiceInstance.getInstance().nowApicfg = apicfg;
					ASUSWebstorage.getAccSetting(apicfg.userid);

					// The remote account interface receives the hash, never the plain password.
					// Its failures are only logged and do not change the result.
					if (ASUSWebstorage.asusAccountInterface != null) {
						try {
							ASUSWebstorage.asusAccountInterface.login(uid, apicfg.hashedPwd);
						} catch (RemoteException e) {
							Log.e("LoginHandler", e.getMessage());
						} catch (Exception e) {
							Log.e("LoginHandler", e.getMessage());
						}
					}
				}

				// These two flags are set whenever the gateway step was OK, even if the token
				// request then failed.
				SharedPreferences sp = ctx.getSharedPreferences("aws", Context.MODE_PRIVATE);
				sp.edit().putBoolean("is_first_offline", true).commit();
				sp.edit().putBoolean("wifi_limit", true).commit();
			}
			// OTP_LOCK, NG and GO_CAPTCHA remove the stored account. Err and SHOW_OTP keep it.
			// Statuses without a case, such as WAIT_FOR_EMAIL_COMFIRM or LDPA_ERR, do nothing
			// here.
			switch (rtn) {
			case OK:
				if (ASUSWebstorage.DEBUG)
					Log.d(TAG, "Login OK!!");
				break;
			case OTP_LOCK:
				clearDbAndMem(ctx);
				break;
			case NG:
				Log.w(TAG, "Login NG!!");
				clearDbAndMem(ctx);
				break;
			case Err:
				Log.w(TAG, "Login ERR!!");
				break;
			case GO_CAPTCHA:
				clearDbAndMem(ctx);
				break;
			case SHOW_OTP:
				break;
			}
		}
		return rtn;
	}

	/**
	 * Shared-token login for one area. It needs a non-blank area id, then gets a gateway and a
	 * shared token in that order; the switch below only logs. Without an area id it returns NG
	 * immediately.
	 */
	public static AAAStatus doGetShareToken(ApiConfig apiCfg) {
		AAAStatus rtn = AAAStatus.NG;
		if (apiCfg != null && apiCfg.areaid != null && apiCfg.areaid.trim().length() > 0) {
			rtn = acquireServiceGateway(apiCfg);
			if (rtn == AAAStatus.OK) {
				rtn = acquireSharedToken(apiCfg);
				if (rtn == AAAStatus.OK) {
					ASUSWebstorage.getApiCfg(apiCfg.areaid);

				}
			}

			switch (rtn) {
			case OK:
				if (ASUSWebstorage.DEBUG)
					Log.d(TAG, "Login OK!!");
				break;
			case NG:
				Log.w(TAG, "Login NG!!");

				break;
			case Err:
				Log.w(TAG, "Login ERR!!");

				break;
			case GO_CAPTCHA:
				break;
			case SHOW_OTP:
				break;
			}
		}
		return rtn;
	}

	/**
	 * Requests a shared token using the stored account's user id and device id, copies the token
	 * and relay addresses into the config, and saves it. Exceptions map to statuses as in
	 * requestToken; any other Throwable leaves NG with no message.
	 */
	public static AAAStatus acquireSharedToken(ApiConfig apicfg) {
		BaseHelper apihelper = new GetSharedTokenHelper();
		AAAStatus rtn = AAAStatus.NG;
		
		// Keeps the global brand and the config's brand in step. A blank global value is
		// normalised to null in both places.
		if (ASUSWebstorage.brand != null && ASUSWebstorage.brand.trim().length() > 0) {
			apicfg.brand = ASUSWebstorage.brand;
		} else {
			ASUSWebstorage.brand = null;
			apicfg.brand = null;
		}
		
		AwsAccount awsAccount = AccountsHelper.getWebstorageAccount();
		if (awsAccount != null) {
			apicfg.userid = awsAccount.userId;
			apicfg.deviceId = awsAccount.deviceId;
		}
		
		try {
			GetSharedTokenResponse response = (GetSharedTokenResponse) apihelper.process(apicfg);
			apicfg.setToken(response.getToken());
			apicfg.setInfoRelay(response.getInforelay());
			apicfg.setWebRelay(response.getWebrelay());
			apicfg.searchServer = response.getSearchserver();
			apicfg.mediaRelay = response.getMediarelay();
			apicfg.jobRelay = response.getJobRelay();
			// Area ids other than blank or "0" get their own saved config. The default area uses
			// the unkeyed save.
			if (apicfg.areaid != null && !apicfg.areaid.equals("0") && apicfg.areaid.trim().length() > 0) {
				ConfigHelper.saveConfig(apicfg, apicfg.areaid);
			} else {
				ConfigHelper.saveConfig(apicfg);
			}
			rtn = AAAStatus.OK;
		} catch (HttpException e) {
			rtn = AAAStatus.Err;
			rtn.exceptionMsg = e.getMessage();

		} catch (SaxException e) {
			rtn = AAAStatus.Err;
			rtn.exceptionMsg = e.getMessage();
		} catch (CaptchaException e) {
			rtn = AAAStatus.GO_CAPTCHA;
			rtn.exceptionMsg = e.getMessage();
			rtn.setCaptchaUri(e.captchaUri);
		} catch (OTPAuthException e) {
			rtn = AAAStatus.SHOW_OTP;
			rtn.exceptionMsg = e.getMessage();
		} catch (OTPLockException e) {
			rtn = AAAStatus.OTP_LOCK;
			rtn.exceptionMsg = e.getMessage();
		} catch (NotConfirmEmailException e) {
			rtn = AAAStatus.WAIT_FOR_EMAIL_COMFIRM;
			rtn.exceptionMsg = e.getMessage();
		} catch (AAAException e) {
			rtn = AAAStatus.NG;
			rtn.exceptionMsg = e.getMessage();
		} catch (UrlException e) {
			rtn = AAAStatus.NG;
			rtn.exceptionMsg = e.getMessage();
		} catch (APIException e) {
			rtn = AAAStatus.NG;
			rtn.exceptionMsg = e.getMessage();
		} catch (Throwable e) {

		}
		return rtn;
	}

	/**
	 * Calls the server only when the config has no gateway. An existing gateway is kept and the
	 * result is OK without network access.
	 */
	private static AAAStatus acquireServiceGateway(ApiConfig apicfg) {
		AAAStatus rtn = AAAStatus.NG;
		BaseHelper apihelper = new AcquireServiceGatewayHelper();
		try {
			if (apicfg == null || apicfg.ServiceGateway == null || apicfg.ServiceGateway.trim().length() == 0) {
				AcquireServiceGatewayResponse response = (AcquireServiceGatewayResponse) apihelper.process(apicfg);
				apicfg.ServiceGateway = response.getServicegateway();
			}
			rtn = AAAStatus.OK;
		} catch (HttpException e) {
			rtn = AAAStatus.Err;
			rtn.exceptionMsg = e.getMessage();

		} catch (SaxException e) {
			rtn = AAAStatus.Err;
			rtn.exceptionMsg = e.getMessage();
		} catch (NotConfirmEmailException e) {
			rtn = AAAStatus.WAIT_FOR_EMAIL_COMFIRM;
			rtn.exceptionMsg = e.getMessage();
		} catch (CaptchaException e) {
			rtn = AAAStatus.GO_CAPTCHA;
			rtn.exceptionMsg = e.getMessage();
			rtn.setCaptchaUri(e.captchaUri);
		} catch (OTPAuthException e) {
			rtn = AAAStatus.SHOW_OTP;
			rtn.exceptionMsg = e.getMessage();
		} catch (OTPLockException e) {
			rtn = AAAStatus.OTP_LOCK;
			rtn.exceptionMsg = e.getMessage();
		} catch (AAAException e) {
			rtn = AAAStatus.NG;
			rtn.exceptionMsg = e.getMessage();
		} catch (UrlException e) {
			rtn = AAAStatus.NG;
			rtn.exceptionMsg = e.getMessage();
		} catch (APIException e) {
			rtn = AAAStatus.NG;
			rtn.exceptionMsg = e.getMessage();
		} catch (Throwable e) {

		}
		return rtn;
	}

	private static void clearDbAndMem(Context ctx) {
		AccountsHelper.removeAccount();
	}

	/**
	 * For a non-default area only the area-keyed config is written, with no account record. For
	 * area "0" or blank, the account with both password forms and the default config are saved.
	 * Always returns OK.
	 */
	private static AAAStatus saveToDB(Context ctx, ApiConfig apicfg) {

		if (apicfg.areaid != null && !apicfg.areaid.equals("0") && apicfg.areaid.trim().length() > 0) {
			ConfigHelper.saveConfig(apicfg, apicfg.areaid);
		} else {
			AccountsHelper.saveAccount(ASUSWebstorage.applicationContext, apicfg.userid, apicfg.hashedPwd, apicfg.orgPwd);
			ConfigHelper.saveConfig(apicfg);
		}
		return AAAStatus.OK;
	}

	/**
	 * Picks the token helper. With both a device id and an access code, the obtain-token flow is
	 * used; otherwise the regular request, with the optional auth domain and auxiliary password.
	 */
	public static AAAStatus requestToken(ApiConfig apicfg, String... args) {
		BaseHelper apihelper;
		if (!StringUtil.isEmpty(apicfg.deviceId) && !StringUtil.isEmpty(apicfg.accessCode))
			apihelper = new ObtainTokenHelper(apicfg.accessCode);
		else {
			apihelper = new RequestTokenHelper();
			String authDomain = ASUSWebstorage.applicationContext.getResources().getString(Res.string.authdomain);
			// A blank auth-domain resource is passed on as null.
			if (authDomain != null && (authDomain.trim().length() <= 0 || authDomain.equals("")))
				authDomain = null;
			((RequestTokenHelper) apihelper).setAuthDomain(authDomain);
			if (args != null && args.length > 0 && args[0] != null && args[0].trim().length() > 0) {
				((RequestTokenHelper) apihelper).setAuxpassword(args[0].trim());
			}
		}
		if (ASUSWebstorage.brand != null && ASUSWebstorage.brand.trim().length() > 0) {
			apicfg.brand = ASUSWebstorage.brand;
		} else {
			ASUSWebstorage.brand = null;
			apicfg.brand = null;
		}
		AAAStatus rtn = AAAStatus.NG;

		try {
			try {
				// The start time is taken before the request and passed to the log call together
				// with the response status.
				String token_startTime = Utils.createOmniUtilsTime();

				// Both helpers' results are cast to RequestTokenResponse. The ObtainTokenResponse
				// branch in genApiConfigByAquireToken relies on that subtype.
				RequestTokenResponse response = (RequestTokenResponse) apihelper.process(apicfg);
				if (apihelper instanceof ObtainTokenHelper) {
					OmniLogHandler.homecloudLog(token_startTime, "obtaintoken", response.getStatus(), apicfg.deviceId, apicfg.userid);
					// A non-zero status only sets the shared log field. The flow still goes on to
					// build and save the config.
					if (response.getStatus() != 0) {
						OmniLogHandler.login_finish_return = 9;
					}
				}
				// genApiConfig also makes the account-info call, so one successful token request
				// costs two round trips before the config is saved.
				ApiConfig config = genApiConfig(response, apicfg);
				if (config.areaid != null && !config.areaid.equals("0") && config.areaid.trim().length() > 0) {
					ConfigHelper.saveConfig(config, config.areaid);
				} else {
					ConfigHelper.saveConfig(config);
				}

				rtn = AAAStatus.OK;
				// Binary data is set only when present; otherwise OK keeps whatever an earlier
				// call left on it.
				if (response.getBinaryData() != null) {
					rtn.setTokenBinaryData(response.getBinaryData());
				}
			} catch (HttpException e) {
				e.printStackTrace();
				rtn = AAAStatus.Err;
				Log.e("xxx", e.getMessage());
				rtn.exceptionMsg = e.getMessage();

			} catch (SaxException e) {
				e.printStackTrace();
				rtn = AAAStatus.Err;
				rtn.exceptionMsg = e.getMessage();
			} catch (CaptchaException e) {
				e.printStackTrace();
				rtn = AAAStatus.GO_CAPTCHA;
				rtn.exceptionMsg = e.getMessage();
				rtn.setCaptchaUri(e.captchaUri);
			} catch (OTPAuthException e) {
				e.printStackTrace();
				rtn = AAAStatus.SHOW_OTP;
				rtn.exceptionMsg = e.getMessage();
			} catch (OTPLockException e) {
				e.printStackTrace();
				rtn = AAAStatus.OTP_LOCK;
				rtn.exceptionMsg = e.getMessage();
			} catch (NotConfirmEmailException e) {
				e.printStackTrace();
				rtn = AAAStatus.WAIT_FOR_EMAIL_COMFIRM;
				rtn.exceptionMsg = e.getMessage();
			} catch (AAAException e) {
				e.printStackTrace();
				rtn = AAAStatus.NG;
				rtn.exceptionMsg = e.getMessage();
			} catch (UrlException e) {
				e.printStackTrace();
				rtn = AAAStatus.NG;
				rtn.exceptionMsg = e.getMessage();
			} catch (LDPAException e) {
				e.printStackTrace();
				rtn = AAAStatus.LDPA_ERR;
				rtn.errStatus = e.status;
			} catch (APIException e) {
				e.printStackTrace();
				rtn = AAAStatus.NG;
				rtn.exceptionMsg = e.getMessage();
			} catch (Exception e) {
				e.printStackTrace();

			}
		} catch (Throwable e) {

		}

		return rtn;
	}

	/**
	 * Copies the token, relay addresses and package settings from a token response into apicfg and
	 * returns that same object.
	 */
	public static ApiConfig genApiConfigByAquireToken(RequestTokenResponse response, ApiConfig apicfg) {
		apicfg.setToken(response.getToken());
		apicfg.setInfoRelay(response.getInforelay());
		apicfg.setWebRelay(response.getWebrelay());
		apicfg.searchServer = response.getSearchserver();
		apicfg.mediaRelay = response.getMediarelay();
		apicfg.jobRelay = response.getJobRelay();
		apicfg.navigat = response.getNavigate();
		apicfg.omniSearch = response.getOmniSearch();
		if (response.getChameleonDB() != null) {
			apicfg.chameleonDB = response.getChameleonDB();
		}
		// A URL of four characters or fewer after trimming counts as absent and is stored as null.
		if (response.getStartOnUrl() != null && response.getStartOnUrl().trim().length() > 4) {
			apicfg.startOnUrl = response.getStartOnUrl();
		} else {
			apicfg.startOnUrl = null;
		}

		// The SPS URL is taken only on a private cloud.
		if (ASUSWebstorage.isPrivateCloud && response.getSpsUrl() != null && response.getSpsUrl().trim().length() > 4) {
			apicfg.spsUrl = response.getSpsUrl();
		} else {
			apicfg.spsUrl = null;
		}

		// The expire date is replaced only by a value longer than four characters. A shorter one
		// leaves the previous value.
		if (response.getPackageinfo().getExpire() != null && response.getPackageinfo().getExpire().trim().length() > 4) {
			apicfg.expireDate = response.getPackageinfo().getExpire();
		}
		apicfg.enableDownloadAndOpen = response.getPackageinfo().getDownloadAndOpen();
		// The omni-app flag comes from the package only when a start-on URL was kept above;
		// otherwise it is forced to 0.
		if (apicfg.startOnUrl != null && apicfg.startOnUrl.trim().length() > 0) {
			apicfg.enableOmniApp = response.getPackageinfo().getOmniapp();
		} else {
			apicfg.enableOmniApp = 0;
		}
		// SPS is enabled only on a private cloud that has an SPS URL and a single-character flag.
		// Any other case stores "0".
		if (ASUSWebstorage.isPrivateCloud && (apicfg.spsUrl != null && apicfg.spsUrl.trim().length() > 0) && (response.getPackageinfo() != null) && response.getPackageinfo().getSps() != null && response.getPackageinfo().getSps().trim().length() == 1) {
			apicfg.enableSps = response.getPackageinfo().getSps();
		} else {
			apicfg.enableSps = "0";
		}

		apicfg.enableCreatePublicShare = response.getPackageinfo().getEnableCreatePublicShare();
		if (response.getPackageinfo() != null) {
			apicfg.packageDisplay = response.getPackageinfo().getDisplay();
			apicfg.isFullTxtSearch = response.getPackageinfo().getIsFullTxtSearch();
			apicfg.enablePrivacyRiskAlarm = response.getPackageinfo().getEnablePrivacyRiskAlarm();
			apicfg.blockPrivacyRiskDownload = response.getPackageinfo().getBlockPrivacyRiskDownload();
			apicfg.privacyThreshold = response.getPackageinfo().getPrivacyThreshold();
			// Long.parseLong throws NumberFormatException for a missing or non-numeric size, and
			// the exception leaves this method.
			apicfg.maxFileSize = Long.parseLong(response.getPackageinfo().getMaxfilesize());
			// The literal strings "null" and "Null" count as no capacity and keep the previous
			// value.
			if (response.getPackageinfo().getCapacity() != null && !response.getPackageinfo().getCapacity().equals("null") && !response.getPackageinfo().getCapacity().equals("Null")) {
				apicfg.capacity = response.getPackageinfo().getCapacity();
			}
			if (response.getPackageattrs() != null && !response.getPackageattrs().toLowerCase().equals("null")) {
				// package attribute flags: position 3 marks unlimited capacity, position 4 clears the expire date
				String packageAttrs = response.getPackageattrs();
				// For "00011", index 3 and index 4 are both 1, so capacity becomes "-1" and
				// expireDate is cleared. "0001" only sets capacity, and a value shorter than four
				// characters changes neither.
				if (packageAttrs.trim().length() >= 4 && packageAttrs.trim().substring(3, 4).equals("1")) {
					apicfg.capacity = "-1";
				}
				if (packageAttrs.trim().length() >= 5 && packageAttrs.trim().substring(4, 5).equals("1")) {
					apicfg.expireDate = "";
				}
			}
			if (response.getTeamInfo() != null) {
				apicfg.isAdministrator = response.getTeamInfo().getIsAdministrator();
				apicfg.commercialid = response.getTeamInfo().getCommercialid();
			}
			apicfg.offlinePreview = response.getPackageinfo().getOfflinePreview();
			// The collaboration-offline flag and the file-size limit are read only when offline
			// preview is 1.
			if (apicfg.offlinePreview == 1) {
				apicfg.collaborationOffline = response.getPackageinfo().getCollaborationOffline();
				apicfg.filesizeLimit = response.getPackageinfo().getFilesizeLimit();
			}
		}

		apicfg.isPrivate = Res.bypassSSL(ASUSWebstorage.applicationContext);

		apicfg.shareGroup = response.getShareGroup();

		// Obtain-token responses get the home-box port appended to each relay, and they also carry
		// the free disk space.
		if (response instanceof ObtainTokenResponse) {
			apicfg = changeHomeBoxRelay(apicfg);
			ObtainTokenResponse otRsp = (ObtainTokenResponse) response;
			apicfg.setDiskFreeSpace(otRsp.getDiskFreeSpace());
		}
		return apicfg;
	}

	/**
	 * Builds the config from the token response, then refines it with an account-info call made
	 * against that new config. Values from that call override capacity, display and team fields.
	 * If it throws APIException, the token-derived values are returned as they are.
	 */
	public static ApiConfig genApiConfig(RequestTokenResponse response, ApiConfig apicfg) {

		ApiConfig config = genApiConfigByAquireToken(response, apicfg);

		GetAccountInfoHelper apihelper = new GetAccountInfoHelper();
		int step = 0;
		GetAccountInfoResponse accresponse = null;
		try {
			if (step == 0) {
				accresponse = (GetAccountInfoResponse) apihelper.process(config);
			}
			if (accresponse.getPackageattrs() != null) {
				config.setPackageAttrs(accresponse.getPackageattrs());
			}
			if (accresponse.getActivateddate() != null) {
				config.setActivatedDate(accresponse.getActivateddate());
			}
			config.packageDisplay = accresponse.getPackageinfo().getDisplay();
			if (accresponse.getPackageinfo().getCapacity() != null && !accresponse.getPackageinfo().getCapacity().equals("null") && !accresponse.getPackageinfo().getCapacity().equals("Null")) {
				config.capacity = accresponse.getPackageinfo().getCapacity();
			}
			if (accresponse.getPackageattrs() != null && !accresponse.getPackageattrs().toLowerCase().equals("null")) {
				String packageAttrs = accresponse.getPackageattrs();
				if (packageAttrs.trim().length() >= 4 && packageAttrs.trim().substring(3, 4).equals("1")) {
					config.capacity = "-1";
				}
				if (packageAttrs.trim().length() >= 5 && packageAttrs.trim().substring(4, 5).equals("1")) {
					config.expireDate = "";
				}
			}
			
			// Used capacity is stored as text, while free space and home-cloud usage are copied as
			// returned.
			config.usedquota = Long.toString(accresponse.getUsedcapacity());
			config.diskFreeSpace = accresponse.getDiskFreeSpace();
			config.homecloudusedspacemb = accresponse.getHomecloudusedspacemb();
			if (accresponse.getTeamInfo() != null) {
				config.isAdministrator = accresponse.getTeamInfo().getIsAdministrator();
				config.commercialid = accresponse.getTeamInfo().getCommercialid();
			}
		} catch (APIException e) {
			e.printStackTrace();
		}
		return config;
	}

	/**
	 * Resolves the service gateway. A configured domain takes precedence when the response carries
	 * a domain-specific gateway, which also sets the area name; otherwise the default gateway
	 * fills an empty slot. The result is OK only when one of these assigns a gateway.
	 */
	private static AAAStatus requestServiceGateway(ApiConfig apicfg) {
		BaseHelper apihelper = new RequestServiceGatewayHelper();
		AAAStatus rtn = AAAStatus.NG;

		// As with brand below, a blank global domain is normalised to null in both places, which
		// turns off the domain branch.
		if (ASUSWebstorage.domain != null && ASUSWebstorage.domain.trim().length() > 0) {
			apicfg.domain = ASUSWebstorage.domain;
		} else {
			ASUSWebstorage.domain = null;
			apicfg.domain = null;
		}

		if (ASUSWebstorage.brand != null && ASUSWebstorage.brand.trim().length() > 0) {
			apicfg.brand = ASUSWebstorage.brand;
		} else {
			ASUSWebstorage.brand = null;
			apicfg.brand = null;
		}

		try {
			RequestServiceGatewayResponse response = (RequestServiceGatewayResponse) apihelper.process(apicfg);

			if (apicfg.domain != null && response.getWesservicegateway() != null && response.getWesservicegateway().trim().length() > 0) {
				apicfg.ServiceGateway = response.getWesservicegateway();
				apicfg.areaName = response.getWesareaname();
				rtn = AAAStatus.OK;
			}

			// Runs after the domain branch, so it fills the gateway only when that branch did not.
			if (apicfg.ServiceGateway == null || apicfg.ServiceGateway.trim().length() == 0) {
				apicfg.ServiceGateway = response.getServicegateway();
				rtn = AAAStatus.OK;
			}
		} catch (HttpException e) {
			rtn = AAAStatus.Err;
			rtn.exceptionMsg = e.getMessage();

		} catch (SaxException e) {
			rtn = AAAStatus.Err;
			rtn.exceptionMsg = e.getMessage();
		} catch (NotConfirmEmailException e) {
			rtn = AAAStatus.WAIT_FOR_EMAIL_COMFIRM;
			rtn.exceptionMsg = e.getMessage();
		} catch (CaptchaException e) {
			rtn = AAAStatus.GO_CAPTCHA;
			rtn.exceptionMsg = e.getMessage();
			rtn.setCaptchaUri(e.captchaUri);
		} catch (OTPAuthException e) {
			rtn = AAAStatus.SHOW_OTP;
			rtn.exceptionMsg = e.getMessage();
		} catch (OTPLockException e) {
			rtn = AAAStatus.OTP_LOCK;
			rtn.exceptionMsg = e.getMessage();
		} catch (AAAException e) {
			rtn = AAAStatus.NG;
			rtn.exceptionMsg = e.getMessage();
		} catch (UrlException e) {
			rtn = AAAStatus.NG;
			rtn.exceptionMsg = e.getMessage();
		} catch (APIException e) {
			rtn = AAAStatus.NG;
			rtn.exceptionMsg = e.getMessage();
		} catch (Throwable e) {

		}

		return rtn;
	}

	/**
	 * Removes the stored account and always returns false.
	 */
	public static boolean doLogout(Context ctx) {
		boolean rtn = false;
		AccountsHelper.removeAccount();
		return rtn;
	}

	/**
	 * Checks the stored ApiConfig and requests a new token when it has none.
	 */
	public static AAAStatus validateApiCfg(ApiConfig apicfg) {
		// Works on the default-area config held by the application. No config gives Err; offline
		// or with a token present gives OK; only online without a token does it make a request.
		ApiConfig apiCfg = ASUSWebstorage.getApiCfg("0");
		if (apiCfg == null) {
			return AAAStatus.Err;
		}

		if (ASUSWebstorage.haveInternet() && StringUtil.isEmpty(apiCfg.getToken())) {
			return requestToken(apiCfg);
		}
		return AAAStatus.OK;
	}

	private static ApiConfig changeHomeBoxRelay(ApiConfig apicfg) {
		String port;
		if (apicfg.ServiceGateway.startsWith("127.0.0.1")) {
			port = HomeCloudSDK.tunnel_lport_ssl;
		} else {
			port = "50443";
		}
		// cfg is the same object as apicfg, so the caller's config is modified too.
		ApiConfig cfg = apicfg;
		cfg.setInfoRelay(cfg.getInfoRelay().substring(0, cfg.getInfoRelay().indexOf("/ir")) + ":" + port + "/ir");
		cfg.chameleonDB = cfg.chameleonDB + ":" + port;
		cfg.setWebRelay(cfg.getWebRelay() + ":" + port);
		cfg.navigat = cfg.navigat + ":" + port;
		cfg.searchServer = cfg.searchServer + ":" + port;
		cfg.mediaRelay = cfg.mediaRelay + ":" + port;
		cfg.jobRelay = cfg.jobRelay + ":" + port;

		return cfg;
	}

	/**
	 * Replaces the port of each relay through relayChange and re-appends "/ir" to the info relay,
	 * because relayChange drops everything after the port.
	 */
	public static ApiConfig changeHomeBoxRelayByMulitInstance(ApiConfig apicfg, String port) {
		ApiConfig cfg = apicfg;
		cfg.setInfoRelay(relayChange(cfg.getInfoRelay(), port) + "/ir");
		cfg.chameleonDB = relayChange(cfg.chameleonDB, port);
		cfg.setWebRelay(relayChange(cfg.getWebRelay(), port));
		cfg.navigat = relayChange(cfg.navigat, port);
		cfg.searchServer = relayChange(cfg.searchServer, port);
		cfg.mediaRelay = relayChange(cfg.mediaRelay, port);
		cfg.jobRelay = relayChange(cfg.jobRelay, port);

		return cfg;
	}

	/**
	 * Overload that uses the local tunnel SSL port.
	 */
	public static ApiConfig changeHomeBoxRelayByMulitInstance(ApiConfig apicfg) {
		return changeHomeBoxRelayByMulitInstance(apicfg, HomeCloudSDK.tunnel_lport_ssl);
	}

	/**
	 * Replaces everything from the first colon to the end with ":" + port, so "host:443/ir" with
	 * port P becomes "host:P". A relay with no colon makes substring throw, and a null relay
	 * throws too; both are caught and the relay is returned unchanged.
	 */
	private static String relayChange(String relay, String port) {
		String s = relay;
		try {
			s = relay.replace(relay.substring(relay.indexOf(":"), relay.length()), ":" + port);
		} catch (Exception e) {
			s = relay;
		}
		return s;
	}

}
