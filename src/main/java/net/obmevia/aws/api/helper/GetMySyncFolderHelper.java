/*
 * Takes no arguments: the request carries only the config's user id and current token and goes to
 * the current info relay. process provides relay failover and the status-to-exception mapping.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetMySyncFolderRequest;

import org.xml.sax.SAXException;

/**
 * Gets the id of the account's MySyncFolder.
 */
public class GetMySyncFolderHelper extends BaseInfoHelper {

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		GetMySyncFolderRequest request = new GetMySyncFolderRequest(config.userid, config.getToken());
		return new InfoRelayApi(config.getInfoRelay(), "https://approxy.cloudstore.example/api/", config.isPrivate).getMySyncFolder(request);
	}
}
