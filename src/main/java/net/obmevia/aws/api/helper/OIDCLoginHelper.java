/*
 * Passes the caller's OIDCLoginRequest unchanged to ServicePortalApi.oidcLogin on the portal host.
 * Only config.isPrivate is read from ApiConfig.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.OIDCLoginRequest;

public class OIDCLoginHelper extends BaseHelper {
	OIDCLoginRequest request;
	
	public OIDCLoginHelper(OIDCLoginRequest request) {
		this.request = request;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException {
		ServicePortalApi api = new ServicePortalApi("portal01.cloudvault.example", "https://approxy.cloudvault.example/api/", config.isPrivate);
		
		return api.oidcLogin(request);		
	}	
}
