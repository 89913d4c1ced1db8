/*
 * Exchanges a user id and a ticket list for a token: doApi wraps both in a FetchTokenRequest and
 * sends it to the gateway host in config.ServiceGateway. Unlike most helpers, it takes the user id
 * from its own field rather than from config.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FetchTokenRequest;

import org.xml.sax.SAXException;

/**
 * Handle fetch token operation
 * @see BaseHelper.java
 *
 */
public class FetchTokenHelper extends BaseHelper{
	private String userId;
    /**
     * Passed to FetchTokenRequest together with userId; no check is made on its contents.
     */
    private ArrayList<String> ticket ;
	
	public FetchTokenHelper(String userId, ArrayList<String> ticket) {
		super();
		this.userId = userId;
		this.ticket = ticket;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		ServiceGatewayApi api = new ServiceGatewayApi(config.ServiceGateway,
				"https://proxy.service.example/api/", config.isPrivate);		
		
		FetchTokenRequest fetchToken = new FetchTokenRequest(userId,ticket); 
		
		return api.getFetchToken(fetchToken);
	}

}
