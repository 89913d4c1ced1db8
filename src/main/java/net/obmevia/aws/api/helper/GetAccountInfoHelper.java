/*
 * Fetches account info through the service gateway, either for the config's own account or for an
 * explicitly given user id and token. Each credential falls back to the config on its own, so a
 * user id given alone is paired with the config's token.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetAccountInfoRequest;

import org.xml.sax.SAXException;

public class GetAccountInfoHelper extends BaseHelper {

	private String userid = null;
	private String token = null;

	public GetAccountInfoHelper(){
		super();
		this.userid = null;
		this.token = null;
	}

	public GetAccountInfoHelper(String userid) {
		super();
		this.userid = userid;
		this.token = null;
	}

	public GetAccountInfoHelper(String userid, String token){
		super();
		this.userid = userid;
		this.token = token;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {

		// Example: new GetAccountInfoHelper("u") sends "u" with config.getToken(), while the
		// no-argument form sends config.userid and config.getToken().
		GetAccountInfoRequest request = new GetAccountInfoRequest(this.userid != null ? this.userid : config.userid, this.token != null ? this.token : config.getToken());

		return new ServiceGatewayApi(config.ServiceGateway, "https://approxy.asuswebstorage.com/api/", config.isPrivate).getAccountInfo(request);
	}

}
