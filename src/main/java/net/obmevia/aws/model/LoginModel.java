/*
 * Runs LoginHandler logins and turns their AAAStatus into APIStatus codes. OK gives SUCCESS and
 * saves the config through ConfigHelper. NG and FREEZE give LOGIN_FAIL, Err gives CONNECTION_FAIL,
 * and any other value keeps LOGIN_FAIL. login uses the given credentials, while validateLogin
 * relies on doBackgroundLogin with only the context.
 */
package net.obmevia.aws.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.brireria.webstorage.db.ConfigHelper;
import com.zallenor.asuswebstorage.ASUSWebstorage;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.status.APIStatus;
import net.obmevia.aws.handler.LoginHandler;

public class LoginModel {

	private static final String TAG = "LoginMoedl";

	private SharedPreferences mPrefs;
	private Context ctx;
	private String uid;
	private String pwd;
	private ApiConfig apicfg;

	public LoginModel(Context ctx, ApiConfig apicfg) {
		mPrefs = ctx.getSharedPreferences("AWSPrefs",
				Context.MODE_PRIVATE);
		this.apicfg = apicfg;

		this.ctx = ctx;

	}

	/**
	 * Status of the latest call; each call overwrites it.
	 */
	private LoginHandler.AAAStatus loginas;

	public int login(String uid, String pwd, String hashedPwd) {
		int loginStatus = APIStatus.LOGIN_FAIL;
		this.uid = uid;
		this.pwd = pwd;

		// Credentials are stored in fields before the call and passed along with the flag true and
		// apicfg.
		loginas = LoginHandler.doLogin(ctx, this.uid, this.pwd,
				hashedPwd, true, apicfg);

		switch (loginas) {
		case OK:
			if (ASUSWebstorage.DEBUG)
				Log.d(TAG, "Login OK");
			ConfigHelper.saveConfig(apicfg);
			loginStatus = APIStatus.SUCCESS;
			break;
		case NG:
			loginStatus = APIStatus.LOGIN_FAIL;
			break;
		case Err:
			loginStatus = APIStatus.CONNECTION_FAIL;
			break;
		case FREEZE:
			loginStatus = APIStatus.LOGIN_FAIL;
			break;
		default:
			break;

		}
		return loginStatus;
	}

	public int validateLogin() {
		int loginStatus = APIStatus.LOGIN_FAIL;

		// No credentials or apicfg are passed here, yet apicfg is still saved on OK.
		loginas = LoginHandler.doBackgroundLogin(ctx);

		switch (loginas) {
		case OK:
			if (ASUSWebstorage.DEBUG)
				Log.d(TAG, "Login OK");
			ConfigHelper.saveConfig(apicfg);
			loginStatus = APIStatus.SUCCESS;
			break;
		case NG:
			loginStatus = APIStatus.LOGIN_FAIL;
			break;
		case Err:
			loginStatus = APIStatus.CONNECTION_FAIL;
			break;
		case FREEZE:
			loginStatus = APIStatus.LOGIN_FAIL;
			break;
		default:
			break;

		}
		return loginStatus;
	}
}
