/*
 * Finds the account's service gateway before any token exists. It sends the user id, hashed
 * password and domain from config to the service portal at the fixed AreaApiConfig addresses, so
 * no relay or token is involved.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.AreaApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.RequestServiceGatewayRequest;

import org.xml.sax.SAXException;

/**
 * Asks the service portal which service gateway serves the account (and, with a login domain,
 * the domain's gateway).
 */
public class RequestServiceGatewayHelper extends BaseHelper {
	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		RequestServiceGatewayRequest request = new RequestServiceGatewayRequest(config.userid, config.hashedPwd, config.domain);
		return new ServicePortalApi(AreaApiConfig.SERVICEPORTAL, AreaApiConfig.APPROXY, config.isPrivate).requestServiceGateway(request);
	}
}
