/*
 * Sends a user state request that the caller has already built to the fixed portal host, together
 * with the config's token. The request object is kept by reference, so any changes made before
 * doApi runs are sent.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetUserStateRequest;

public class GetUserStateHelper extends BaseHelper {

	GetUserStateRequest request;
	public GetUserStateHelper(GetUserStateRequest request){
		this.request = request;
	}
	
	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException {
		return new ServicePortalApi("portal01.asuswebstorage.com", "https://approxy.asuswebstorage.com/api/", config.isPrivate).getUserState(config.getToken(), this.request);
	}

}
