/*
 * Sends a caller-built IAB product list request to the store host through a new ServicePortalApi
 * and returns that client's response.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.IABProductListRequest;

import org.xml.sax.SAXException;

public class IABProductListHelper extends BaseHelper {
	
	/**
	 * Built by the caller and passed on as is, because doApi adds no user id, password or token
	 * from ApiConfig.
	 */
	IABProductListRequest request;
	
	public IABProductListHelper(IABProductListRequest request) {
		this.request = request;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		ServicePortalApi api = new ServicePortalApi("store.cloudvault.example", "https://approxy.cloudvault.example/api/", config.isPrivate);
		
		return api.listIABProduct(request);		
	}

}
