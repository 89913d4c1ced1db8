/*
 * Requests the sharing-to-others list from the info relay host. doApi pairs the constructor's
 * clientSet with the config's user id and a token from config.getToken().
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ListSharingToOthersRequest;

import org.xml.sax.SAXException;

public class ListSharingToOthersHelper extends BaseInfoHelper {
	private String clientSet;

	public ListSharingToOthersHelper(String clientSet) {
		this.clientSet = clientSet;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {

		// The token is read from config on every call, so a helper built earlier still sends the
		// config's current token.
		ListSharingToOthersRequest r = new ListSharingToOthersRequest(config.userid, config.getToken(), clientSet);

		return new InfoRelayApi(config.getInfoRelay(), "https://approxy.cloudvault.example/api/", config.isPrivate).listSharingToOthers(r);
	}

}
