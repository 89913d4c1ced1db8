/*
 * Runs a sign-in as a background task and turns its outcome into UI. doInBackground builds a fresh
 * ApiConfig, calls LoginHandler.doLogin and, only on OK, queries a privilege status that may
 * replace the result with a space-offer status. The resulting AAAStatus is kept in the aaaStatus
 * field and read by onPostExecute on the UI thread, which picks exactly one dialog or next step
 * for it. Most paths that go on end in saveSG, which persists local settings, followed by
 * successLogin. Several protected hooks, such as goCaptcha, goMFADevice and connectFail, are empty
 * here, so those outcomes do nothing unless a subclass overrides them.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.handler.LoginHandler.AAAStatus;
import com.zallenor.asuswebstorage.sqlite.helper.LocalSettingHelper;
import com.zallenor.asuswebstorage.utility.AWSUtility;
import com.zallenor.asuswebstorage.utility.AppUtility;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.utility.StringUtility;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.component.MaterialDialog;
import com.zallenor.asuswebstorage.view.component.MaterialDialogComponent;
import com.zallenor.utils.codec.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.AccumulatePrivilegeResponse;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.HasPrivilegeResponse;
import net.obmevia.aws.api.entity.Provision;
import net.obmevia.aws.api.exception.NoMoreWSSpaceException;
import net.obmevia.aws.api.helper.AccumulatePrivilegeHelper;
import net.obmevia.aws.api.helper.HasPrivilegeHelper;
import net.obmevia.utility.MD5;

public class LoginTask extends BaseAsyncTask {
	/**
	 * Read by doInBackground and saveSG. It overrides the configured gateway only when its trimmed
	 * length exceeds one character. saveSG stores it when it has any non-blank character.
	 */
	public String userDefineServiceGateway = null;
	public static final String TAG = "LoginTask";
	/**
	 * Counts retries of the accumulate-privilege claim. Tracing failures: the count goes 0, 1, 2,
	 * 3 across clicks, and once it reaches 3 the retry button is gone. That gives at most three
	 * retries after the first attempt.
	 */
	private int retryCount = 0;
	private String uid;
	private String pwd;
	private String hashedPwd;
	/**
	 * Written by doInBackground and read by onPostExecute, so it carries the whole outcome between
	 * the two threads.
	 */
	private AAAStatus aaaStatus;
	private String captcha;
	private String validateId;
	/**
	 * Holds the most recently shown material dialog. Each show method replaces it, and onCancelled
	 * dismisses it.
	 */
	private MaterialDialogComponent materialDialogComponent;

	/**
	 * captchaResult is optional. Element 0 is the captcha answer and element 1 the validation id,
	 * and each is kept only when non-blank after trimming. With no extra arguments both stay null,
	 * and doInBackground uses the plain doLogin overload.
	 */
	public LoginTask(Context context, String uid, String pwd, String hashedPwd, String... captchaResult) {
		this.context = context;
		this.uid = uid;
		this.pwd = pwd;
		this.hashedPwd = hashedPwd;
		if (captchaResult == null || captchaResult.length == 0) {
			return;
		}

		if (captchaResult[0] != null && captchaResult[0].trim().length() > 0) {
			this.captcha = captchaResult[0].trim();
		}

		if (captchaResult[1] != null && captchaResult[1].trim().length() > 0) {
			this.validateId = captchaResult[1].trim();
		}
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		// Reset each run, so an exception thrown before a status is assigned leads to the error
		// dialog.
		aaaStatus = AAAStatus.Err;

		try {
			publishProgress(0);
			ASUSWebstorage.clearAccountAndApiCfg();
			apiConfig = new ApiConfig();
			apiConfig.isPrivate = ConfigUtility.bypassSSL(context);

			// A caller-supplied gateway wins; otherwise the configured gateway is used when
			// present. If neither applies, ServiceGateway is left as the new ApiConfig set it.
			if (userDefineServiceGateway != null && userDefineServiceGateway.trim().length() > 1) {
				apiConfig.ServiceGateway = userDefineServiceGateway;
			} else {
				if (ConfigUtility.getConfigServiceGateway(context) != null) {
					apiConfig.ServiceGateway = ConfigUtility.getConfigServiceGateway(context);
				}
			}

			// Without a connection no request is made, and the status stays Err.
			if (ASUSWebstorage.haveInternet()) {
				// The captcha overload is used only when the constructor kept a non-blank captcha
				// answer.
				if (captcha != null) {
					aaaStatus = LoginHandler.doLogin(context, uid, pwd, hashedPwd, true, apiConfig, captcha, validateId);
				} else {
					aaaStatus = LoginHandler.doLogin(context, uid, pwd, hashedPwd, true, apiConfig);
				}

			} else {
				aaaStatus = AAAStatus.Err;
			}
			// Only OK goes on to the privilege check. GO_CAPTCHA saves settings first, and every
			// other status returns at once for onPostExecute to handle.
			switch (aaaStatus) {
			case OK:
				break;
			case GO_CAPTCHA:
				saveSG();
				aaaStatus.setCaptchaUri(aaaStatus.getCaptchaUri());
				return null;
			default:
				return null;
			}

			// 檢查空間
			int result = callHasPrivilege();
			// Maps the privilege status. 0 becomes an offer, the unlimited one when capacity is
			// "-1", while 224 and 277 become space dialogs. Any other code, including -1 from a
			// failed request, leaves aaaStatus at OK, so the login simply succeeds.
			switch (result) {
			case 0:
				if (apiConfig.capacity.equals("-1")) {
					aaaStatus = AAAStatus.HAS_PRIVILEGE_UNLIMITED;
				} else {
					aaaStatus = AAAStatus.HAS_PRIVILEGE;
				}
				break;
			case 224:
				aaaStatus = AAAStatus.SPACE_OVER_3TB;
				break;
			case 277:
				aaaStatus = AAAStatus.SPACE_BUSINESS;
				break;
			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Dismisses any open material dialog so it does not outlive the cancelled task.
		if (materialDialogComponent != null) {
			materialDialogComponent.dismiss();
		}
		this.cancel(true);
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try {
			// Skips all UI when the context is gone or its Activity has no window. The context is
			// cast to Activity, so a non-Activity context throws here and is swallowed by the
			// catch below.
			if (context == null || ((Activity) context).getWindow() == null) {
				return;
			}
			switch (aaaStatus) {
			case OK:
				saveSG();
				// Only a plain OK resets the agreement flags, after settings are saved and before
				// moving on.
				saveUserAgreement();
				successLogin();
				break;
			case GO_CAPTCHA:
				saveSG();
				goCaptcha(aaaStatus.getCaptchaUri(), aaaStatus.getValidateId());
				break;
			case HAS_PRIVILEGE:
				showPrivilegeDialog();
				break;
			case HAS_PRIVILEGE_UNLIMITED:
				showUnlimitedPrivilegeDialog();
				break;
			case SPACE_OVER_3TB:
				showSpaceDialog(context.getString(R.string.add_space_over3tb_message));
				break;
			case SPACE_BUSINESS:
				showSpaceDialog(context.getString(R.string.add_space_business_message));
				break;
			case NG:
				showNGDialog();
				break;
			case Err:
				showErrorDialog();
				break;
			case FREEZE:
				showFreezeDialog();
				break;
			case WAIT_FOR_EMAIL_COMFIRM:
				showEmailConfirm();
				break;
			case SHOW_OTP:
				saveSG();
				goOtp();
				break;
			case OTP_LOCK:
				saveSG();
				otpLock();
				break;
			case OTP_NG:
				saveSG();
				otpNg();
				break;
			case LDPA_ERR:
				showLDPAErrFunction(aaaStatus.getErrStatus());
				break;
			case PRIVACY_POLICY_NOT_AGREE:
				onPrivacyPolicyFail();
				break;
			case TERMS_OF_SERVICE_NOT_AGREE:
				onTermOfServiceFail();
				break;
			case ACCOUNT_PASSWORD_ERROR:
				AlertDialogComponent.showMessage(context, null, context.getString(R.string.dialog_login_fail_authen));
				break;
			case PASSWORD_EXPIRED:
				// The button opens a password-change page in a browser, and the dialog is made
				// non-cancelable.
				AlertDialogComponent.showMessage(context, context.getString(R.string.password_message_expired_title), context.getString(R.string.password_message_expired), context.getString(R.string.header_changepwd), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String basicInfo = apiConfig.ServiceGateway.replace("/sg", "");
						String deviceName = Build.DEVICE;
						try {
							// The device name is Base64-encoded, then URL-encoded, for the
							// clientInfo string. If either step throws, the value as far as it got
							// is used.
							deviceName = Base64.encodeToBase64String(deviceName, "UTF-8");
							deviceName = URLEncoder.encode(deviceName, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						String clientInfo = "sid=" + ApiCookies.sid + "&osVersion=" + Build.VERSION.RELEASE + "&clientVersion=" + ApiCookies.v_ClientVersion + "(1020)" + "&deviceName=" + deviceName + "&deviceMaker=" + Build.MANUFACTURER + "&deviceModel=" + Build.MODEL;
						try {
							// The whole clientInfo string becomes one Base64 parameter. If
							// encoding throws, the parameter is sent empty.
							clientInfo = "&clientInfo=" + Base64.encodeToBase64String(clientInfo, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							clientInfo = "&clientInfo=";
							e.printStackTrace();
						}

						Uri url = Uri.parse("https://" + basicInfo + "/navigate/pwd/expired/?uid=" + apiConfig.userid + "&pr=" + context.getString(R.string.app_scheme) + "&ur=" + context.getString(R.string.pwd_host) + clientInfo);

						Intent pwdIntent = new Intent(Intent.ACTION_VIEW, url);
						try {
							context.startActivity(pwdIntent);
						} catch (ActivityNotFoundException e) {
							// With no app to handle the URL, an error message is shown instead.
							AlertDialogComponent.showMessage(context, context.getString(R.string.dialog_error), context.getString(R.string.cannot_open_file_format_message));
						}
					}
				}).setCancelable(false);
				break;
			case PASSWORD_EMPTY:
				showPasswordEmptyDialog();
				break;
			case MFA_REQUIRED:
				// MFA data carried by the status object is handed to the goMFADevice hook, which
				// is empty here.
				goMFADevice(aaaStatus.getUseId(), aaaStatus.getMidtoken(), aaaStatus.getTicketDeliveryMethod());
				break;
			case ACCOUNT_NOT_EXIST:
				AlertDialogComponent.showMessage(context, null, context.getString(R.string.login_new_status_7));
				break;
			// Closed and suspended accounts share one message.
			case ACCOUNT_CLOSE:
			case ACCOUNT_SUSPENSION:
				AlertDialogComponent.showMessage(context, null, context.getString(R.string.login_new_status_411));
				break;
			// Unlisted statuses get the same message as the error dialog, but without calling
			// connectFail.
			default:
				AlertDialogComponent.showMessage(context, null, context.getString(R.string.dialog_na_server));
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Runs when the user taps the resend button on the confirmation dialog; it does nothing here.
	 */
	protected void onResendConfirmMail() {

	}

	private void showEmailConfirm() {
		AlertDialogComponent.showMessage(context, context.getString(R.string.Form_not_activate_WebStorage_ID), context.getString(R.string.popup_msg_have_not_avtivate_send_email_again), context.getString(R.string.Btn_send_verification_mail_again), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				onResendConfirmMail();
			}
		}, null, null);
	}

	/**
	 * Receives the captcha URI and validation id from the GO_CAPTCHA status and is empty here. A
	 * new LoginTask given the answer and the id as captchaResult would send them to doLogin.
	 */
	protected void goCaptcha(String captchaUri, String validateId) {

	}

	/**
	 * Yes starts AccumulatePrivilegeTask, whose result dialog then finishes the login. No saves
	 * settings and logs in without claiming the space.
	 */
	private void showPrivilegeDialog() {
		materialDialogComponent = new MaterialDialogComponent(context);
		materialDialogComponent.showMessage(context.getString(R.string.add_space_free_title), context.getString(R.string.add_space_free_info), context.getString(R.string.app_yes), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				materialDialogComponent.dismiss();
				new AccumulatePrivilegeTask().execute();
			}
		}, context.getString(R.string.app_no), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				materialDialogComponent.dismiss();
				saveSG();
				successLogin();
			}
		});
		materialDialogComponent.show();
	}

	/**
	 * Shows the unlimited-space message first, and confirming leads on to the regular offer from
	 * showPrivilegeDialog. The other listener saves settings and logs in.
	 */
	private void showUnlimitedPrivilegeDialog() {
		materialDialogComponent = new MaterialDialogComponent(context);
		materialDialogComponent.showView(getSpaceDialogView(context.getString(R.string.add_space_unlimited_message)), null, context.getString(R.string.Btn_confirm), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				materialDialogComponent.dismiss();
				showPrivilegeDialog();
			}
		}, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				materialDialogComponent.dismiss();
				saveSG();
				successLogin();
			}
		});
		materialDialogComponent.show();
	}

	/**
	 * Single-button dialog. Confirming saves settings and completes login, so these space statuses
	 * never stop sign-in.
	 */
	private void showSpaceDialog(String message) {
		materialDialogComponent = new MaterialDialogComponent(context);
		materialDialogComponent.showView(getSpaceDialogView(message), context.getString(R.string.Btn_confirm), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				materialDialogComponent.dismiss();
				saveSG();
				successLogin();
			}
		});
		materialDialogComponent.show();
	}

	/**
	 * Acknowledging the error calls connectFail, which is a no-op here.
	 */
	private void showErrorDialog() {
		AlertDialogComponent.showMessage(context, null, context.getString(R.string.dialog_na_server), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				connectFail();
			}
		});
	}

	/**
	 * Acknowledging logs out, returns to the intro screen and finishes the current Activity.
	 */
	private void showFreezeDialog() {
		AlertDialogComponent.showMessage(context, null, context.getString(R.string.dialog_warning), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ASUSWebstorage.logoutAndGoIntro(context);
				((Activity) context).finish();
			}
		});
	}

	/**
	 * Acknowledging calls loginFail, which by default finishes the Activity.
	 */
	private void showNGDialog() {
		AlertDialogComponent.showMessage(context, null, context.getString(R.string.dialog_login_fail_empty_title), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				loginFail();
			}
		});
	}

	protected void goMFADevice(String useId, String midToken, String ticketDeliveryMethod) {

	}

	/**
	 * otpLock, goOtp and otpNg show the same warning with no button action. The OTP cases save
	 * settings before calling them.
	 */
	protected void otpLock() {
		AlertDialogComponent.showMessage(context, context.getString(R.string.dialog_warning), context.getString(R.string.OTP_nomobilesupport), context.getString(R.string.app_continue), null);
	}

	protected void goOtp() {
		AlertDialogComponent.showMessage(context, context.getString(R.string.dialog_warning), context.getString(R.string.OTP_nomobilesupport), context.getString(R.string.app_continue), null);
	}

	protected void otpNg() {
		AlertDialogComponent.showMessage(context, context.getString(R.string.dialog_warning), context.getString(R.string.OTP_nomobilesupport), context.getString(R.string.app_continue), null);
	}

	/**
	 * The message text is looked up from the LDPA error status carried by the status object.
	 */
	private void showLDPAErrFunction(int errStatusno) {
		AlertDialogComponent.showMessage(context, context.getString(R.string.dialog_warning), AWSUtility.getLDPAMessage(context, errStatusno), context.getString(R.string.app_continue), null);
	}

	private void showPasswordEmptyDialog() {
		AlertDialogComponent.showMessage(context, null, context.getString(R.string.reset_password_message), null);
	}

	protected void onPrivacyPolicyFail() {

	}

	protected void onTermOfServiceFail() {

	}

	protected void connectFail() {

	}

	protected void loginFail() {
		((Activity) context).finish();
	}

	/**
	 * The shared end of every successful path. It sets up the ASUSWebstorage upload receiver and
	 * offline binding, starts BindDownloadServiceTask and moves to the next page via goNextPage,
	 * then cancels this task.
	 */
	protected void successLogin() {
		ASUSWebstorage.setPhotoAutoUploadReceiver();
		ASUSWebstorage.setBindOfflineServiceTask();
		new BindDownloadServiceTask(context, false).execute((Void[]) null);
		AWSUtility.goNextPage(context);
		this.cancel(true);
	}

	/**
	 * Claims the free space off the UI thread. Status 0 shows success; otherwise a retry dialog
	 * appears until retryCount passes 2, after which only an OK button remains. Every final button
	 * saves settings and calls successLogin, so login goes ahead whether or not the claim worked.
	 */
	public class AccumulatePrivilegeTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... arg0) {
			return callAccumulatePrivilege();
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				final MaterialDialog mMaterialDialog = new MaterialDialog(context);
				mMaterialDialog.setMessage(R.string.add_space_free_success);
				mMaterialDialog.setPositiveButton(R.string.start_now_btn, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						saveSG();
						successLogin();
					}
				});
				mMaterialDialog.show();
			} else {
				if (retryCount > 2) {
					final MaterialDialog mMaterialDialog = new MaterialDialog(context);
					mMaterialDialog.setMessage(R.string.add_space_free_ng_info);
					mMaterialDialog.setPositiveButton(R.string.app_ok, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mMaterialDialog.dismiss();
							saveSG();
							successLogin();
						}
					});
					mMaterialDialog.show();
				} else {
					final MaterialDialog mMaterialDialog = new MaterialDialog(context);
					mMaterialDialog.setMessage(R.string.add_space_free_ng);
					mMaterialDialog.setPositiveButton(R.string.add_space_free_retry, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Incremented before re-running, so the next failure is compared
							// against the updated count.
							retryCount++;
							mMaterialDialog.dismiss();
							new AccumulatePrivilegeTask().execute();
						}
					});
					mMaterialDialog.setNegativeButton(R.string.app_cancel, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mMaterialDialog.dismiss();
							saveSG();
							successLogin();
						}
					});
					mMaterialDialog.show();
				}
			}
		}
	}

	/**
	 * Builds a TextView holding the message, a line break and a tappable learn-more span. The span
	 * opens a help page in a browser and adds a language parameter when
	 * AppUtility.isTaiwanLanguage is true.
	 */
	private View getSpaceDialogView(String message) {
		SpannableString learnMore = StringUtility.makeLinkSpan(context.getString(R.string.add_space_learn_more), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String absoluteHelpCenterLinkShowFAQ = "https://support.asuswebstorage.com/estorage/eservice/1028/FAQSearchKnowledgeBase.aspx?Menu=9";
				if (AppUtility.isTaiwanLanguage(context)) {
					absoluteHelpCenterLinkShowFAQ = absoluteHelpCenterLinkShowFAQ + "&langid=zh_tw";
				}
				try {
					Uri url = Uri.parse(absoluteHelpCenterLinkShowFAQ);
					Intent view = new Intent(Intent.ACTION_VIEW, url);
					try {
						context.startActivity(view);
					} catch (ActivityNotFoundException e) {
						AlertDialogComponent.showMessage(context, context.getString(R.string.dialog_error), context.getString(R.string.cannot_open_file_format_message));
					}
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});

		TextView textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textView.setPadding(10, 10, 10, 10);
		textView.setText(message + "\n");
		textView.append(learnMore);
		StringUtility.makeLinksFocusable(textView);
		return textView;
	}

	/**
	 * On API 23 and newer, only Build.SERIAL is checked. Older versions first check the telephony
	 * device id, or the MAC address when that id is empty. A result of 0 or 275 triggers a second
	 * check with Build.SERIAL whose result is returned; any other result is returned as is.
	 */
	private int callHasPrivilege() {
		if (Build.VERSION.SDK_INT >= 23) {
			final int result = hasPrivilege(Build.SERIAL);
			return result;
		} else {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			final String deviceId = telephonyManager.getDeviceId();
			final int result = hasPrivilege(StringUtility.isEmpty(deviceId) ? ASUSWebstorage.getMacAddress() : deviceId);
			if (result == 0 || result == 275) {
				return hasPrivilege(Build.SERIAL);
			} else {
				return result;
			}
		}
	}

	/**
	 * Sends the user id, an MD5 of the trimmed, lower-cased orgPwd and the device provisioning
	 * data, and returns the server status. NoMoreWSSpaceException maps to 224, which
	 * doInBackground turns into SPACE_OVER_3TB. Any other failure, including a null orgPwd, gives
	 * -1.
	 */
	private int hasPrivilege(String uuid) {
		int result = 0;
		try {
			Provision provisionInput = new Provision(ApiCookies.c_ClientType, ApiCookies.v_ClientVersion, Build.BRAND, Build.MODEL, Build.PRODUCT, uuid, ApiCookies.macaddr);
			String token = "";
			String oripwd = apiConfig.orgPwd;
			oripwd = oripwd.trim();
			oripwd = oripwd.toLowerCase();
			String pwd = MD5.encode(oripwd);
			HasPrivilegeHelper request = new HasPrivilegeHelper(apiConfig.userid, pwd, token, provisionInput);
			HasPrivilegeResponse response = (HasPrivilegeResponse) request.process(apiConfig);
			result = response.getStatus();
		} catch (NoMoreWSSpaceException e) {
			e.printStackTrace();
			result = 224;
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}
		return result;
	}

	/**
	 * Same request shape as hasPrivilege, but it reads the stored config from getApiCfg("0") and
	 * always uses Build.SERIAL. Any exception, including a null config, yields -1, which the task
	 * treats as a failed claim.
	 */
	private int callAccumulatePrivilege() {
		int result = 0;
		try {
			ApiConfig apiCfg = ASUSWebstorage.getApiCfg("0");
			Provision provisionInput = new Provision(ApiCookies.c_ClientType, ApiCookies.v_ClientVersion, Build.BRAND, Build.MODEL, Build.PRODUCT, Build.SERIAL, ApiCookies.macaddr);
			String token = "";
			String oripwd = apiCfg.orgPwd;
			oripwd = oripwd.trim();
			oripwd = oripwd.toLowerCase();
			String pwd = MD5.encode(oripwd);
			AccumulatePrivilegeHelper request = new AccumulatePrivilegeHelper(apiCfg.userid, pwd, token, provisionInput);
			AccumulatePrivilegeResponse response = (AccumulatePrivilegeResponse) request.process(apiCfg);
			result = response.getStatus();
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}
		return result;
	}

	/**
	 * Reloads local settings into the shared ASUSWebstorage.localSetting and saves them back. The
	 * backup and collection folders are switched on when config defaults say so and are never
	 * switched off here. A non-blank caller gateway is also recorded, so it survives beyond this
	 * task.
	 */
	private void saveSG() {
		ASUSWebstorage.localSetting = ASUSWebstorage.getLocalSetting();

		if (ConfigUtility.defaultOpenMyBackupFolder(context)) {
			ASUSWebstorage.localSetting.showmybackup = 1;
		}
		if (ConfigUtility.defaultOpenMyCollectionFolder(context)) {
			ASUSWebstorage.localSetting.showmycollection = 1;
		}
		if (userDefineServiceGateway != null && userDefineServiceGateway.trim().length() > 0) {
			ASUSWebstorage.localSetting.userDefineServiceGateway = userDefineServiceGateway;
		}
		LocalSettingHelper.saveSetting(context, ASUSWebstorage.localSetting);
	}

	/**
	 * Stores false for both agreement flags under the "aws" preferences.
	 */
	private void saveUserAgreement() {
		SharedPreferencesUtility sharedPreferences = new SharedPreferencesUtility(context, "aws");
		sharedPreferences.setBooleanValue("is_privacy_agreement", false);
		sharedPreferences.setBooleanValue("is_service_agreement", false);
	}
}
