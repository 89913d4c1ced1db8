/*
 * Checks a password through the info relay: doApi builds a CheckPasswordRequest from the config's
 * user id and token plus the stored suri, and returns the InfoRelayApi reply.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.CheckPasswordRequest;

import org.xml.sax.SAXException;

public class CheckPasswordHelper extends BaseInfoHelper {

	private String token;
	private String userid;
	private String suri;

	public CheckPasswordHelper(String token, String userid,String suri) {
		this.token = token;
		this.userid = userid;
		this.suri = suri;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException{

		CheckPasswordRequest checkPassword = new CheckPasswordRequest(
				config.userid, config.getToken(), suri);

		// The relay host is read from config.getInfoRelay() on every call, so a changed config
		// takes effect on the next doApi.
		InfoRelayApi api = new InfoRelayApi(config.getInfoRelay(),
				"https://proxy.service.example/api/", config.isPrivate);

		return api.checkPassword(checkPassword);

	}

}
