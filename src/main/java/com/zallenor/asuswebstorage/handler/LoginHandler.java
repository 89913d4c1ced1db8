/*
 * Logs a user in to a web-storage service and keeps the session state in step with the outcome.
 * Login first resolves a service gateway, then requests a token. The token response and a
 * follow-up account-info request are merged into the shared ApiConfig, and the result is saved
 * through the SQLite helpers and, when enabled, the Android AccountManager. doBackgroundLogin
 * picks between offline acceptance and a fresh token request, doLogin handles an interactive login
 * and publishes the session to ServiceInstance, and doGetShareToken follows the shared-token path.
 * Results travel as AAAStatus constants, which also carry extra data such as error messages,
 * captcha data and the binary token.
 */
package com.zallenor.asuswebstorage.handler;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.RemoteException;

import com.teltario.service.AccountAuthenticator.AESEncryptor;
import com.teltario.service.WebStorageAuthenticator.AWSAuthenticator;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.ServiceInstance;
import com.zallenor.asuswebstorage.sqlite.entity.AwsAccount;
import com.zallenor.asuswebstorage.sqlite.helper.AwsAccountHelper;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.utility.StringUtility;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.AcquireServiceGatewayResponse;
import net.obmevia.aws.api.entity.GetAccountInfoResponse;
import net.obmevia.aws.api.entity.GetSharedTokenResponse;
import net.obmevia.aws.api.entity.PackageInfo;
import net.obmevia.aws.api.entity.RequestServiceGatewayResponse;
import net.obmevia.aws.api.entity.RequestTokenResponse;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.AccountException;
import net.obmevia.aws.api.exception.CaptchaException;
import net.obmevia.aws.api.exception.ChangePasswordException;
import net.obmevia.aws.api.exception.HttpException;
import net.obmevia.aws.api.exception.LDPAException;
import net.obmevia.aws.api.exception.MFADeviceException;
import net.obmevia.aws.api.exception.NotConfirmEmailException;
import net.obmevia.aws.api.exception.OTPAuthException;
import net.obmevia.aws.api.exception.OTPLockException;
import net.obmevia.aws.api.exception.PasswordEmptyException;
import net.obmevia.aws.api.exception.SaxException;
import net.obmevia.aws.api.exception.UrlException;
import net.obmevia.aws.api.helper.AcquireServiceGatewayHelper;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.GetAccountInfoHelper;
import net.obmevia.aws.api.helper.GetSharedTokenHelper;
import net.obmevia.aws.api.helper.RequestServiceGatewayHelper;
import net.obmevia.aws.api.helper.RequestTokenHelper;
import net.obmevia.utility.MD5;

public class LoginHandler {
	private static final String TAG = LoginHandler.class.getSimpleName();

	/**
	 * 背景
	 * @param ctx
	 * @return
	 */
	public static AAAStatus doBackgroundLogin(Context ctx) {
		// Decides whether a stored session can be reused without user input. status starts as NG,
		// so any branch that does not assign it reports failure.
		AAAStatus status = AAAStatus.NG;
		/*
		 * Get API Config
		 */
		ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
		
		// Without the area "0" config no account can be looked up, so the method returns
		// CONFIG_NULL_ERROR before touching the database or AccountManager.
		if(apicfg == null){
			status = AAAStatus.CONFIG_NULL_ERROR;
			return status; 
		}
		
		// Looks up the stored account row by the config's userid; this may be null when nothing
		// was saved.
		AwsAccount account = AwsAccountHelper.getAccount(ctx, apicfg.userid);
		
		AccountManager accountManager = AccountManager.get(ASUSWebstorage.applicationContext);
        // These are the system accounts registered for this app's account type. They are used
        // below only to accept an offline start when at least one named account exists.
        Account[] mAccounts = accountManager.getAccountsByType(ConfigUtility.getAccountType(ASUSWebstorage.applicationContext));
               
		// This is true when anything needed for an automatic login is missing: no account row, no
		// user id, no stored hash, or no token in the config.
		if(account == null || StringUtility.isEmpty(account.userId) || StringUtility.isEmpty(account.hashPwd) || StringUtility.isEmpty(apicfg.getToken())) {

			// A fresh token request is made only when the device is online, the account and hash
			// exist and the token is empty. Every other combination falls into the offline checks
			// below.
			if(!ASUSWebstorage.haveInternet() || account == null || StringUtility.isEmpty(account.userId)   
					|| StringUtility.isEmpty(account.hashPwd) || !StringUtility.isEmpty(apicfg.getToken())) { //offline			

				// First offline rule: with AccountManager integration on, any registered account
				// that has a name is enough.
				if(ASUSWebstorage.enableAccountMgr && mAccounts != null && mAccounts.length > 0 && mAccounts[0].name != null) {
					 status = AAAStatus.OK;
				} 
				
				else if(ConfigUtility.usedOpenIdLogin(ctx)) {
					// With open-ID login, a stored user id is enough; no password hash is checked.
					if(account!=null && account.userId != null) {
						status = AAAStatus.OK;
					} else {
						status = AAAStatus.NG;	
					}			
					
				} else if(AwsConfigHelper.getConfig(ctx) != null) {
					// Otherwise the stored account must match the userid in the saved config.
					// getConfig is read twice, once for the null test and once for the comparison.
					if(account!=null && account.userId != null && account.userId.equals(AwsConfigHelper.getConfig(ctx).userid)) {
						status = AAAStatus.OK;
					} else {
						status = AAAStatus.NG;	
					}			
				
				} else {
					status = AAAStatus.NG;
				}
			
			} else { //online 強制走LOGIN
				// Online with a missing token: a new token is requested with the credentials
				// already in the config.
				status = requestToken(apicfg);
				// A network or parse failure (Err) becomes OK so the app can start offline. Other
				// failures such as NG, GO_CAPTCHA or ACCOUNT_CLOSE are returned unchanged.
				if(status==AAAStatus.Err) { //網路若失敗 直接進入offline
					status = AAAStatus.OK;
				}
			}
		} else {
			apicfg.userid = account.userId;
			// The stored hash is trimmed and lowercased before reuse, so surrounding spaces or
			// upper-case letters in the saved value do not reach the server.
			apicfg.hashedPwd = account.hashPwd.trim().toLowerCase();
			ASUSWebstorage.getAccSetting(apicfg.userid);
			// An empty mail relay means the relay data from a token response is not in the config,
			// so the token is requested again. A filled relay is accepted as an existing session.
			if(apicfg.getMailRelay() == null || apicfg.getMailRelay().equals("")){
				
				/*
				 * 未登入網站或是登入資訊會過 request token
				 */
				status = requestToken(apicfg);
				// Same rule as the offline branch: a transport failure still lets the background
				// login succeed.
				if(status==AAAStatus.Err) {
					status = AAAStatus.OK;
				}
			} else {
				/*
				 * 類似已登入網站的狀態
				 */
				status = AAAStatus.OK;
			}
		}
		
		// Only a successful outcome updates the system account store and the offline flag.
		if(status == AAAStatus.OK) {//login success
			if(ASUSWebstorage.enableAccountMgr) {
		        AESEncryptor encryptor = new AESEncryptor(ctx.getApplicationContext());
		        // The token string is built from the config and the binary token last stored on
		        // the shared OK constant. requestToken writes that value only when the response
		        // carries one.
		        String authToken = AWSAuthenticator.genTokenStr(apicfg, status.getTokenBinaryData());
		        String mAuthType = ConfigUtility.getAccountType(ASUSWebstorage.applicationContext);
		        String mUserId = apicfg.userid;
            
	            Account account2 = null;
	            // account2 stays null when either the account type or the user id is missing, and
	            // it is passed to AccountManager as is.
	            if(mAuthType != null && mUserId != null) {
	               account2 = new Account(mUserId, mAuthType);
	            }
	            
	            // Open-ID logins are not written to AccountManager on this path.
	            if(!ConfigUtility.usedOpenIdLogin(ctx)) {
		            // A plain password takes priority and is stored encrypted with AESEncryptor.
		            // Without one, the hash is stored as is.
		            if(!StringUtility.isEmpty(apicfg.orgPwd)) {
		                // addAccountExplicitly returns false when the account could not be added,
		                // for example because it already exists. Only then are the password and
		                // auth token updated, so a newly added account gets no auth token here.
		                if(!accountManager.addAccountExplicitly(account2, encryptor.encryption(apicfg.orgPwd), null)) {
		                	accountManager.setPassword(account2, encryptor.encryption(apicfg.orgPwd));
		                    if(!StringUtility.isEmpty(authToken)) {
		                    	accountManager.setAuthToken(account2, "com.teltario.asusservice.aws", authToken);
		                    }
		                }
		
		            } else if (!StringUtility.isEmpty(apicfg.hashedPwd)) {
			                if(!accountManager.addAccountExplicitly(account2, apicfg.hashedPwd, null)) {
		                		accountManager.setPassword(account2, apicfg.hashedPwd);
		                		if(!StringUtility.isEmpty(authToken)) {
		                			accountManager.setAuthToken(account2, "com.teltario.asusservice.aws", authToken);
		                   	 	}
		                	}
		            }
	            }
			}
			
			/*
			 * 可以離線
			 */
			SharedPreferencesUtility pfu = new SharedPreferencesUtility(ctx, "aws");
			// Marks that the app may start offline; this runs after every successful background
			// login.
			pfu.setBooleanValue("is_first_offline", true);			
		}

		return status;
	}
	

	/**
	 * 登入
	 * 
	 * @param ctx
	 *            Context
	 * @param userid
	 *            Account Name
	 * @param orgPwd
	 *            Password
	 * @param hashpwd
	 *            Hashed Password
	 * @param saveToDB
	 *            Save to Database or Not
	 * @param apicfg
	 *            API Config
	 * @param argv
	 *            Add Argument
	 * @return Result
	 */
	public static AAAStatus doLogin(Context ctx, String userid, String orgPwd,
			String hashpwd, boolean saveToDB, final ApiConfig apicfg,
			String... argv) {
		// Order of steps: check input, put credentials into apicfg, resolve the gateway if needed,
		// request the token, then register the account, save to the database and publish the
		// session. The switch at the end logs the outcome and clears stored data for some
		// failures.
		AAAStatus status = AAAStatus.NG;

		// A null user id or password becomes an empty string, so the trims and length checks below
		// never see null.
		orgPwd = (orgPwd == null) ? "" : orgPwd;
		userid = (userid == null) ? "" : userid;
				
		userid = userid.trim();
		orgPwd = orgPwd.trim();
				
		// Returns NG when the user id is blank or both the password and the hash are blank. This
		// early return skips the cleanup switch, so stored data is kept.
		if (userid.length() <= 0 || (orgPwd.trim().length() <= 0 && hashpwd.trim().length() <= 0)) {
			return status;
		} else {
			/**
			 * Set Account ID
			 */
			apicfg.userid = userid;
			/**
			 * Init Password
			 */
			if(orgPwd != null && orgPwd.trim().length() > 0){
				// A typed password wins over a supplied hash. The hash is recomputed from the
				// lowercased password, so "Secret" and "secret" give the same hash, while orgPwd
				// keeps the case as typed.
				apicfg.orgPwd = orgPwd.trim();
				apicfg.hashedPwd = MD5.encode(orgPwd.trim().toLowerCase()); 
			} else {
				// A null orgPwd marks a hash-only login. Later code then stores the hash instead
				// of an encrypted password.
				apicfg.orgPwd = null;//orgPwd=null 表示看log不是由密碼登入
				apicfg.hashedPwd = hashpwd;
			}
			
			
			// A new gateway is requested only when the config has none (a trimmed length of 0 or 1
			// counts as none), the UI offers no gateway input, and no gateway is configured.
			// Otherwise the existing value is used as is.
			if ((apicfg.ServiceGateway==null || apicfg.ServiceGateway.trim().length()<=1) && !ConfigUtility.showSGInput(ctx) && ConfigUtility.getConfigServiceGateway(ctx) == null) {
				/**
				 * Get Service Gateway
				 */
				status = requestServiceGateway(apicfg);
			} else {
				status = AAAStatus.OK;
			}
			
			// Everything below runs only when the gateway step gave OK; other statuses go straight
			// to the switch. If argv[0] is non-blank, argv[0] and argv[1] are passed to
			// requestToken as the OTP/captcha inputs; otherwise a plain token request is made.
			if(status == AAAStatus.OK) {
				/**
				 * Request Token
				 */
				if (argv != null && argv.length > 0
						&& argv[0] != null && argv[0].trim().length() > 0) {
					/**
					 * For OTP and Captcha Arguments
					 */
					status = requestToken(apicfg, argv[0], argv[1]);
				} else {
					/**
					 * For Initial Login
					 */
					status = requestToken(apicfg);
				}
			
				// This mirrors doBackgroundLogin's AccountManager update, but it has no
				// usedOpenIdLogin check, so open-ID logins are written too.
				if (status == AAAStatus.OK) { //login success
					if(ASUSWebstorage.enableAccountMgr) {
			            AccountManager accountManager = AccountManager.get(ctx.getApplicationContext());
			            AESEncryptor encryptor = new AESEncryptor(ctx.getApplicationContext());
			            String authToken = AWSAuthenticator.genTokenStr(apicfg, status.getTokenBinaryData());
			            String mAuthType = ConfigUtility.getAccountType(ASUSWebstorage.applicationContext);
			            String mUserId = apicfg.userid;
		            
			            Account account2 = null;
			            if(mAuthType != null && mUserId != null) {
			               account2 = new Account(mUserId, mAuthType);
			            }
		            
			            // The same rule applies: on a new add only the password is stored; on an
			            // existing account the password and a non-empty auth token are updated.
			            if(!StringUtility.isEmpty(apicfg.orgPwd)) {
			                if(!accountManager.addAccountExplicitly(account2, encryptor.encryption(apicfg.orgPwd), null)) {
			                	accountManager.setPassword(account2, encryptor.encryption(apicfg.orgPwd));
			                    if(!StringUtility.isEmpty(authToken)) {
			                    	accountManager.setAuthToken(account2, "com.teltario.asusservice.aws", authToken);
			                    }
			                }
			
			            } else if (!StringUtility.isEmpty(apicfg.hashedPwd)) {
				                if(!accountManager.addAccountExplicitly(account2, apicfg.hashedPwd, null)) {
			                		accountManager.setPassword(account2, apicfg.hashedPwd);
			                		if(!StringUtility.isEmpty(authToken)) {
			                			accountManager.setAuthToken(account2, "com.teltario.asusservice.aws", authToken);
			                   	 	}
			                	}
			            }
					}
					/*
					 * save to DataBase
					 * (Process No Error with Saving, Go To Save)
					 */
					if (saveToDB == true) {
						// saveToDB always returns OK, so status stays OK here.
						status = saveToDB(ctx, apicfg);
					}
					// The session is published after saving, so this reads back the row just
					// saved. When saveToDB is false, it reads whatever row was stored earlier for
					// this userid.
					ServiceInstance.getInstance().nowUseAccount = AwsAccountHelper.getAccount(ASUSWebstorage.applicationContext, apicfg.userid);
					ServiceInstance.getInstance().nowUserid = apicfg.userid;
					ServiceInstance.getInstance().nowDeviceid = "";
					ServiceInstance.getInstance().nowApicfg = apicfg;
					ASUSWebstorage.getAccSetting(apicfg.userid);
					// When a remote account interface is bound, it is told about the login with
					// the user id and hash. Any exception there is only logged and does not change
					// the status.
					if(ASUSWebstorage.asusAccountInterface != null) {
						try {
							ASUSWebstorage.asusAccountInterface.login(userid,apicfg.hashedPwd);
						} catch (RemoteException e) {
							AccessLogUtility.showErrorMessage(false,TAG,e.getMessage(),e);
						}catch (Exception e) {
							AccessLogUtility.showErrorMessage(false,TAG,e.getMessage(),e);
						}
					}
				}

				/*
				 * 可以離線
				 */
				SharedPreferencesUtility pfu = new SharedPreferencesUtility(ctx, "aws");
				// The offline flag and the Wi-Fi-only flag are set whenever the gateway step
				// succeeded, even if the token request then failed.
				pfu.setBooleanValue("is_first_offline", true);
				/*
				 * 只允許Wifi才能離線
				 */
				pfu.setBooleanValue("wifi_limit", true);
			}

		}
		// GO_CAPTCHA, OTP_LOCK, NG, PASSWORD_EXPIRED and PASSWORD_EMPTY remove the stored account.
		// Err keeps it. Statuses not listed, such as SHOW_OTP or MFA_REQUIRED, pass through with
		// no logging or cleanup.
		switch (status) {
		case OK:
			AccessLogUtility.showDebugMessage(true, TAG, "Login Success", null);
			break;
		case GO_CAPTCHA:
		case OTP_LOCK:
			clearDbAndMem(ctx);
			break;
		case NG:
			AccessLogUtility.showWarmMessage(false, TAG, "Login NG!!", null);
			clearDbAndMem(ctx);
			break;
		case Err:
			AccessLogUtility.showWarmMessage(false, TAG, "Login ERR!!", null);
			break;
		case PASSWORD_EXPIRED:
			AccessLogUtility.showWarmMessage(false, TAG, "Password Expired!!", null);
			clearDbAndMem(ctx);
			break;
		case PASSWORD_EMPTY:
			AccessLogUtility.showWarmMessage(false, TAG, "Password Empty!!", null);
			clearDbAndMem(ctx);
			break;
		}
		return status;
	}

	/**
	 * 
	 * @param apicfg
	 * @return
	 */
	public static AAAStatus doGetShareToken(final ApiConfig apicfg) {
		// Shared-token login: acquire a gateway, then a shared token, then reload the config for
		// the area. A null config or a blank area id returns NG with no request and no log.
		AAAStatus status = AAAStatus.NG;
		
		if(apicfg != null && apicfg.areaid != null && apicfg.areaid.trim().length() > 0) {
			/**
			 * Get Service Gateway By ShareToken
			 */
			status = acquireServiceGateway(apicfg);
			
			if (status == AAAStatus.OK) {
				/**
				 * Get ShareToken
				 */
				status = acquireSharedToken(apicfg);
				
				if(status == AAAStatus.OK) {
					// The config returned here is not used.
					ASUSWebstorage.getApiCfg(apicfg.areaid);
				}
			}
			
			// Only OK, NG and Err are logged; other statuses are returned without a log line.
			switch (status) {
			case OK:
				AccessLogUtility.showDebugMessage(true, TAG, "Login Success", null);
				break;
			case NG:
				AccessLogUtility.showWarmMessage(true, TAG, "Login NG", null);
				break;
			case Err:
				AccessLogUtility.showWarmMessage(true, TAG, "Login ERR", null);
				break;
			}	
		}
		return status;
	}

	/**
	 * 
	 * @param apicfg
	 * @return
	 */
	public static AAAStatus acquireSharedToken(final ApiConfig apicfg) {
		// Fetches a shared token and relay addresses into apicfg, then saves the config under its
		// area.
		BaseHelper helper = new GetSharedTokenHelper();
		AAAStatus status = AAAStatus.NG;
		
		// A blank brand is written back as null to both the global value and the config, so the
		// helper never sees an empty brand.
		if(ASUSWebstorage.brand == null || ASUSWebstorage.brand.trim().length() <= 0){
			ASUSWebstorage.brand = null;
			apicfg.brand = null;
		} else {
			apicfg.brand = ASUSWebstorage.brand;
		}
		
		// The stored account, when present, replaces userid and deviceId in apicfg, so the shared
		// token is requested for the saved login.
		AwsAccount account = AwsAccountHelper.getWebstorageAccount(ASUSWebstorage.applicationContext);

		if(account != null){//取出login account 資訊
			apicfg.userid = account.userId;
			apicfg.deviceId = account.deviceId;			
		}
		
		try {
			GetSharedTokenResponse response = (GetSharedTokenResponse) helper.process(apicfg);
			apicfg.setToken(response.getToken());
			apicfg.setInfoRelay(response.getInforelay());
			apicfg.setWebRelay(response.getWebrelay());
			// The mail relay changes only when the response has one, keeping a previously known
			// relay. The other relays are overwritten even with null.
			if(response.getMailRelay() != null) {
				apicfg.setMailRelay(response.getMailRelay());
			}
			apicfg.searchServer = response.getSearchserver();
			apicfg.mediaRelay = response.getMediarelay();
			apicfg.jobRelay = response.getJobRelay();
			
			// Area "0" or a blank area goes to the default config row; any other area id is saved
			// under its own key. For example, areaid "3" calls saveConfig(ctx, apicfg, "3"), while
			// "0" calls saveConfig(ctx, apicfg).
			if(apicfg.areaid != null && !apicfg.areaid.equals("0") && apicfg.areaid.trim().length() > 0){
				AwsConfigHelper.saveConfig(ASUSWebstorage.applicationContext, apicfg, apicfg.areaid);	
			} else {
				AwsConfigHelper.saveConfig(ASUSWebstorage.applicationContext, apicfg);
			}	
			status = AAAStatus.OK;
		} catch (HttpException e) {
			status = AAAStatus.Err;
			status.exceptionMsg = e.getMessage();
		} catch (SaxException e) {
			status = AAAStatus.Err;
			status.exceptionMsg = e.getMessage();
		} catch (CaptchaException e) {
			status = AAAStatus.GO_CAPTCHA;
			status.exceptionMsg = e.getMessage();
			status.setCaptchaUri(e.captchaUri);
			status.validateId = e.validateId;
		} catch (OTPAuthException e) {
			status = AAAStatus.SHOW_OTP;
			status.exceptionMsg = e.getMessage();
		} catch (OTPLockException e) {
			status = AAAStatus.OTP_LOCK;
			status.exceptionMsg = e.getMessage();
		} catch (NotConfirmEmailException e) {
			status = AAAStatus.WAIT_FOR_EMAIL_COMFIRM;
			status.exceptionMsg = e.getMessage();
		} catch (AAAException e) {
			status.exceptionMsg = e.getMessage();
		} catch (UrlException e) {
			status.exceptionMsg = e.getMessage();
		} catch (APIException e) {
			status.exceptionMsg = e.getMessage();
		} catch (Throwable e) {
		}
		return status;
	}

	/**
	 * 
	 * @param apicfg
	 * @return
	 */
	private static AAAStatus acquireServiceGateway(final ApiConfig apicfg) {
		// An existing non-blank gateway returns OK with no network call; only a missing or blank
		// one is fetched.
		AAAStatus status = AAAStatus.NG;
		BaseHelper helper = new AcquireServiceGatewayHelper();		
		try {
			if(apicfg== null || apicfg.ServiceGateway== null || (apicfg.ServiceGateway != null && apicfg.ServiceGateway.trim().length()==0)) {
				AcquireServiceGatewayResponse response = (AcquireServiceGatewayResponse) helper.process(apicfg);
				apicfg.ServiceGateway = response.getServicegateway();
			}
			status = AAAStatus.OK;
		} catch (HttpException e) {
			status = AAAStatus.Err;
			status.exceptionMsg = e.getMessage();
		} catch (SaxException e) {
			status = AAAStatus.Err;
			status.exceptionMsg = e.getMessage();
		} catch (NotConfirmEmailException e) {
			status = AAAStatus.WAIT_FOR_EMAIL_COMFIRM;
			status.exceptionMsg = e.getMessage();
		} catch (CaptchaException e) {
			status = AAAStatus.GO_CAPTCHA;
			status.exceptionMsg = e.getMessage();
			status.setCaptchaUri(e.captchaUri);
			status.validateId = e.validateId;
		} catch (OTPAuthException e) {
			status = AAAStatus.SHOW_OTP;
			status.exceptionMsg = e.getMessage();
		} catch (OTPLockException e) {
			status = AAAStatus.OTP_LOCK;
			status.exceptionMsg = e.getMessage();
		} catch (AAAException e) {
			status.exceptionMsg = e.getMessage();
		} catch (UrlException e) {
			status.exceptionMsg = e.getMessage();
		} catch (APIException e) {
			status.exceptionMsg = e.getMessage();
		} catch (Throwable e) {
		}
		return status;
	}

	/**
	 * 清理DB上的資訊
	 * @param ctx
	 */
	private static void clearDbAndMem(Context ctx) {
		// Only the stored account is removed; the ServiceInstance session fields are left
		// unchanged here.
		AwsAccountHelper.removeAccount(ctx);
	}

	/**
	 * saveToDB
	 * @param ctx
	 * @param apicfg
	 * @return
	 */
	private static AAAStatus saveToDB(Context ctx, final ApiConfig apicfg) {
		// For a specific area only that area's config is saved. For the default area, the account
		// row (user id, hash, plain password, which may be null) and the default config are saved.
		// The result is always OK.
		AAAStatus status = AAAStatus.NG;

		if (apicfg.areaid != null && !apicfg.areaid.equals("0") && apicfg.areaid.trim().length() > 0) {
			AwsConfigHelper.saveConfig(ctx, apicfg, apicfg.areaid);
		} else {
			AwsAccountHelper.saveAccount(ASUSWebstorage.applicationContext, apicfg.userid, apicfg.hashedPwd, apicfg.orgPwd);
			AwsConfigHelper.saveConfig(ctx, apicfg);
		}
		status = AAAStatus.OK;
		return status;
	}

	/**
	 * 
	 * @param apicfg
	 * @return
	 */
	public static AAAStatus requestToken(final ApiConfig apicfg, String... password18) {
		// Requests a token with optional extra inputs. password18[0] becomes the aux password and
		// password18[1] the validate id; both are trimmed, and blank values are not set.
		RequestTokenHelper helper = new RequestTokenHelper();
		
		// A blank auth domain is passed to the helper as null.
		String domain = ConfigUtility.getAuthDomain(ASUSWebstorage.applicationContext);
		if(domain != null && (domain.trim().length() <= 0 || domain.equals(""))) {
			domain = null;
		}
		helper.setAuthDomain(domain);
		
		if (password18 != null && password18.length > 0
				&& password18[0] != null && password18[0].trim().length() > 0) {
			helper.setAuxpassword(password18[0].trim());
		}
		
		if (password18 != null && password18.length > 0
				&& password18[1] != null && password18[1].trim().length() > 0) {
			helper.setValidateId(password18[1].trim());
		}		
		
		if(ASUSWebstorage.brand == null || ASUSWebstorage.brand.trim().length() <= 0){
			ASUSWebstorage.brand = null;
			apicfg.brand = null;
		} else {
			apicfg.brand = ASUSWebstorage.brand;
		}
		
		helper.setIsSwitchAssigned("0");
		AAAStatus status = AAAStatus.NG;
		/*
		 * Step 2
		 * Request Token
		 */
		try {
			/*
			 * Request Token將資訊重新取得然後存入
			 */
			RequestTokenResponse response = (RequestTokenResponse)helper.process(apicfg);
			//先取倒apicfg
			ApiConfig reApicfg = LoginHandler.genApiConfig(response, apicfg);
			//依 reApicfg.areaid 儲存到資料庫
			if (reApicfg.areaid != null && !reApicfg.areaid.equals("0") && reApicfg.areaid.trim().length() > 0) {
				// By this point genApiConfig has changed apicfg in place, including the
				// account-info fields. The config is saved by area using the same rule as
				// acquireSharedToken.
				AwsConfigHelper.saveConfig(ASUSWebstorage.applicationContext, reApicfg, reApicfg.areaid);	
			} else {
				AwsConfigHelper.saveConfig(ASUSWebstorage.applicationContext, reApicfg);
			}	
			
			// OK is set only after the save succeeds. The binary token is written onto the OK
			// constant only when present; otherwise the value from an earlier call stays there for
			// genTokenStr to read.
			status = AAAStatus.OK;
			//安全登入使用的bin的token並且儲存起來
			if(response.getBinaryData() != null) {
				status.setTokenBinaryData(response.getBinaryData());
			}
		} catch (HttpException e) {
			e.printStackTrace();
			// A transport failure gives Err, which doBackgroundLogin turns into an offline OK.
			status = AAAStatus.Err;
			AccessLogUtility.showErrorMessage(false,TAG,e.getMessage(),e);
			status.exceptionMsg = e.getMessage();
		} catch (ChangePasswordException e) {
			e.printStackTrace();
			// A ChangePasswordException from the server maps to PASSWORD_EXPIRED, and doLogin then
			// clears the stored account.
			status = AAAStatus.PASSWORD_EXPIRED;
			status.exceptionMsg = e.getMessage();
		} catch (PasswordEmptyException e) {
			e.printStackTrace();
			status = AAAStatus.PASSWORD_EMPTY;
			status.exceptionMsg = e.getMessage();
		} catch (SaxException e) {
			e.printStackTrace();
			status = AAAStatus.Err;
			status.exceptionMsg = e.getMessage();
		} catch (CaptchaException e) {
			e.printStackTrace();
			status = AAAStatus.GO_CAPTCHA;
			status.exceptionMsg = e.getMessage();
			status.setCaptchaUri(e.captchaUri);
			status.validateId = e.validateId;
		} catch (OTPAuthException e) {
			e.printStackTrace();
			status = AAAStatus.SHOW_OTP;
			status.exceptionMsg = e.getMessage();
		} catch (OTPLockException e) {
			e.printStackTrace();
			status = AAAStatus.OTP_LOCK;
			status.exceptionMsg = e.getMessage();
		} catch (NotConfirmEmailException e) {
			e.printStackTrace();
			status = AAAStatus.WAIT_FOR_EMAIL_COMFIRM;
			status.exceptionMsg = e.getMessage();
		} catch (AAAException e) {
			e.printStackTrace();
			status = AAAStatus.NG;
			status.exceptionMsg = e.getMessage();
		} catch (UrlException e) {
			e.printStackTrace();
			status = AAAStatus.NG;
			status.exceptionMsg = e.getMessage();
		} catch (LDPAException e){
			e.printStackTrace();
			// An LDPAException keeps its server status in errStatus.
			status = AAAStatus.LDPA_ERR;
			status.errStatus = e.status;
		} catch (AccountException e) {
			e.printStackTrace();
			// The server code is recorded on the current status (NG) and then mapped: 7 to
			// ACCOUNT_NOT_EXIST, 411 to ACCOUNT_CLOSE, 412 to ACCOUNT_SUSPENSION. Any other code
			// returns NG.
			status.errStatus = e.status;
			switch(e.status){
			case 7:
				status = AAAStatus.ACCOUNT_NOT_EXIST;
				break;
			case 411:
				status = AAAStatus.ACCOUNT_CLOSE;
				break;
			case 412:
				status = AAAStatus.ACCOUNT_SUSPENSION;
				break;
			}
		}
		catch (MFADeviceException e) {
			e.printStackTrace();
			status.errStatus = e.status;
			// Code 516 gives MFA_REQUIRED carrying the user id, midway token and delivery method
			// needed for the next step. Other codes leave NG.
			if(e.status == 516){
				status = AAAStatus.MFA_REQUIRED;
				status.setUseId(e.userId);
				status.setMidtoken(e.midwayToken);
				status.setTicketDeliveryMethod(e.ticketDeliveryMethod);
			}		
		} catch (APIException e) {
			e.printStackTrace();
			status = AAAStatus.NG;
			status.exceptionMsg = e.getMessage();
		}catch (Exception e) {
			// Exceptions outside the API hierarchy, such as a NumberFormatException from
			// genPackageInfo, leave status at NG.
			e.printStackTrace();
		}
		return status;
	}
	
	private static ApiConfig genApiConfigByAcquireToken(RequestTokenResponse value, final ApiConfig apicfg) {
		// Copies the token response into apicfg in place and returns the same object. Unlike
		// acquireSharedToken, the mail relay is overwritten even with null.
		apicfg.setToken(value.getToken());
		apicfg.refreshticket = value.getRefreshTicket();
				
		apicfg.setInfoRelay(value.getInforelay());
		apicfg.setWebRelay(value.getWebrelay());
		apicfg.setMailRelay(value.getMailrelay());
		apicfg.searchServer = value.getSearchserver();
		apicfg.mediaRelay = value.getMediarelay();
		apicfg.jobRelay = value.getJobRelay();
		apicfg.navigat = value.getNavigate();
		apicfg.omniSearch = value.getOmniSearch();
		apicfg.dpmServer = value.getDPM();
		apicfg.wopiServer = value.getWopi();
		
		// The existing chameleonDB value is kept when the response has none.
		if(value.getChameleonDB() != null) {
			apicfg.chameleonDB = value.getChameleonDB();
		}
		
		if(value.getStartOnUrl() != null && value.getStartOnUrl().trim().length() > 4) {
			apicfg.startOnUrl = value.getStartOnUrl();
		} else {
			apicfg.startOnUrl = null;
		}
				
		// The SPS URL is always cleared, and genPackageInfo likewise always sets enableSps to "0".
		apicfg.spsUrl = null;	
			
		/*
		 * Parse Attributes
		 */
		if(value.getPackageattrs() != null && !value.getPackageattrs().toLowerCase().equals("null")){
			// The trimmed attribute string is read by position: "1" at index 3 sets unlimited
			// capacity ("-1"), and "1" at index 4 clears the expiry date. For example, "00011"
			// does both, while "0001" sets only the capacity because its length is under 5. The
			// text "null" in any case is skipped.
			String packageattrs = value.getPackageattrs();
			if(packageattrs.trim().length() >= 4) {
				if(packageattrs.trim().substring(3,4).equals("1")) {
					apicfg.capacity = "-1"; //無限容量
				}
			}
			
			if(packageattrs.trim().length() >= 5) {
				if(packageattrs.trim().substring(4,5).equals("1")) {
					apicfg.expireDate = ""; //清空過期時間
				}
			}
		}
		
		//管理者資訊
		if(value.getTeamInfo() != null){
			apicfg.isAdministrator = value.getTeamInfo().getIsAdministrator();
			apicfg.commercialid = value.getTeamInfo().getCommercialid();	
		}
		
		// isPrivate comes from the local bypass-SSL setting, not from the response.
		apicfg.isPrivate = ConfigUtility.bypassSSL(ASUSWebstorage.applicationContext);
		apicfg.shareGroup = value.getShareGroup();
		
		if(value.getPackageinfo() != null) {
			// Package info runs after the attribute parse, so a non-null package capacity or an
			// expiry longer than 4 characters replaces the values set above.
			genPackageInfo(value.getPackageinfo(), apicfg);
		}
		
		return apicfg;
	}
	
	private static ApiConfig genApiConfigByGetAccountInfo(GetAccountInfoResponse response, ApiConfig apicfg) {
		/*
		 * 設定從Request獲得到的apicfg資訊
		 */
		apicfg.nickname = response.getNickName() != null ? response.getNickName() : apicfg.userid;
		apicfg.avatarid = response.getAvatarid();
		if(response.getPackageinfo() != null) {
			// The share group from package info replaces the one taken from the token response.
			apicfg.shareGroup = response.getPackageinfo().getSharegroup();
		}
		
		/*
		 * 這個資訊是為了log 收集所以要記錄
		 */
		apicfg.accountid = response.getAccount();
			
		/*
		 * 紀錄帳號資訊
		 */
		if(response.getPackageattrs() != null){
			apicfg.setPackageAttrs(response.getPackageattrs());
		}
		
		if(response.getActivateddate() != null){
			apicfg.setActivatedDate(response.getActivateddate());
		}
		
		if(response.getSourcetype() != null){
			apicfg.accountType = response.getSourcetype();
		}
		
		// A password-expiry time of 0 counts as not provided and keeps the existing value.
		if(response.getPwdexpiredtime() != 0){
			apicfg.pwdExpiredTime = response.getPwdexpiredtime();
		}
	
		/*
		 * 個網資資訊
		 */
		apicfg.usedquota = Long.toString(response.getUsedcapacity());
		
		/*
		 * 檢查方案資訊
		 */
		if(response.getPackageinfo() != null) {
			// Here package info runs before the attribute parse, the reverse of
			// genApiConfigByAcquireToken, so the attribute flags win. For example, attributes
			// "00011" with package capacity "100" end with capacity "-1".
			genPackageInfo(response.getPackageinfo(), apicfg);
		}
		
		/*
		 * Parse Attributes
		 */
		if(response.getPackageattrs() != null && !response.getPackageattrs().toLowerCase().equals("null")) {
			String packageattrs = response.getPackageattrs();
			if(packageattrs.trim().length() >= 4) {
				if(packageattrs.trim().substring(3,4).equals("1")) {
					apicfg.capacity = "-1"; //無限容量
				}
			}
			
			if(packageattrs.trim().length() >= 5) {
				if(packageattrs.trim().substring(4,5).equals("1")) {
					apicfg.expireDate = "";//清空過期時間
				}
			}			
		}
		
		//管理者資訊
		if(response.getTeamInfo() != null) {
			apicfg.isAdministrator = response.getTeamInfo().getIsAdministrator();
			apicfg.commercialid = response.getTeamInfo().getCommercialid();	
		}
	
		return apicfg;
	}

	public static ApiConfig genApiConfig(RequestTokenResponse value, final ApiConfig apicfg) {

		// The token response is applied first, so the account-info request below is made with the
		// config fields just copied in.
		ApiConfig reconfig = genApiConfigByAcquireToken(value, apicfg);
		
		GetAccountInfoHelper getAccountInfoHelper = new GetAccountInfoHelper();
		try {
			GetAccountInfoResponse response = (GetAccountInfoResponse) getAccountInfoHelper
					.process(reconfig);

			/*
			 * 紀錄帳號資訊
			 */
			if(response.getPackageattrs() != null){
				reconfig.setPackageAttrs(response.getPackageattrs());
			}
			
			if(response.getActivateddate() != null){
				reconfig.setActivatedDate(response.getActivateddate());
			}
			
			if(response.getSourcetype() != null){
				reconfig.accountType = response.getSourcetype();
			}
			
			// pwdExpiredTime is copied whenever a source type exists, even when it is 0. The later
			// copy in genApiConfigByGetAccountInfo skips 0, so that value then stays.
			if(response.getSourcetype() != null){
				reconfig.pwdExpiredTime = response.getPwdexpiredtime();
			}
			//判斷是否有從requestTokenResponse得到userId
			if(value.getUserId() != null && !value.getUserId().isEmpty()){
				reconfig.userid = value.getUserId();
			}

			reconfig = genApiConfigByGetAccountInfo(response, reconfig);
			
			/*
			 * 這裡個網資資訊有重複
			 */
			reconfig.usedquota = Long.toString(response.getUsedcapacity());
			
			reconfig.diskFreeSpace = response.getDiskFreeSpace();

			reconfig.homecloudusedspacemb = response.getHomecloudusedspacemb();

			//管理者資訊
			if(response.getTeamInfo() != null){
				reconfig.isAdministrator = response.getTeamInfo().getIsAdministrator();
				reconfig.commercialid = response.getTeamInfo().getCommercialid();
			}

		} catch (APIException e) {
			// If the account-info request fails, the config built from the token response alone is
			// returned. requestToken still saves it and reports OK.
			e.printStackTrace();
		}

		return reconfig;
	}
	
	private static void genPackageInfo(PackageInfo packageinfo, final ApiConfig reconfig) {
		// A null package info changes nothing.
		if (packageinfo != null) {

			// An expiry of 4 characters or fewer is ignored and the previous expireDate stays.
			if (packageinfo.getExpire() != null && packageinfo.getExpire().trim().length() > 4) {
				reconfig.expireDate = packageinfo.getExpire();
			}
			
			reconfig.enableDownloadAndOpen = packageinfo.getDownloadAndOpen();
			reconfig.enableDownloadWhiteList = packageinfo.getDownloadWhiteListEnable();
			reconfig.downloadWhiteList = packageinfo.getDownloadWhiteList();
			reconfig.enableOfficeDocOnlineEdit = packageinfo.getOfficeDocOnlineEdit();
			reconfig.enableCreatePublicShare = packageinfo.getEnableCreatePublicShare();
			
			// The omni-app flag is taken from the package only when a start-on URL exists;
			// otherwise it is 0. genApiConfigByAcquireToken sets startOnUrl before calling here.
			if(reconfig.startOnUrl != null && reconfig.startOnUrl.trim().length() > 0) {
				reconfig.enableOmniApp = packageinfo.getOmniapp();
			} else {
				reconfig.enableOmniApp = 0;
			}
			
			reconfig.enableSps = "0";

			// Full-text search is on when either full-text or omni-store search is 1. The result
			// is written back to packageinfo before being copied; for example, 0 and 1 give 1.
			if(packageinfo.getSearchFullText() == 1 || packageinfo.getSearchOmniStore() == 1) {
				packageinfo.setIsFullTxtSearch(1);
			} else {
				packageinfo.setIsFullTxtSearch(0);
			}
			
			reconfig.isFullTxtSearch = packageinfo.getIsFullTxtSearch();

			reconfig.packageDisplay = packageinfo.getDisplay();
			reconfig.enablePrivacyRiskAlarm = packageinfo.getEnablePrivacyRiskAlarm();
			reconfig.blockPrivacyRiskDownload = packageinfo.getBlockPrivacyRiskDownload();			
			reconfig.privacyThreshold = packageinfo.getPrivacyThreshold();
			
			// A null or non-numeric max file size throws here. That exception is not an
			// APIException, so it leaves genApiConfig uncaught.
			reconfig.maxFileSize = Long.parseLong(packageinfo.getMaxfilesize());
			
			// Capacity is kept unless the package gives a value other than the text "null".
			if(packageinfo.getCapacity() != null && !packageinfo.getCapacity().toLowerCase().equals("null")) {
				reconfig.capacity = packageinfo.getCapacity();
			}
			
			reconfig.offlinePreview = packageinfo.getOfflinePreview();
			// Collaboration-offline and file-size limits are read only when offline preview is 1;
			// otherwise their previous values stay.
			if(reconfig.offlinePreview == 1) {				
				reconfig.collaborationOffline = packageinfo.getCollaborationOffline();
				reconfig.filesizeLimit = packageinfo.getFilesizeLimit();
			}
		}
	}

	/**
	 * 
	 * @param apicfg
	 * @return
	 */
	private static AAAStatus requestServiceGateway(final ApiConfig apicfg) {
		BaseHelper helper = new RequestServiceGatewayHelper();
		AAAStatus status = AAAStatus.NG;

		// A blank global domain is reset to null in both the global value and the config, and the
		// same is done for brand below.
		if(ASUSWebstorage.domain == null || ASUSWebstorage.domain.trim().length() <= 0){
			ASUSWebstorage.domain = null;
			apicfg.domain = null;
		} else {
			apicfg.domain = ASUSWebstorage.domain;
		}
		
		if(ASUSWebstorage.brand == null || ASUSWebstorage.brand.trim().length() <= 0){
			ASUSWebstorage.brand = null;
			apicfg.brand = null;
		} else {
			apicfg.brand = ASUSWebstorage.brand;
		}
		
		try {
			RequestServiceGatewayResponse response = (RequestServiceGatewayResponse) helper.process(apicfg);
			
			// With a domain set, a non-blank domain-specific gateway and its area name take
			// priority over the general gateway.
			if(apicfg.domain != null && response.getWesservicegateway()!=null && response.getWesservicegateway().trim().length()>0) {
				apicfg.ServiceGateway = response.getWesservicegateway();
				apicfg.areaName = response.getWesareaname();
				status = AAAStatus.OK;
			}

			// Otherwise the general gateway fills an empty one. OK is set whenever either
			// assignment happens, and an existing gateway leaves status at NG.
			if(apicfg.ServiceGateway== null || (apicfg.ServiceGateway != null && apicfg.ServiceGateway.trim().length()==0)) {
				apicfg.ServiceGateway = response.getServicegateway();
				status = AAAStatus.OK;
			}
			// Response statuses 284 and 285 map to TERMS_OF_SERVICE_NOT_AGREE and
			// PRIVACY_POLICY_NOT_AGREE and skip the gateway check.
			if (response.getStatus() == 284) {		

				status = AAAStatus.TERMS_OF_SERVICE_NOT_AGREE;
			} else if (response.getStatus() == 285) {
				status = AAAStatus.PRIVACY_POLICY_NOT_AGREE;
			}
			else{
				// In project mode only gateway id "07" is accepted; in normal mode any id except
				// "07" is accepted. A rejected id becomes ACCOUNT_PASSWORD_ERROR.
				if(ConfigUtility.isProjectMode(ASUSWebstorage.applicationContext))
					status = checkServiceGateway(apicfg.ServiceGateway,true,status);
				else
					status = checkServiceGateway(apicfg.ServiceGateway,false,status);
			}
		} catch (HttpException e) {
			status = AAAStatus.Err;
			status.exceptionMsg = e.getMessage();
		} catch (SaxException e) {
			status = AAAStatus.Err;
			status.exceptionMsg = e.getMessage();
		} catch (NotConfirmEmailException e) {
			status = AAAStatus.WAIT_FOR_EMAIL_COMFIRM;
			status.exceptionMsg = e.getMessage();
		} catch (CaptchaException e) {
			status = AAAStatus.GO_CAPTCHA;
			status.exceptionMsg = e.getMessage();
			status.setCaptchaUri(e.captchaUri);
			status.validateId = e.validateId;
		} catch (OTPAuthException e) {
			status = AAAStatus.SHOW_OTP;
			status.exceptionMsg = e.getMessage();
		} catch (OTPLockException e) {
			status = AAAStatus.OTP_LOCK;
			status.exceptionMsg = e.getMessage();
		} catch (AAAException e) {
			// Unlike the other request methods, an AAAException here maps to
			// ACCOUNT_PASSWORD_ERROR rather than NG.
			status = AAAStatus.ACCOUNT_PASSWORD_ERROR;
			status.exceptionMsg = e.getMessage();
		} catch (UrlException e) {
			status.exceptionMsg = e.getMessage();
		} catch (APIException e) {
			status.exceptionMsg = e.getMessage();
		} 

		return status;
	}

	/**
	 * For 登出
	 * @param ctx
	 *            Context
	 * @return Status
	 */
	public static boolean doLogout(Context ctx) {
		// Logout only removes the stored account through AwsAccountHelper and returns that
		// helper's result.
		return AwsAccountHelper.removeAccount(ctx);
	}

	/**
	 * 驗證APICfg是否存在及可用
	 * 
	 * @param apicfg1 未使用
	 * @return Status
	 */
	public static AAAStatus validateApiCfg(final ApiConfig apicfg1) {
		// The argument is ignored; the area "0" config is always used. A token is requested only
		// when online and the token is empty. A missing config gives Err, and all other cases
		// return OK without a request.
		AAAStatus status = AAAStatus.OK;
		ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
		
		
		if(apicfg != null){
			if (ASUSWebstorage.haveInternet() && StringUtility.isEmpty(apicfg.getToken())) {
				/*
				 * 未登入網站或是登入資訊會過 request token
				 */
				status = requestToken(apicfg);
			}
		} else {
			status = AAAStatus.Err;
		}
		return status;
	}
	
	/**
	 * 依 service gateway 編號判斷是否允許登入
	 * @param servicegateway
	 * @param isSPS
	 * @param status
	 * @return
	 */
	private static AAAStatus checkServiceGateway(String servicegateway, boolean isSPS,AAAStatus status) {
		// Takes the first dot-separated label of the gateway and removes "sgd" from it. For
		// example, "sgd07.a.b" gives "07" and "sgd03.a.b" gives "03".
		String servcieid = servicegateway.split("\\.")[0];
		servcieid = servcieid.replace("sgd", "");
		
		if(isSPS && servcieid.equals("07") || (!isSPS && !servcieid.equals("07")))
			return status;		
		else
			return AAAStatus.ACCOUNT_PASSWORD_ERROR;	
	}	


	/**
	 * AAAStatus
	 */
	public static enum AAAStatus {
		/**
		 * Each constant carries an int code read by getInt and getString and mapped back by
		 * getType. Enum constants are single shared instances, so the extra fields below are
		 * shared by every caller and keep earlier values until overwritten.
		 */
		EXCEPTION(-1), 
		OK(0), 
		NG(1), 
		Err(2), 
		FREEZE(3), 
		SHOW_OTP(4), 
		OTP_LOCK(5), 
		GO_CAPTCHA(6), 
		OTP_NG(7), 
		WAIT_FOR_EMAIL_COMFIRM(8), 
		LDPA_ERR(9),
		HAS_PRIVILEGE(10),
		HAS_PRIVILEGE_UNLIMITED(11),
		SPACE_OVER_3TB(12),
		SPACE_BUSINESS(13),				
		TERMS_OF_SERVICE_NOT_AGREE(14),
		PRIVACY_POLICY_NOT_AGREE(15),		
		ACCOUNT_PASSWORD_ERROR(16),
		CONFIG_NULL_ERROR(17),
		PASSWORD_EXPIRED(18),
		PASSWORD_EMPTY(19),
		ACCOUNT_NOT_EXIST(20),
		ACCOUNT_CLOSE(21),
		ACCOUNT_SUSPENSION(22),
		MFA_REQUIRED(23);

		/* 驗證回應 ID */
		private final int key_id;

		/**
		 * Set when a captcha exception arrives, together with validateId.
		 */
		private String captchaUri;

		private String tokenBinaryData;

		/**
		 * Public, and written directly by the request methods before the status is returned.
		 */
		public String exceptionMsg;

		/**
		 * Written by requestToken for LDPA, account and MFA exceptions, and read through
		 * getErrStatus.
		 */
		private int errStatus;
		
		/**
		 * The captcha validate id; requestToken accepts such an id as its second extra argument.
		 */
		private String validateId;
		private String useId;
		private String midtoken;
		private String ticketDeliveryMethod;
		/**
		 * Constructor Methods
		 * 
		 * @param val
		 *            Status Value
		 */
		AAAStatus(int val) {
			/**
			 * Set This Value
			 */
			key_id = val;
		}

		/**
		 * Method: getType 取得目前的狀態
		 * 
		 * @param val
		 *            Status Value
		 * @return 回傳狀態 Class
		 */
		public static AAAStatus getType(int val) {
			// Unknown codes map to Err. Code 9 (LDPA_ERR) has no case either, so getType(9) also
			// returns Err.
			AAAStatus status = AAAStatus.Err;
			switch (val) {
			case 0:
				status = AAAStatus.OK;
				break;
			case 1:
				status = AAAStatus.NG;
				break;
			case 3:
				status = AAAStatus.FREEZE;
				break;
			case 4:
				status = AAAStatus.SHOW_OTP;
				break;
			case 5:
				status = AAAStatus.OTP_LOCK;
				break;
			case 6:
				status = AAAStatus.GO_CAPTCHA;
				break;
			case 7:
				status = AAAStatus.OTP_NG;
				break;
			case 8:
				status = AAAStatus.WAIT_FOR_EMAIL_COMFIRM;
				break;
			case 10:
				status = AAAStatus.HAS_PRIVILEGE;
				break;
			case 11:
				status = AAAStatus.HAS_PRIVILEGE_UNLIMITED;
				break;
			case 12:
				status = AAAStatus.SPACE_OVER_3TB;
				break;
			case 13:
				status = AAAStatus.SPACE_BUSINESS;
				break;
			case 14:
				status = AAAStatus.TERMS_OF_SERVICE_NOT_AGREE;
				break;
			case 15:
				status = AAAStatus.PRIVACY_POLICY_NOT_AGREE;
				break;
			case 16:
				status = AAAStatus.ACCOUNT_PASSWORD_ERROR;
				break;
			case 17:
				status = AAAStatus.CONFIG_NULL_ERROR;
				break;
			case 18:
				status = AAAStatus.PASSWORD_EXPIRED;
				break;
			case 19:
				status = AAAStatus.PASSWORD_EMPTY;
				break;
			case 20:
				status = AAAStatus.ACCOUNT_NOT_EXIST;
				break;
			case 21:
				status = AAAStatus.ACCOUNT_CLOSE;
				break;
			case 22:
				status = AAAStatus.ACCOUNT_SUSPENSION;
				break;
			case 23:
				status = AAAStatus.MFA_REQUIRED;
				break;
			case -1:
				status = AAAStatus.EXCEPTION;
				break;
			default:
				status = AAAStatus.Err;
				break;
			}
			return status;
		}

		/**
		 * Method getInt 取得狀態值
		 * 
		 * @return 回傳狀態值
		 */
		public int getInt() {
			return key_id;
		}

		public String getCaptchaUri() {
			return captchaUri;
		}

		public void setCaptchaUri(String captchaUri) {
			this.captchaUri = captchaUri;
		}
		
		/**
		 * Method getString 取得狀態值
		 * 
		 * @return 回傳狀態值(字串)
		 */
		public String getString() {
			// The same code as getInt, as a decimal string; for example, OK gives "0".
			return String.valueOf(key_id);
		}

		/**
		 * @return the tokenBinaryData
		 */
		public String getTokenBinaryData() {
			return tokenBinaryData;
		}

		public int getErrStatus() {
			return errStatus;
		}

		/**
		 * @param tokenBinaryData the tokenBinaryData to set
		 */
		public void setTokenBinaryData(String tokenBinaryData) {
			this.tokenBinaryData = tokenBinaryData;
		}

		public String getValidateId() {
			return validateId;
		}

		public String getUseId() {
			return useId;
		}

		public void setUseId(String useId) {
			this.useId = useId;
		}

		public String getMidtoken() {
			return midtoken;
		}

		public void setMidtoken(String midtoken) {
			this.midtoken = midtoken;
		}

		public String getTicketDeliveryMethod() {
			return ticketDeliveryMethod;
		}

		public void setTicketDeliveryMethod(String ticketDeliveryMethod) {
			this.ticketDeliveryMethod = ticketDeliveryMethod;
		}
	}
}
