/*
 * Asks the server whether a share code is password protected and reports the answer through
 * overridable callbacks. apiTaskExecute decodes the code to find its area, gets or requests that
 * area's ApiConfig and calls CheckPasswordHelper. doInBackground wraps this with an internet check
 * and one token-refresh retry, and the retry passes the shared apicfg to
 * LoginHandler.requestToken. Progress 0 opens a cancellable dialog, and 100, always sent in
 * finally, closes it. onPostExecute turns the code into a toast or a callback.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.AWSToast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSApiBaseBaseAsyncTask;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.CheckPasswordResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.CheckPasswordHelper;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.handler.entity.ShareCollection;

public class CheckSharedPasswordTask extends AWSApiBaseBaseAsyncTask {
	Context ctx;
	ProgressDialog _mdialog;
	AsyncTask task;
	private String suri;
	ApiConfig apicfg;

	public CheckSharedPasswordTask(Context ctx, String suri) {
		this.ctx = ctx;
		this.suri = suri;
		task = this;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int rtn = 0;
		publishProgress(0);
		try {
			try {
				// With no connection the call is skipped and the result is -10, which is shown as
				// a server failure toast.
				if (ASUSWebstorage.haveInternet()) {
					rtn = apiTaskExecute();
				} else {
					rtn = -10;
				}
			} catch (APIException e) {
				if(ASUSWebstorage.DEBUG)Log.d(getClass().getName(), e.getMessage());
				rtn = -10;
				// An API status of 2 causes one token refresh and one retry. Failures of that
				// retry fall through to the Throwable catch, and rtn stays -10.
				if (e.status == 2) {
					LoginHandler.requestToken(apicfg);
					rtn = apiTaskExecute();
				}
			}
		} catch (Throwable e) {
			// 重试失败时回传目前结果
		} finally {
			publishProgress(100);
		}
		return rtn;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (_mdialog != null && _mdialog != null) {
			try {
				_mdialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// The cancel listener is empty, so cancelling closes the dialog while the task keeps
		// running.
		if (values[0] == 0) {
			_mdialog = ProgressDialog.show(ctx, ctx.getString(Res.string.app_name), ctx.getString(Res.string.dialog_conn_svr), true, true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		} else {
			if (_mdialog != null) {
				try {
					_mdialog.dismiss();
				} catch (Exception e) {
				}
			}
		}

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Integer rtnCode) {
		try {
			// 1 and 0 are the server's answer; -2 means no area config could be obtained and -10
			// means a connection or request failure.
			if (rtnCode == 1) {
				havePwdProtected(true);
			} else if (rtnCode == 0) {
				havePwdProtected(false);
			} else if (rtnCode == -2) {
				AWSToast.makeText(ctx.getApplicationContext(), Res.string.invalid_share_code, 1).show();
				checkFail();
			} else if (rtnCode == -10) {
				AWSToast.makeText(ctx.getApplicationContext(), Res.string.dialog_na_server_fail, 1).show();
				checkFail();
			} else {
				AWSToast.makeText(ctx.getApplicationContext(), Res.string.invalid_share_code, 1).show();
				checkFail();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Empty here; havePwdProtected receives the server's answer, and checkFail runs after each
	 * failure toast.
	 */
	protected void havePwdProtected(boolean ifpwd) {

	}

	protected void checkFail() {

	}

	@Override
	public int apiTaskExecute() throws APIException {
		int rtn = 0;
		try {
			ShareCollection sc = new ShareCollection();
			// The share code is decoded to find its area, and the area number then selects the
			// ApiConfig.
			sc.setShareCode65(suri);
			sc.processShareCode();
			apicfg = ASUSWebstorage.getApiCfg(sc.getArea() + "");
			//如果地区别token为空则请求地区别token
			if(apicfg==null){
				// A missing area config triggers an area token request; only an OK status leads to
				// a second lookup, and a config that is still null yields -2.
				LoginHandler.AAAStatus aaaStatus = ASUSWebstorage.requestAreaToken(sc.getArea() + "");
				if (aaaStatus == LoginHandler.AAAStatus.OK) {
					apicfg= ASUSWebstorage.getApiCfg(sc.getArea() + "");
				}
			}
			if(apicfg!=null){
				CheckPasswordHelper helper = new CheckPasswordHelper(apicfg.getToken(), apicfg.userid, suri);
				CheckPasswordResponse response = (CheckPasswordResponse) helper.process(apicfg);
				// A status other than 0 leaves rtn at 0, which onPostExecute treats as not
				// protected.
				if (response.getStatus() == 0) {
					rtn = response.getIfpasswd() ? 1 : 0;
				}
			}else{
				rtn=-2;
			}
		} catch (APIException e) {
			// APIException is passed on so that doInBackground can retry on status 2; any other
			// exception becomes -10.
			throw e;
		} catch (Exception e) {
			rtn = -10;
		}
		return rtn;
	}
}
