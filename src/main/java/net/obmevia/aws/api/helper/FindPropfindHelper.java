/*
 * Asks the current info relay for an entry of the given name and type under the parent, using the
 * config's user id and token at call time. process adds relay failover and the status-to-exception
 * mapping, and the constructor values are reused unchanged on every attempt.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FindPropfindRequest;

import org.xml.sax.SAXException;

/**
 * Looks up an entry by name under a parent folder; type says what is looked for (system.file, system.folder, ...).
 */
public class FindPropfindHelper extends BaseInfoHelper {
	private String parent;
	private String name;
	private String type;

	public FindPropfindHelper(String parent, String name, String type) {
		this.parent = parent;
		this.name = name;
		this.type = type;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		FindPropfindRequest request = new FindPropfindRequest(config.userid, config.getToken(), parent, name, type);
		return new InfoRelayApi(config.getInfoRelay(), "https://approxy.cloudstore.example/api/", config.isPrivate).findPropfind(request);
	}
}
