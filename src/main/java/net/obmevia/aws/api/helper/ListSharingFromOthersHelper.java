/*
 * Requests the sharing-from-others list from the info relay host. doApi pairs the constructor's
 * clientSet with the config's user id and a token from config.getToken().
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ListSharingFromOthersRequest;

import org.xml.sax.SAXException;

public class ListSharingFromOthersHelper extends BaseInfoHelper {
	private String clientSet;

	public ListSharingFromOthersHelper(String clientSet) {
		this.clientSet = clientSet;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {

		// The token is read from config on every call, so a helper built earlier still sends the
		// config's current token.
		ListSharingFromOthersRequest r = new ListSharingFromOthersRequest(config.userid, config.getToken(), clientSet);

		return new InfoRelayApi(config.getInfoRelay(), "https://approxy.cloudvault.example/api/", config.isPrivate).listSharingFromOthers(r);
	}

}
