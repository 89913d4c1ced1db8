/*
 * Wraps the account registration and confirmation-email API calls in static methods that return a
 * Status instead of throwing. Each entry point turns null strings into defaults ("" or "en_US")
 * and trims them. If a required value is then empty, it returns NG without contacting the server.
 * Otherwise it writes the user id and hashed password into the ApiConfig, runs the matching
 * helper, and maps the caught exception type to a Status. The do* registration methods then log
 * that Status when ASUSWebstorage.DEBUG is set. The caller's ApiConfig is modified in place by
 * doRegister and doNewRegister.
 */
package net.obmevia.aws.handler;

import android.content.Context;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.HttpException;
import net.obmevia.aws.api.exception.RegisterException;
import net.obmevia.aws.api.exception.SaxException;
import net.obmevia.aws.api.exception.UrlException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.NewregisterHelper;
import net.obmevia.aws.api.helper.RegisterHelper;
import net.obmevia.aws.api.helper.ResendRegistrationEmailHelper;

public class RegisterHandler {
	/**
	 * The log tag reads "RegisterHelper", not the class name.
	 */
	private static final String TAG = "RegisterHelper";

	/**
	 * The methods in this class only ever produce OK, NG, Dup or Err. ACTed, MNUL and MR are not
	 * assigned here, although doNewRegister has log branches for MNUL and MR.
	 */
	public static enum Status {
		OK, NG, Dup, Err, ACTed, MNUL,MR
	}

	/**
	 * Uses a fresh ApiConfig whose isPrivate comes from Res.bypassSSL and whose userid is the
	 * trimmed name. Unlike the register methods, hashedPwd is not trimmed here. A blank user or
	 * password gives NG, and any exception from the call gives Err.
	 */
	public static Status doResendRegistrationEmail(Context ctx, String username, String hashedPwd) {
		Status rtn = RegisterHandler.Status.NG;

		if (username == null)
			username = "";
		if (hashedPwd == null)
			hashedPwd = "";

		username = username.trim();
		if ((username.length() > 0) && (hashedPwd.length() > 0)) {
			BaseHelper apihelper = new ResendRegistrationEmailHelper(username, hashedPwd);
			ApiConfig apicfg = new ApiConfig();
			apicfg.isPrivate = Res.bypassSSL(ctx);
			apicfg.userid = username;

			try {
				apihelper.process(apicfg);
				rtn = RegisterHandler.Status.OK;
			} catch (Exception e) {
				rtn = RegisterHandler.Status.Err;
			}
		}

		return rtn;
	}

	/**
	 * A null lang becomes "en_US", but a lang that is blank after trimming still fails the check
	 * and returns NG.
	 */
	public static Status doRegister(Context ctx, String username, String hashedPwd, String email,
			String lang, ApiConfig apicfg) {
		Status rtn = RegisterHandler.Status.NG;

		if (username == null)
			username = "";
		if (hashedPwd == null)
			hashedPwd = "";
		if (email == null)
			email = "";
		if (lang == null)
			lang = "en_US";

		username = username.trim();
		hashedPwd = hashedPwd.trim();
		email = email.trim();
		lang = lang.trim();

		if ((username.length() > 0) && (hashedPwd.length() > 0) && (email.length() > 0)
				&& (lang.length() > 0)) {
			// These writes persist in the caller's apicfg even when registration then fails.
			apicfg.userid = username;
			apicfg.hashedPwd = hashedPwd;

			rtn = RegisterHandler.register(apicfg, email, lang);

			// Only logs. Status values without a case pass through silently and are returned
			// unchanged.
			switch (rtn) {
			case OK:
				if (ASUSWebstorage.DEBUG)
					Log.d("RegisterHelper", "Register OK!!");
				break;
			case NG:
				if (ASUSWebstorage.DEBUG)
					Log.w("RegisterHelper", "Register NG!!");
				break;
			case Dup:
				if (ASUSWebstorage.DEBUG)
					Log.w("RegisterHelper", "Register Duplicate!!");
				break;
			case Err:
				if (ASUSWebstorage.DEBUG)
					Log.w("RegisterHelper", "Register ERR!!");
				break;
			}
		}

		return rtn;
	}
	
	/**
	 * macID is neither null-checked nor trimmed. It and the four flags go straight to the
	 * seven-argument newRegister.
	 */
	public static Status doNewRegister(Context ctx, String username, String hashedPwd, String lang, 
			String macID,ApiConfig apicfg, boolean ignorehardwaredata, boolean istrustedemail,boolean isAES, boolean isSSL) {
		Status rtn = RegisterHandler.Status.NG;
		
		if (username == null)
		{
			username = "";
		}
		if (hashedPwd == null)
		{
			hashedPwd = "";
		}
		if (lang == null)
		{
			lang = "en_US";
		}
		
		username = username.trim();
		hashedPwd = hashedPwd.trim();
		lang = lang.trim();

		
		if ((username.length() > 0) && (hashedPwd.length() > 0) 
				&& (lang.length() > 0)) {
			apicfg.userid = username;
			apicfg.hashedPwd = hashedPwd;
			rtn = RegisterHandler.newRegister(apicfg, lang, macID, ignorehardwaredata , istrustedemail,isAES, isSSL);

			switch (rtn) {
			case OK:
				if (ASUSWebstorage.DEBUG)
					Log.d(TAG, "Register OK!!");
				break;
			case NG:
				if (ASUSWebstorage.DEBUG)
					Log.w(TAG, "Register NG!!");
				break;
			case Dup:
				if (ASUSWebstorage.DEBUG)
					Log.w(TAG, "Register Duplicate!!");
				break;
			case Err:
				if (ASUSWebstorage.DEBUG)
					Log.w(TAG, "Register ERR!!");
				break;
			case MNUL:
				if (ASUSWebstorage.DEBUG)
					Log.w(TAG, "Mac Has Not UpdateLogin!!");
				break;
			case MR:
				if(ASUSWebstorage.DEBUG)
					Log.w("RegisterHelper", "Mac Has Reg!!");
				break;
			}

		}

		return rtn;
	}

	/**
	 * RegisterException maps to Dup, HttpException and SaxException to Err, and AAAException,
	 * UrlException and APIException to NG. An exception of any other type propagates to the
	 * caller.
	 */
	private static Status register(ApiConfig apicfg, String email, String lang) {
		Status rtn = null;
		BaseHelper apihelper = new RegisterHelper(email, lang);
		try {
			apihelper.process(apicfg);
			rtn = RegisterHandler.Status.OK;
		} catch (RegisterException e) {
			rtn = RegisterHandler.Status.Dup;
		} catch (HttpException e) {
			rtn = RegisterHandler.Status.Err;
		} catch (SaxException e) {
			rtn = RegisterHandler.Status.Err;
		} catch (AAAException e) {
			rtn = RegisterHandler.Status.NG;
		} catch (UrlException e) {
			rtn = RegisterHandler.Status.NG;
		} catch (APIException e) {
			rtn = RegisterHandler.Status.NG;
		}
		return rtn;
	}
	/**
	 * Same call as the overload below, with istrustedemail fixed to false.
	 */
	private static Status newRegister(ApiConfig apicfg, String lang, String macID,  boolean ignorehardwaredata, boolean isAES, boolean isSSL) {
		return newRegister(apicfg, lang, macID, ignorehardwaredata, false, isAES, isSSL);
	}
	private static Status newRegister(ApiConfig apicfg, String lang, String macID,  boolean ignorehardwaredata, boolean istrustedemail, boolean isAES, boolean isSSL){
		Status rtn = null;
		// The credentials are read back from apicfg, so they must already be set, as doNewRegister
		// does just before this call.
		BaseHelper apihelper = new NewregisterHelper(
				apicfg.userid, 
				apicfg.hashedPwd, 
				lang, 
				macID, 
				ignorehardwaredata,
				istrustedemail,
				isAES,
				isSSL);
		try {
			apihelper.process(apicfg);
			rtn = RegisterHandler.Status.OK;
		} catch (RegisterException e) {
			rtn = RegisterHandler.Status.Dup;
		} catch (HttpException e) {
			rtn = RegisterHandler.Status.Err;
		} catch (SaxException e) {
			rtn = RegisterHandler.Status.Err;
		} catch (AAAException e) {
			rtn = RegisterHandler.Status.NG;
		} catch (UrlException e) {
			rtn = RegisterHandler.Status.NG;
		} catch (APIException e) {
			rtn = RegisterHandler.Status.NG;
		}
		return rtn;
	}
}
