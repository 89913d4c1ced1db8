/*
 * Sends the comma-separated folder ids and the force flag, with the config's user id and token, as
 * one FolderRemoveRequest to the current info relay. process wraps it with relay failover and maps
 * listed reply statuses, such as 219, to exceptions.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FolderRemoveRequest;

import org.xml.sax.SAXException;

/**
 * Removes the folders whose ids are given comma-separated; isForce removes them at once instead of into the recycle bin.
 */
public class FolderRemoveHelper extends BaseInfoHelper {
	private String folderIds;
	private boolean isForce;

	public FolderRemoveHelper(String folderIds, boolean isForce) {
		this.folderIds = folderIds;
		this.isForce = isForce;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		FolderRemoveRequest request = new FolderRemoveRequest(config.userid, config.getToken(), folderIds, isForce);
		return new InfoRelayApi(config.getInfoRelay(), "https://approxy.cloudstore.example/api/", config.isPrivate).folderRemove(request);
	}
}
