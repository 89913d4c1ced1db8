/*
 * Changes login credentials by sending the source and destination id and password through
 * UpdateLoginHelper. It reduces the outcome to a RegisterHandler.Status and never throws the API
 * exceptions it catches.
 */
package com.zallenor.asuswebstorage.handler;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.UpdateLoginResponse;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.HttpException;
import net.obmevia.aws.api.exception.SaxException;
import net.obmevia.aws.api.exception.UrlException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.UpdateLoginHelper;

public class UpdateLoginHandler {
	public static RegisterHandler.Status updateLogin(ApiConfig apicfg, String srcLoginId,
			String srcPassword, String dstLoginId, String dstPassword) {
		BaseHelper helper = new UpdateLoginHelper(srcLoginId, srcPassword, dstLoginId, dstPassword);

		RegisterHandler.Status status = RegisterHandler.Status.NG;
		try {
			// A response status of 0 gives OK; any other value is reported as Dup.
			if (((UpdateLoginResponse) helper.process(apicfg)).getStatus() == 0) {
				status = RegisterHandler.Status.OK;
		  	}else {
		  		status = RegisterHandler.Status.Dup;
		  	}
		} catch (HttpException e) {
			status = RegisterHandler.Status.Err;
		} catch (SaxException e) {
			status = RegisterHandler.Status.Err;
		} catch (AAAException e) {
			status = RegisterHandler.Status.NG;
		} catch (UrlException e) {
			status = RegisterHandler.Status.NG;
		} catch (APIException e) {
			status = RegisterHandler.Status.NG;
		}

		return status;
	}

}
