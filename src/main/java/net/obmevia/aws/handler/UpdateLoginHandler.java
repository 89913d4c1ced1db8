/*
 * Sends an update of the login id, password, email and language, and maps the outcome to a
 * RegisterHandler.Status value.
 */
package net.obmevia.aws.handler;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.UpdateLoginResponse;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.HttpException;
import net.obmevia.aws.api.exception.SaxException;
import net.obmevia.aws.api.exception.UrlException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.UpdateLoginHelper;
import net.obmevia.aws.handler.RegisterHandler.Status;

public class UpdateLoginHandler {
	public static Status updateLogin(ApiConfig apicfg,String uid,String pwd,String email,String language){
		Status rtn=Status.Err;
		BaseHelper helper=new UpdateLoginHelper(uid,pwd,email,language);
		try{
			UpdateLoginResponse response=(UpdateLoginResponse)helper.process(apicfg);
			// Status 0 is OK; any other server status is reported as Dup.
			int sc=response.getStatus();
			if(sc==0){
				rtn=Status.OK;
			}else{
				rtn=Status.Dup;
			}
		}catch(HttpException e){
			rtn=Status.Err;
		}catch(UrlException e){
			rtn=Status.NG;
		}catch(SaxException e){
			rtn=Status.Err;
		}catch(AAAException e){
			rtn=Status.NG;
		}catch(APIException e){
			rtn=Status.NG;
		}
		
		return rtn;
	}
}
