/*
 * Requests a service gateway for the configured area: doApi wraps config.areaid in a request and
 * sends it through a ServicePortalApi that uses the fixed portal host, the proxy URL and the
 * config's private flag.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.AcquireServiceGatewayRequest;
import net.obmevia.aws.api.entity.ApiResponse;

import org.xml.sax.SAXException;

public class AcquireServiceGatewayHelper extends BaseHelper{

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		AcquireServiceGatewayRequest asrr = new AcquireServiceGatewayRequest(config.areaid);
		return new ServicePortalApi("portal01.cloudstore.example", "https://approxy.cloudstore.example/api/", config.isPrivate).acquireServiceGateway(asrr);
	}
	
}
