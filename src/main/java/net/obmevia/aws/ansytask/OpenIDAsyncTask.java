/*
 * Finishes an OpenID sign-in: builds a fresh ApiConfig from the user id and token response held by
 * the handler, then saves the account, the config and the account settings. Success hands the new
 * ApiConfig to the listener through taskSuccess("openid", apicfg). Failure shows an error dialog
 * and reports taskFail("openid").
 */
package net.obmevia.aws.ansytask;

import android.app.AlertDialog;
import android.content.Context;

import com.brireria.webstorage.db.AccountsHelper;
import com.brireria.webstorage.db.ConfigHelper;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.RequestTokenResponse;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.sqlite.helper.AccSettingHelper;
import net.obmevia.aws.view.capture.action.OpenIDRequestToken;

public class OpenIDAsyncTask extends AWSBaseAsynTask {

	OpenIDRequestToken handler;
	
	public OpenIDAsyncTask(Context context, ApiConfig apicfg, OpenIDRequestToken handler) {
		super(context, apicfg);
		isDialog = true;
		this.handler = handler;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			// The config given to the constructor is replaced here; only the new one reaches the
			// listener.
			apicfg = new ApiConfig();
			apicfg.userid = handler.getUserId();
			apicfg.ServiceGateway = Res.getResServiceGateway(context);
			// genApiConfig returns the config that is kept, combining the token response with the
			// user id and gateway set above.
			apicfg = LoginHandler.genApiConfig((RequestTokenResponse)handler.getResponse(), apicfg);
			
			// Saved in order account, config, settings; an exception in a later save leaves the
			// earlier ones stored and returns -1.
			AccountsHelper.saveAccount(context, apicfg.userid, apicfg.hashedPwd, apicfg.orgPwd);
			ConfigHelper.saveConfig(apicfg);
			AccSettingHelper.saveSetting(context, ASUSWebstorage.accSetting);
			return 1;
		} catch (Exception ex) {
			try {
				// Any failure building or showing this dialog is swallowed, and -1 is returned
				// either way.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.dialog_error)
						.setMessage(R.string.dialog_na_server)
						.setPositiveButton(
								R.string.Btn_confirm,
								null)
						.create().show();
			} catch (Exception exx) {
			}
			return -1;
		}
		
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		try {
			if (result == 1) {
				// Passes the newly built config as the success payload.
				listener.taskSuccess("openid", apicfg);
			} else {
				listener.taskFail("openid");
			}
		} catch (Exception ex) {

		}
	}

}
