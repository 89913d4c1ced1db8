/*
 * Copies a set of files into a parent folder through the info relay: doApi combines the config's
 * user id and token with the file ids, target parent, group flag and the provider and receiver
 * user ids into one FileCopyRequest.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FileCopyRequest;

import org.xml.sax.SAXException;

public class FileCopyHelper extends BaseInfoHelper {

	private ArrayList<String> fileIds;
	private String parent;
	private boolean isGroup;
	private String providerUserId;
	private String receiverUserId;

	public FileCopyHelper(ArrayList<String> fileIds, String parent, boolean isGroup,
			String providerUserId, String receiverUserId) {
		this.fileIds = fileIds;
		this.parent = parent;
		this.isGroup = isGroup;
		this.providerUserId = providerUserId;
		this.receiverUserId = receiverUserId;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException{

		// The arguments follow the same order as FolderCopyRequest, so the two copy helpers differ
		// only in request type and relay method.
		FileCopyRequest fileCopy = new FileCopyRequest(
				config.userid, config.getToken(), fileIds,
				parent, isGroup, providerUserId, receiverUserId);

		InfoRelayApi api = new InfoRelayApi(config.getInfoRelay(),
				"https://proxy.service.example/api/", config.isPrivate);

		return api.fileCopy(fileCopy);
	}
}
