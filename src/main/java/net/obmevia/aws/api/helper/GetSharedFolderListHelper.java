/*
 * Fetches the shared folder list for the config's account through InfoRelayApi. The helper has no
 * state, so the user id and token in the config are its only input.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetSharedFolderListRequest;

import org.xml.sax.SAXException;

public class GetSharedFolderListHelper extends BaseInfoHelper {
	
	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		GetSharedFolderListRequest request = new GetSharedFolderListRequest(config.userid, config.getToken());
		
		return new InfoRelayApi(config.getInfoRelay(), "https://approxy.asuswebstorage.com/api/", config.isPrivate).getSharedFolderList(request);
	}

}
