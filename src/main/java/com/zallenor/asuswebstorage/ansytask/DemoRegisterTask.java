/*
 * Registers an account with the values given to the constructor, showing a progress dialog while
 * the work runs. doInBackground picks a language code from the default locale, then calls
 * RegisterHandler.doNewRegister and turns the returned status into an integer code. An NG or MR
 * status gets one retry through registerIgnorehardwaredata with different flags. onPostExecute
 * calls registerCallback for codes 0 and 3, then posts progress 100 so the dialog closes. The
 * status, language and dialog fields are shared between these steps.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask5;
import com.zallenor.asuswebstorage.Res;

import java.util.Locale;

import net.obmevia.aws.api.ApiConfig;
import com.zallenor.asuswebstorage.handler.RegisterHandler;

public class DemoRegisterTask extends AWSBaseBaseAsynTask5 {
	RegisterHandler.Status status=RegisterHandler.Status.OK;
	ApiConfig apicfg=new ApiConfig();
	Context ctx;
	ProgressDialog mdialog;

	String uid,pwd,uuid,language;

	public DemoRegisterTask(Context ctx, String uid, String pwd, String uuid) {
		this.ctx = ctx;
		this.uid = uid;
		this.pwd = pwd;
		this.uuid = uuid;
	}

	@Override
	protected Integer doInBackground(String... arg0) {
		Integer result= 1;
		publishProgress(0);
		try {
			language=languageMap(); //語言傳遞
			apicfg.isPrivate= Res.bypassSSL(ctx); //SSL

			status = RegisterHandler.doNewRegister(ctx, uid, pwd, language, uuid,
					apicfg,
					false,
					true, false, "", "", false, false); //do register

			// OK gives 0, Err gives 2, Dup gives 3, and any other unlisted status gives -1. NG and
			// MR return whatever code the retry produces.
			switch (status) {
				case OK: //註冊完成
					result = 0;
					break;
				case NG: // retry ignoring hardware data
					result = registerIgnorehardwaredata(false);
					break;
				case Err:
					result = 2;
					break;
				case Dup: //重複註冊
					result = 3;
					break;
				case MR: // retry ignoring hardware data
					result = registerIgnorehardwaredata(false);
					break;
				default: //其他錯誤
					result = -1;
					break;
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}

		return result;
	}

	protected void onPostExecute(Integer result) {
		try {
			// Duplicate registration (3) reaches registerCallback just like success (0). Codes 1,
			// 2 and -1 skip it.
			switch (result) {
				case 0:
				case 3:
					registerCallback();
					break;
				default:
					break;
			}
			// 100 is not 0, so onProgressUpdate takes its dismiss branch.
			publishProgress(100);
		} catch (Exception e) {
			// activity destroy
		}
	}

	/**
	 * Empty hook that runs after success or a duplicate registration; override it to continue from
	 * there.
	 */
	public void registerCallback() {

	}

	private int registerIgnorehardwaredata(boolean useGoogleAccount) {
		int result;
		// Same call as the first attempt except that the first three boolean flags are flipped.
		status = RegisterHandler.doNewRegister(ctx, uid, pwd, language, uuid,
				apicfg, true,
				false, true, "", "", false, false);
		switch (status) {
		case OK:
			result = 0;
			break;
		// NG, MR and MNUL map to 1 here instead of retrying again, so there is at most one retry.
		case NG:
		case MR:
			result = 1;
			break;

		case MNUL:
			result = 1;
			break;

		case Err:
			result = 2;
			break;

		case Dup:
			result = 3;
			break;
		default:
			result = -1;
			break;
		}

		return result;
	}

	// 語言傳遞
	private String languageMap() {
		Locale current =Locale.getDefault();

		// Matching uses exact equals, so a locale with another region falls through to en_US. For
		// example, de_AT equals neither GERMAN ("de") nor GERMANY ("de_DE").
		return current.equals(Locale.TRADITIONAL_CHINESE)?"zh_TW":
				current.equals(Locale.TAIWAN)?"zh_TW":
						current.equals(Locale.CHINA)?"zh_CN":
								current.equals(Locale.CHINESE)?"zh_CN":
										current.equals(Locale.SIMPLIFIED_CHINESE)?"zh_CN":
												current.equals(Locale.PRC)?"zh_CN":
														current.equals(Locale.GERMAN)?"de_DE":
																current.equals(Locale.GERMANY)?"de_DE":
																		current.equals(Locale.FRANCE)?"fr_FR":
																				current.equals(Locale.FRENCH)?"fr_FR":
																						current.equals(Locale.ITALIAN)?"it_IT":
																								current.equals(Locale.ITALY)?"it_IT":
																										current.equals(Locale.JAPAN)?"ja_JP":
																												current.equals(Locale.JAPANESE)?"ja_JP":
																														current.equals(Locale.KOREA)?"ko_KR":
																																current.equals(Locale.KOREAN)?"ko_KR":
																																		"en_US";
	}
	// 語言傳遞, end

	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// Value 0 opens an indeterminate dialog that is not cancelable. Any other value dismisses
		// it.
		if (values[0] == 0) {
			try {
				mdialog = ProgressDialog.show(
						ctx,
						ctx.getString(Res.string.app_name),
						ctx.getString(Res.string.dialog_conn_svr),
						true,
						false,
						new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface arg0) {
								((Activity) ctx).finish();
							}
						});
			} catch (Exception e) {
				// activity destroy
			}
		} else {
			// mdialog stays null if it was never shown or if show threw an exception.
			if (mdialog != null) {
				try {
					mdialog.dismiss();
				} catch (Exception e) {
				}
			}
		}
	}

	protected void onCancelled() {
		super.onCancelled();
		// Closes the dialog here too, so a cancelled task does not leave it open.
		if (mdialog != null) {
			try {
				mdialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
