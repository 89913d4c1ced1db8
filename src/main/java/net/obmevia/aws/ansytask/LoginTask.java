/*
 * Runs a sign-in on a background thread and turns its outcome into UI. doInBackground clears the
 * stored account, builds an ApiConfig with the chosen service gateway and calls
 * LoginHandler.doLogin; on OK it also asks the server whether this device earns extra space.
 * onPostExecute, on the UI thread, maps the resulting AAAStatus to a dialog or to one of the
 * protected hooks, several of which are empty here and can be overridden. The apicfg field is
 * filled in the background and read later by hasPrivilege, and saveSG persists local settings
 * before successLogin moves on. Progress value 0 opens the connecting dialog and any other value
 * closes it.
 */
package net.obmevia.aws.ansytask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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

import com.brireria.webstorage.util.AWSUtil;
import com.brireria.webstorage.util.AppUtil;
import com.brireria.webstorage.util.AsusUtil;
import com.brireria.webstorage.util.StringUtil;
import com.brireria.webstorage.util.TextUtil;
import com.brireria.webstorage.view.MaterialDialog;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask2;
import com.zallenor.asuswebstorage.AWSFunction;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.AccumulatePrivilegeResponse;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.HasPrivilegeResponse;
import net.obmevia.aws.api.entity.Provision;
import net.obmevia.aws.api.exception.NoMoreWSSpaceException;
import net.obmevia.aws.api.helper.AccumulatePrivilegeHelper;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.HasPrivilegeHelper;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.handler.LoginHandler.AAAStatus;
import net.obmevia.aws.sqlite.helper.LocalSettingHelper;
import net.obmevia.utility.MD5;

public class LoginTask extends AWSBaseBaseAsynTask2 {
	/**
	 * Created by onProgressUpdate(0) and dismissed by the next non-zero progress value or on
	 * cancel.
	 */
	public ProgressDialog _mdialog;
	/**
	 * Built in doInBackground; hasPrivilege reads its userid and orgPwd, and the privilege switch
	 * reads its capacity, so it is null until the background run starts.
	 */
	ApiConfig apicfg;
	/**
	 * Reference to this task, used by successLogin to cancel it after navigating onward.
	 */
	AsyncTask<Void, Integer, AAAStatus> task = this;
	String TAG = "LoginTask";
	String uid;
	String pwd;
	String hashedPwd;
	String captcha;
	public Context ctx;
	/**
	 * Optional gateway the caller sets before execute. It overrides the resource gateway only when
	 * its trimmed length exceeds 1, and saveSG stores it whenever it is non-blank.
	 */
	public String userDefineServiceGateway = null;
	/**
	 * Shared by every AccumulatePrivilegeTask, so the retry limit spans successive retries.
	 */
	public int retryCount = 0;

	/**
	 * Only the first captcha vararg is used, and only if it is non-blank after trimming. "  ab1 "
	 * becomes "ab1", while "   " or no argument leaves captcha null, so the login runs without
	 * one.
	 */
	public LoginTask(Context pctx, String puid, String porgPwd, String phashedPwd,
			String... pcaptcha) {
		super();
		ctx = pctx;
		task = this;
		uid = puid;
		pwd = porgPwd;
		hashedPwd = phashedPwd;
		if (pcaptcha != null && pcaptcha.length > 0) {
			if (pcaptcha[0] != null && pcaptcha[0].trim().length() > 0)
				captcha = pcaptcha[0].trim();
		}
	}

	/**
	 * Any exception in the body is swallowed, so the caller receives the last assigned result: Err
	 * unless the login call had already returned.
	 */
	protected LoginHandler.AAAStatus doInBackground(Void... params) {
		LoginHandler.AAAStatus result = AAAStatus.Err;
		int status = -1;
		try {
			publishProgress(0);
			// Clears the previous account state so nothing from an earlier login mixes into the
			// fresh config.
			ASUSWebstorage.clearAccountAndApiCfg();
			apicfg = new ApiConfig();
			apicfg.isPrivate = Res.bypassSSL(ctx);
			// A one-character override is ignored and the resource gateway is used instead. If
			// neither applies, the ApiConfig default stays.
			if (userDefineServiceGateway != null
					&& userDefineServiceGateway.trim().length() > 1)
				apicfg.ServiceGateway = userDefineServiceGateway;
			else if (Res.getResServiceGateway(ctx) != null)
				apicfg.ServiceGateway = Res.getResServiceGateway(ctx);
			// With no connection the login is skipped and Err is reported, which onPostExecute
			// shows as a server-unavailable dialog.
			if (ASUSWebstorage.haveInternet()) {
				if (captcha != null)
					result = LoginHandler.doLogin(ctx, uid, pwd, hashedPwd,
							true, apicfg, captcha);
				else
					result = LoginHandler.doLogin(ctx, uid, pwd, hashedPwd,
							true, apicfg);
			} else {
				result = AAAStatus.Err;
			}
			// Only OK continues to the privilege check; every other status returns at once for
			// onPostExecute to handle. GO_CAPTCHA also saves settings here, on the background
			// thread, before returning.
			switch (result) {
			case GO_CAPTCHA:
				saveSG();
				result.setCaptchaUri(result.getCaptchaUri());
				return result;
			case OTP_NG:
				/* OTP failed. */
				return result;
			case OK:
				break;
			case NG:
			case Err:
			case FREEZE:
			case SHOW_OTP:
			case OTP_LOCK:
			case LDPA_ERR:
				/* Login failed. */
				return result;
			default:
				return result;
			}
			// On a failed request status stays -1, and codes without a case leave result as OK, so
			// the login proceeds normally.
			status = callHasPrivilege();
			switch (status) {
			case 0:
				// A capacity of "-1" selects the unlimited variant of the space offer.
				if (apicfg.capacity.equals("-1")) {
					result = AAAStatus.HAS_PRIVILEGE_UNLIMITED;
				} else {
					result = AAAStatus.HAS_PRIVILEGE;
				}
				break;
			// 224 is also what hasPrivilege returns when its helper throws NoMoreWSSpaceException.
			case 224:
				result = LoginHandler.AAAStatus.SPACE_OVER_3TB;
				break;
			case 277:
				result = LoginHandler.AAAStatus.SPACE_BUSINESS;
				break;
			}
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Dismissal errors are ignored so that cancelling still completes when the dialog is
		// already gone.
		if (_mdialog != null && _mdialog != null) {
			try {
				_mdialog.dismiss();
			} catch (Exception e) {
			}
		}
		this.cancel(true);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// 0 is published at the start of doInBackground and 100 at the end of onPostExecute, so
		// the dialog spans the whole request.
		if (values[0] == 0) {
			try {
				// The dialog is indeterminate and cancelable, but its cancel listener does
				// nothing, so cancelling the dialog hides it without stopping the task.
				_mdialog = ProgressDialog.show(
						ctx,
						ctx.getString(Res.string.app_name),
						ctx.getString(Res.string.dialog_conn_svr),
						true,
						true,
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
							}
						});
			} catch (Exception ex) {
			}
		} else {
			if (_mdialog != null) {
				try {
					_mdialog.dismiss();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * The cast assumes ctx is an Activity; a ClassCastException is caught and printed. When the
	 * Activity has no window no dialog is shown, but publishProgress(100) is still called.
	 */
	protected void onPostExecute(LoginHandler.AAAStatus result) {
		try {
			if (ctx != null
					&& ((Activity) ctx).getWindow() != null) {

				switch (result) {
				case GO_CAPTCHA:
					saveSG();
					goCaptcha(result.getCaptchaUri());
					break;
				// saveSG runs before every path that continues the session.
				case OK:
					saveSG();
					successLogin();
					break;
				case NG:
					/* Login failed */
					new AlertDialog.Builder(ctx)
							.setMessage(ctx.getString(Res.string.dialog_login_fail_empty_title))
							.setPositiveButton(ctx.getString(Res.string.app_continue),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											loginFail();
										}
									}).show();
					break;
				// Err comes from having no connection, from a login error, or from any exception
				// in doInBackground.
				case Err:
					new AlertDialog.Builder(ctx)
							.setMessage(ctx.getString(Res.string.dialog_na_server))
							.setPositiveButton(ctx.getString(Res.string.app_continue),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											connectFail();
										}
									}).show();
					break;
				// For a frozen account the button logs out, returns to login and closes this
				// screen.
				case FREEZE:
					new AlertDialog.Builder(ctx)
							.setTitle(ctx.getString(Res.string.dialog_warning))
							.setMessage(ctx.getString(Res.string.dialog_acc_freeze))
							.setPositiveButton(ctx.getString(Res.string.app_continue),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											ASUSWebstorage.logoutAndThenLogin(ctx);
											((Activity) ctx).finish();
										}
									}).show();
					break;
				case SHOW_OTP:
					saveSG();
					goOtp();
					break;
				case OTP_LOCK:
					saveSG();
					otpLock();
					break;
				case LDPA_ERR:
					/* Login failed - got LDAP error */
					int errStatus = result.getErrStatus();
					showLDPAErrFunction(errStatus);
					break;

				case OTP_NG:
					saveSG();
					otpNg();
					break;
				// Privilege statuses come only from the post-login check and replace OK, so saving
				// and successLogin are deferred to the dialog buttons.
				case HAS_PRIVILEGE:
					showPrivilegeDialog();
					break;
				case HAS_PRIVILEGE_UNLIMITED:
					showUnlimitedPrivilegeDialog();
					break;
				case SPACE_OVER_3TB:
					showSpaceDialog(ctx
							.getString(Res.string.add_space_over3tb_message));
					break;
				case SPACE_BUSINESS:
					showSpaceDialog(ctx
							.getString(Res.string.add_space_business_message));
					break;
				// The cancel button only closes the dialog.
				case WAIT_FOR_EMAIL_COMFIRM:		
					new AlertDialog.Builder(ctx)
					.setTitle(
							ctx.getString(Res.string.Form_not_activate_WebStorage_ID_title))
					.setMessage(
							ctx.getString(Res.string.popup_msg_have_not_avtivate_send_email_again))
					.setPositiveButton(
							ctx.getString(Res.string.Btn_send_verification_mail_again),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									onResendConfirmMail();
								}
							})
					.setNegativeButton(
							ctx.getString(Res.string.common_login_cancel_butt),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									
								}							
							})
					.show();
					break;
				// Covers any status without a case of its own; the button only closes the dialog.
				default:
					new AlertDialog.Builder(ctx)
							.setMessage(ctx.getString(Res.string.dialog_na_server))
							.setPositiveButton(ctx.getString(Res.string.app_continue),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
					break;
				}

			}
			// Closes the connecting dialog once a result dialog or callback has been started.
			publishProgress(100);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Yes starts an AccumulatePrivilegeTask, whose result decides the next dialog. No finishes the
	 * login without claiming the space.
	 */
	private void showPrivilegeDialog() {
		final MaterialDialog mMaterialDialog = new MaterialDialog(ctx);
		mMaterialDialog.setTitle(Res.string.add_space_free_title)
				.setMessage(Res.string.add_space_free_info)
				.setPositiveButton(Res.string.app_yes, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						AccumulatePrivilegeTask task = new AccumulatePrivilegeTask();
						task.execute();
					}
				}).setNegativeButton(Res.string.app_no, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						saveSG();
						successLogin();
					}
				}).show();
	}

	/**
	 * Confirming leads on to the normal free-space offer rather than claiming directly; cancel
	 * finishes the login.
	 */
	private void showUnlimitedPrivilegeDialog() {
		final MaterialDialog unlimitedDialog = new MaterialDialog(ctx);
		unlimitedDialog.setContentView(
				getSpaceDialogView(ctx.getString(Res.string.add_space_unlimited_message)))
				.setPositiveButton(Res.string.Btn_confirm, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						unlimitedDialog.dismiss();
						showPrivilegeDialog();
					}
				}).setNegativeButton(Res.string.app_cancel, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						unlimitedDialog.dismiss();
						saveSG();
						successLogin();
					}
				}).show();
	}

	/**
	 * A single-button notice: confirming always completes the login.
	 */
	private void showSpaceDialog(String msg) {
		final MaterialDialog spaceDialog = new MaterialDialog(ctx);
		spaceDialog.setContentView(getSpaceDialogView(msg))
				.setPositiveButton(Res.string.Btn_confirm, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						spaceDialog.dismiss();
						saveSG();
						successLogin();
					}
				}).show();
	}

	/**
	 * Builds the message followed by a learn-more link span. Tapping the link opens a help page
	 * through an ACTION_VIEW intent, using the page variant selected when AppUtil.isTaiwanLanguage
	 * is true.
	 */
	private View getSpaceDialogView(final String msg) {
		SpannableString link = TextUtil.makeLinkSpan(
				ctx.getString(Res.string.add_space_learn_more),
				new View.OnClickListener() {
					public void onClick(View textView) {
						String link = "https://help.example/estorage/eservice/1028/FAQSearchKnowledgeBase.aspx?Menu=9";
						if (AppUtil.isTaiwanLanguage(ctx)) {
							link = "https://help.example/estorage/eservice/1028/FAQSearchKnowledgeBase.aspx?Menu=9&langid=zh_tw";
						}
						try {
							Intent myIntent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(link));
							ctx.startActivity(myIntent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				});
		final TextView tv = new TextView(ctx);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setPadding(10, 10, 10, 10);
		tv.setText(msg + "\n");
		tv.append(link);
		TextUtil.makeLinksFocusable(tv);
		return tv;
	}

	/**
	 * From Android M on, only Build.SERIAL is sent. Earlier versions send the telephony device id,
	 * falling back to the MAC address when it is empty; if that answer is 0 or 275, they ask again
	 * with the serial and the second answer replaces the first.
	 */
	public int callHasPrivilege() {
		int status = -1;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			status = hasPrivilege(Build.SERIAL);
		} else {
			TelephonyManager telephonyManager = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			String uuid = telephonyManager.getDeviceId();
			if (StringUtil.isEmpty(uuid)) {
				uuid = ASUSWebstorage.getMacAddress(ctx);
			}
			status = hasPrivilege(uuid);
			// Check again with the serial number
			if (status == 0 || status == 275) {
				status = hasPrivilege(Build.SERIAL);
			}
		}
		return status;
	}

	/**
	 * Returns the server status, 224 when the helper throws NoMoreWSSpaceException, or -1 on any
	 * other failure.
	 */
	private int hasPrivilege(String uuid) {
		int status = -1;
		try {
			Provision pv = new Provision(ApiCookies.c_ClientType,
					ApiCookies.v_ClientVersion, Build.BRAND, Build.MODEL,
					Build.PRODUCT, uuid, ApiCookies.macaddr);
			// The password sent is the MD5 of the trimmed, lower-cased orgPwd in apicfg, not the
			// hashedPwd field.
			String hashPassword = MD5.encode(apicfg.orgPwd.trim().toLowerCase());
			BaseHelper helper = new HasPrivilegeHelper(apicfg.userid, hashPassword,
					"", pv);
			HasPrivilegeResponse result = (HasPrivilegeResponse) helper.process(apicfg);
			status = result.getStatus();
		} catch (NoMoreWSSpaceException e) {
			status = 224;
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Reads the account from the stored config under key "0" rather than from the apicfg field,
	 * and always identifies the device by Build.SERIAL. Returns the server status, or -1 on
	 * failure.
	 */
	public int callAccumulatePrivilege() {
		int status = -1;
		try {
			ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
			Provision pv = new Provision(ApiCookies.c_ClientType,
					ApiCookies.v_ClientVersion, Build.BRAND, Build.MODEL,
					Build.PRODUCT, Build.SERIAL, ApiCookies.macaddr);
			String hashPassword = MD5.encode(apicfg.orgPwd.trim().toLowerCase());
			BaseHelper helper = new AccumulatePrivilegeHelper(apicfg.userid,
					hashPassword, "", pv);
			AccumulatePrivilegeResponse result = (AccumulatePrivilegeResponse) helper
					.process(apicfg);
			status = result.getStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Runs callAccumulatePrivilege off the UI thread and drives the success, retry or give-up
	 * dialog from its status.
	 */
	public class AccumulatePrivilegeTask extends
			AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			return callAccumulatePrivilege();
		}

		@Override
		protected void onPostExecute(Integer status) {
			// Any non-zero status, including -1 for a failed request, counts as a failure.
			if (status == 0) {
				final MaterialDialog mMaterialDialog = new MaterialDialog(ctx);
				mMaterialDialog.setMessage(Res.string.add_space_free_success)
						.setPositiveButton(Res.string.start_now_btn, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mMaterialDialog.dismiss();
								saveSG();
								successLogin();
							}
						}).show();
			} else {
				// The retry dialog appears while retryCount is at most 2. Starting from 0, three
				// retries raise it to 3, so the fourth failed attempt gets the final dialog, which
				// just completes the login.
				if (retryCount > 2) {
					final MaterialDialog mMaterialDialog = new MaterialDialog(ctx);
					mMaterialDialog.setMessage(Res.string.add_space_free_ng_info)
							.setPositiveButton(Res.string.app_ok, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mMaterialDialog.dismiss();
									saveSG();
									successLogin();
								}
							}).show();
				} else {
					final MaterialDialog mMaterialDialog = new MaterialDialog(ctx);
					mMaterialDialog.setMessage(Res.string.add_space_free_ng)
							.setPositiveButton(Res.string.add_space_free_retry, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Incremented before the new task starts, so it counts retries
									// already made.
									retryCount++;
									mMaterialDialog.dismiss();
									AccumulatePrivilegeTask task = new AccumulatePrivilegeTask();
									task.execute();
								}
							}).setNegativeButton(Res.string.app_cancel, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mMaterialDialog.dismiss();
									saveSG();
									successLogin();
								}
							}).show();
				}
			}
		}
	}

	/* Callback handlers. */
	protected void loginFail() {
		// If this check holds, flag "1" is saved and the login screen is reopened through goLogin;
		// otherwise the calling Activity is closed.
		if (AsusUtil.isAsusLogin(ctx)) {
			AsusUtil.saveAsusLoginFlag("1");
			ASUSWebstorage.goLogin(ctx);
		} else {
			((Activity) ctx).finish();
		}
	}

	/**
	 * Empty hook run after the server-unavailable dialog; being protected, it can be overridden.
	 */
	protected void connectFail() {
	}

	/**
	 * Starts the upload, offline and download background work, moves to the next page, then
	 * cancels this task. Callers run saveSG first so settings are stored before navigation.
	 */
	protected void successLogin() {
		ASUSWebstorage.setPhotoAutoUploadReceiver();
		ASUSWebstorage.setBindOfflineServiceTask();
		new BindDownloadServiceTask(ctx, false).execute(null, (Void[]) null);
		AWSUtil.goNextPage(ctx);
		task.cancel(true);
	}

	/**
	 * Empty hook that receives the captcha URI carried by the GO_CAPTCHA result.
	 */
	protected void goCaptcha(String uri) {
	}

	/**
	 * otpLock, goOtp and otpNg all show the same warning, with a button that only closes it.
	 */
	protected void otpLock() {
		new AlertDialog.Builder(ctx)
		.setTitle(
				ctx.getString(Res.string.dialog_warning))
		.setMessage(
				ctx.getString(Res.string.OTP_nomobilesupport))
		.setPositiveButton(
				ctx.getString(Res.string.app_continue),
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int which) {

					}
				}).show();
	}

	/**
	 * Same message as otpLock, but the title is passed as a resource id rather than a string.
	 */
	protected void goOtp() {
		new AlertDialog.Builder(ctx).setTitle(Res.string.dialog_warning)
		.setMessage(
				ctx.getString(Res.string.OTP_nomobilesupport))
		.setPositiveButton(
				ctx.getString(Res.string.app_continue),
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int which) {

					}
				}).show();
	}

	protected void otpNg() {
		new AlertDialog.Builder(ctx)
		.setTitle(
				ctx.getString(Res.string.dialog_warning))
		.setMessage(
				ctx.getString(Res.string.OTP_nomobilesupport))
		.setPositiveButton(
				ctx.getString(Res.string.app_continue),
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int which) {

					}
				}).show();
	}

	/**
	 * Empty hook for the resend button of the unconfirmed-email dialog.
	 */
	protected void onResendConfirmMail() {
	}

	/**
	 * The text comes from AWSFunction.getLDPAMessage for the error code, and the button has no
	 * listener, so it only dismisses the dialog.
	 */
	private void showLDPAErrFunction(int errStatus) {

		String msg = AWSFunction.getLDPAMessage(this.ctx, errStatus);

		new AlertDialog.Builder(this.ctx)
				.setTitle(ctx.getString(Res.string.dialog_warning))
				.setMessage(msg)
				.setPositiveButton(ctx.getString(Res.string.app_continue), null)
				.show();
	}

	/**
	 * Reloads local settings into the shared static field, turns on the backup and collection
	 * flags when the resource defaults are true (it never turns them off), records a non-blank
	 * gateway override, then writes the setting back.
	 */
	@SuppressWarnings("deprecation")
	private void saveSG() {
		ASUSWebstorage.localSetting = ASUSWebstorage.getLocalSetting();
		if (ctx.getResources().getBoolean(Res.bool.default_backup_flag)) {
			ASUSWebstorage.localSetting.showmybackup = 1;
		}
		if (ctx.getResources().getBoolean(Res.bool.default_coll_flag)) {
			ASUSWebstorage.localSetting.showmycollection = 1;
		}
		if (userDefineServiceGateway != null
				&& userDefineServiceGateway.trim().length() > 0) {
			ASUSWebstorage.localSetting.userDefineServiceGateway = userDefineServiceGateway;
		}
		LocalSettingHelper
				.saveSetting(ctx, ASUSWebstorage.localSetting);
	}
}
