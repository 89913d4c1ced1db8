/*
 * Requests the ACL list from others from the info relay host. doApi pairs the constructor's
 * clientSet with the config's user id and a token from config.getToken().
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ListAclFromOthersRequest;

import org.xml.sax.SAXException;

public class ListAclFromOthersHelper extends BaseInfoHelper {
	private String clientSet;

	public ListAclFromOthersHelper(String clientSet) {
		this.clientSet = clientSet;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {

		// The token is fetched each time doApi runs, not when the helper is built.
		ListAclFromOthersRequest r = new ListAclFromOthersRequest(config.userid, config.getToken(), clientSet);

		return new InfoRelayApi(config.getInfoRelay(), "https://approxy.cloudvault.example/api/", config.isPrivate).listAclFromOthers(r);
	}

}
