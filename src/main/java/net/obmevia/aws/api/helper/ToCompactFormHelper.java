/*
 * Converts a share code to its compact form through the service-portal client. The config supplies
 * the token and the isPrivate flag, and it builds a new client on each call.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ToCompactFormRequest;

import org.xml.sax.SAXException;

public class ToCompactFormHelper extends BaseHelper {

	private String sharecode;

	public ToCompactFormHelper(String sharecode) {
		super();
		this.sharecode = sharecode;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException,
			SAXException {
		ToCompactFormRequest loginEx = new ToCompactFormRequest(config.getToken(),sharecode);
		// The portal host is fixed here, not taken from the config. Changing the portal means
		// editing this line and its counterparts.
		ServicePortalApi servicePortalApi = new ServicePortalApi(
				"portal01.cloudstore.example","https://approxy.cloudstore.example/api/",config.isPrivate);
		ApiResponse res = servicePortalApi.toCompactForm(loginEx);
		return res;
	}

}
