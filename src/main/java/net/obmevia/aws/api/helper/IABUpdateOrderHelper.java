/*
 * Sends a caller-built IAB order update request to the store host through ServicePortalApi and
 * returns the response unchanged.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.IABUpdateOrderRequest;

import org.xml.sax.SAXException;

public class IABUpdateOrderHelper extends BaseHelper {

	IABUpdateOrderRequest request;

	public IABUpdateOrderHelper(IABUpdateOrderRequest request) {
		this.request = request;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		// A new client is built on each call from the store host, the shared proxy base and the
		// config's isPrivate flag.
		ServicePortalApi api = new ServicePortalApi("store.cloudvault.example", "https://approxy.cloudvault.example/api/", config.isPrivate);

		return api.updateOrder(request);
	}
}
