/*
 * Lists merchandise of one type through the service gateway host at config.ServiceGateway, using
 * the shared proxy base and the isPrivate flag.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ListMerchandiseRequest;

import org.xml.sax.SAXException;

public class ListMerchandiseHelper extends BaseInfoHelper {
	/**
	 * The user id comes from the constructor, not from ApiConfig, so the request can name any
	 * user; no token or password is sent with it.
	 */
	private String userid;
	private String merchandisetype;

	public ListMerchandiseHelper(String userid, String merchandisetype) {
		this.userid = userid;
		this.merchandisetype = merchandisetype;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {

		ListMerchandiseRequest r = new ListMerchandiseRequest(userid, merchandisetype);

		return new ServiceGatewayApi(config.ServiceGateway, "https://approxy.cloudvault.example/api/", config.isPrivate).ListMerchandise(r);
	}

}
