/*
 * Screen for changing the account password: confirmFunction copies the three fields, then a
 * background task checks both passwords and that the new one matches its repeat, and sends the
 * encoded old password and the new one through ChangePasswordHelper using the config loaded in
 * onCreate. The returned status picks an "ok" or "fail" toast; the ApiListener callbacks do
 * nothing.
 */
package com.zallenor.asuswebstorage.view.common;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.AWSToast;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brireria.webstorage.util.ApiListener;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ChangePasswordResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.ChangePasswordHelper;
import net.obmevia.utility.MD5;

public class ChangePasswordActivity extends Activity implements ApiListener {

	/**
	 * Old password, new password and its repeat, in the order confirmFunction reads them.
	 */
	private EditText et1,et2,et3;
	private ApiConfig apicfg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.change_pwd_main);
		apicfg = ASUSWebstorage.getApiCfg("0");

		et1 = (EditText) findViewById(R.id.et1);
		et2 = (EditText) findViewById(R.id.et2);
		et3 = (EditText) findViewById(R.id.et3);
	}

	@Override
	public void onSuccess(String tag, ApiResponse resp) {

	}

	@Override
	public void onFail(String tag, ApiResponse resp) {

	}

	public void confirmFunction(View v) {
		new AsyncTask<Void, Void, Void>() {
			// These initializers run when the task is created on the calling thread, so the text
			// is captured before doInBackground starts.
			String oldPwd = et1.getText().toString();
			String newPwd = et2.getText().toString();
			String reNewPwd = et3.getText().toString();
			// Stays -1 when a check fails or process throws, so only status 0 shows "ok".
			int status = -1;

			@Override
			protected Void doInBackground(Void... params) {

				// The && short-circuits, so a bad old password skips the new one's check and at
				// most one length toast shows.
				if (checkPwdLength(oldPwd) && checkPwdLength(newPwd)
						&& newPwd.equals(reNewPwd)) {
					// MD5
					String md5Pwd = MD5.encode(oldPwd.trim().toLowerCase());

					BaseHelper cgHelper = new ChangePasswordHelper(md5Pwd,
							newPwd);
					ChangePasswordResponse myattach_update = null;
					try {
						myattach_update = (ChangePasswordResponse) cgHelper
								.process(apicfg);
						status = myattach_update.getStatus();
					} catch (APIException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (status == 0) {
					AWSToast.makeText(getApplicationContext(), "ok", Toast.LENGTH_LONG)
							.show();
				} else {
					AWSToast.makeText(getApplicationContext(),
							"fail", Toast.LENGTH_LONG).show();
				}
			}

		}.execute();
	}

	private boolean checkPwdLength(String pwd) {
		// Passes 8 to 25 characters with no space and one byte per character in the default
		// charset; "abcdefgh" passes, "abc defgh" fails.
		if (pwd.indexOf(" ") > -1 || pwd.length() > 25 || pwd.length() < 8
				|| pwd.getBytes().length != pwd.length()) {
			// runs in doInBackground: the toast is shown on the UI thread
			runOnUiThread(() -> AWSToast.makeText(getApplicationContext(),
					getString(R.string.common_register_pwd_fail),
					Toast.LENGTH_LONG).show());
			return false;
		}
		return true;
	}
}
