/*
 * Sends a password change for the configured user: the constructor keeps the current and new
 * password values, and doApi pairs them with config.userid in a ChangePasswordRequest and posts it
 * through a ServicePortalApi.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ChangePasswordRequest;

import org.xml.sax.SAXException;

public class ChangePasswordHelper extends BaseInfoHelper {

	private String password;
	private String newhashpwd;

	public ChangePasswordHelper(String password,String newhashpwd) {
		this.password = password;
		this.newhashpwd = newhashpwd;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException{

		ChangePasswordRequest changePassword = new ChangePasswordRequest(
				config.userid, password,newhashpwd);

		// The portal host is a fixed name here rather than a value read from config; only the
		// private flag comes from config.
		ServicePortalApi api = new ServicePortalApi(
				"portal.service.example",
				"https://proxy.service.example/api/", config.isPrivate);

		return api.changePassword(changePassword);

	}

}
