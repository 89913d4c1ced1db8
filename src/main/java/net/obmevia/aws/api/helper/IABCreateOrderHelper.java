/*
 * Creates an order at a fixed store host from a request the caller has already built, reading only
 * the private flag from the config. The request is held by reference and sent as it stands when
 * doApi runs.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.IABCreateOrderRequest;

import org.xml.sax.SAXException;

public class IABCreateOrderHelper extends BaseHelper {

	IABCreateOrderRequest request;

	public IABCreateOrderHelper(IABCreateOrderRequest request) {
		super();
		this.request = request;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		return new ServicePortalApi("store.asuswebstorage.com", "https://approxy.asuswebstorage.com/api/", config.isPrivate).createOrder(request);
	}

}
