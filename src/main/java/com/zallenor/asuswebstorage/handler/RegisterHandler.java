/*
 * Static helpers that validate account input and call the web storage registration APIs, reporting
 * the outcome as a Status value. doResendRegistrationEmail and doNewRegister first replace null
 * arguments with defaults and return NG without any network call if a required value is blank.
 * doNewRegister writes the id and password into the caller's ApiConfig, delegates to newRegister,
 * and logs the Status it gets back. newRegister maps each API exception type to a Status.
 */
package com.zallenor.asuswebstorage.handler;

import android.content.Context;

import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.ConfigUtility;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.HttpException;
import net.obmevia.aws.api.exception.RegisterException;
import net.obmevia.aws.api.exception.SaxException;
import net.obmevia.aws.api.exception.UrlException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.NewregisterHelper;
import net.obmevia.aws.api.helper.ResendRegistrationEmailHelper;

public class RegisterHandler {
	private static final String TAG = RegisterHandler.class.getSimpleName();
	
	public enum Status{
		OK ,NG ,Dup ,Err, ACTed,
		MNUL, MR
	}
	
	public static Status doResendRegistrationEmail(Context ctx, String email, String pwd) {
		Status status = Status.NG;
		// Null becomes an empty string. Only the email is trimmed, so a password of spaces still
		// counts as non-empty.
		email = (email != null ? email : "");
		pwd = (pwd != null ? pwd : "");
		
		email = email.trim();
		
		if ((email.length() > 0) && (pwd.length() > 0)) {
			status = Status.OK;
		} else {
			return status;
		}
		BaseHelper bh = new ResendRegistrationEmailHelper(email, pwd);
		
		ApiConfig asc = new ApiConfig();
		// Derives the config's isPrivate flag from ConfigUtility.bypassSSL.
		boolean isPrivate = ConfigUtility.bypassSSL(ctx);
		asc.isPrivate = isPrivate;
		asc.userid = email;

		try {
			bh.process(asc);
		} catch (Exception e) {
			status = Status.Err;
		}
		
		return status;
	}
	
	public static Status doNewRegister(Context context ,String id, String pwd, String lang, String uuid,
			ApiConfig apicfg, boolean ignorehardwaredata,
			boolean isAES, boolean isSSL, String country, 
			String birthday, boolean newssubscribed, boolean edmforasus) {
		Status status = Status.NG;
		// All three values are trimmed after null defaults are applied, so " " for any of them
		// returns NG. A null lang becomes "en_US".
		pwd = (pwd != null ? pwd : "");
		lang = (lang != null ? lang : "en_US");
		id = (id != null ? id : "");
		pwd = pwd.trim();
		lang = lang.trim();
		id = id.trim();

		if ((id.length() > 0) && (pwd.length() > 0) && (lang.length() > 0)) {
			status = Status.OK;
		} else {
			return status;
		}
		
		// Mutates the caller's ApiConfig: it keeps this id and password after the call, whatever
		// the outcome.
		apicfg.userid = id;
		apicfg.hashedPwd = pwd;
		
		status = RegisterHandler.newRegister(apicfg, 
				lang, uuid, ignorehardwaredata, 
				isAES, isSSL, country, 
				birthday, newssubscribed, edmforasus);
		
		// Handle status
		switch (status) {
		// Every status except OK logs a warning; ACTed falls through to default and logs nothing.
		case OK:
			AccessLogUtility.showDebugMessage(true, TAG, "Register Success", null);
			break;
		case NG:
			AccessLogUtility.showWarmMessage(true, TAG, "Register NG", null);
			break;
		case Dup:
			AccessLogUtility.showWarmMessage(true, TAG, "Register Duplicate", null);
			break;
		case Err:
			AccessLogUtility.showWarmMessage(true, TAG, "Register ERR", null);
			break;
		case MNUL:
			AccessLogUtility.showWarmMessage(true, TAG, "Mac Has Not UpdateLogin!!", null);
			break;
		case MR:
			AccessLogUtility.showWarmMessage(true, TAG, "Mac Has Reg!!", null);
			break;
		default:
			break;
		}
		
		return status;
	}
	
	private static Status newRegister(ApiConfig asc, String lang, String uuid,
			boolean ignorehardwaredata, boolean isAES, 
			boolean isSSL, String country, 
			String birthday, boolean newssubscribed, boolean edmforasus) {
		// The id and password are read back from the config that doNewRegister just filled.
		BaseHelper bh = new NewregisterHelper(
				asc.userid, asc.hashedPwd, lang, uuid, 
				ignorehardwaredata, isAES, isSSL, 
				country, birthday, newssubscribed, edmforasus);

		try {
			bh.process(asc);
		} catch (RegisterException e) {
			return Status.Dup;
		} catch (HttpException e) {
			return Status.Err;
		} catch (SaxException e) {
			return Status.Err;
		} catch (AAAException e) {
        	return Status.NG;
        } catch (UrlException e) {
            return Status.NG;
        } catch (APIException e) {
        	return Status.NG;
        }
		
		return Status.OK;
	}
}
