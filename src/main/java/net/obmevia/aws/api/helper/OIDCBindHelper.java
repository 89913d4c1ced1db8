/*
 * Sends the caller's OIDCBindRequest and idpType unchanged to ServicePortalApi.oidcBind on the
 * portal host. Apart from isPrivate, nothing is taken from ApiConfig.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.OIDCBindRequest;

public class OIDCBindHelper extends BaseHelper {
	OIDCBindRequest request;
	String idpType;
	
	public OIDCBindHelper(OIDCBindRequest request, String idpType) {
		this.request = request;
		this.idpType = idpType;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException {
		ServicePortalApi api = new ServicePortalApi("portal01.cloudvault.example", "https://approxy.cloudvault.example/api/", config.isPrivate);
		
		return api.oidcBind(request, idpType);		
	}	
}
