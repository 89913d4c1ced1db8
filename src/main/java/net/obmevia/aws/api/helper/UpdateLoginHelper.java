/*
 * Sends a login-details update through the service-portal client. The config's user id and hashed
 * password are followed by the stored uid, password, email and language.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.UpdateLoginRequest;

import org.xml.sax.SAXException;

public class UpdateLoginHelper extends BaseHelper {

	private String uid;
	private String pwd;
	private String email;
	private String language;

	public UpdateLoginHelper(String uid,String pwd,String email,String language) {
		this.uid = uid;
		this.pwd = pwd;
		this.email = email;
		this.language = language;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException,
			SAXException {
		// The config supplies both userid and hashedPwd. A config without them still builds the
		// request, with those values as null or empty.
		UpdateLoginRequest updateloginrequest = new UpdateLoginRequest(config.userid, config.hashedPwd,uid, pwd, email, language);
		ServicePortalApi servicePortalApi = new ServicePortalApi(
				"portal01.cloudstore.example","https://approxy.cloudstore.example/api/",config.isPrivate);
		ApiResponse res = servicePortalApi.updateLogin(updateloginrequest);
		return res;
	}

}
