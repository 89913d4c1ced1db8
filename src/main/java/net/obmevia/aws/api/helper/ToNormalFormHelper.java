/*
 * Converts a share code in its long form back to the normal form through the service-portal
 * client. Apart from this reverse conversion, it works like the compact-form helper: config token,
 * fixed portal host, new client on each call.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ToNormalFormRequest;

import org.xml.sax.SAXException;

public class ToNormalFormHelper extends BaseHelper {

	/**
	 * Holds the value given to the constructor's sharecode parameter.
	 */
	private String longSharecode;

	public ToNormalFormHelper(String sharecode) {
		super();
		this.longSharecode = sharecode;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException,
			SAXException {
		ToNormalFormRequest loginEx = new ToNormalFormRequest(config.getToken(),longSharecode);
		ServicePortalApi servicePortalApi = new ServicePortalApi(
				"portal01.cloudstore.example","https://approxy.cloudstore.example/api/",config.isPrivate);
		ApiResponse res = servicePortalApi.toNormalForm(loginEx);
		return res;
	}

}
