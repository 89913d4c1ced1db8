/*
 * Copies items into a parent folder through the info relay: the config's user id and token, the
 * ids, target parent, group flag and the provider and receiver user ids go into a
 * FolderCopyRequest sent with folderCopy.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FolderCopyRequest;

import org.xml.sax.SAXException;

public class FolderCopyHelper extends BaseInfoHelper {

	/**
	 * Ids of the items to copy, passed unchanged into FolderCopyRequest.
	 */
	private ArrayList<String> fileIds;
	private String parent;
	private boolean isGroup;
	private String providerUserId;
	private String receiverUserId;

	public FolderCopyHelper(ArrayList<String> fileIds, String parent, boolean isGroup,
			String providerUserId, String receiverUserId) {
		this.fileIds = fileIds;
		this.parent = parent;
		this.isGroup = isGroup;
		this.providerUserId = providerUserId;
		this.receiverUserId = receiverUserId;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException{

		// Same argument layout as the file copy request.
		FolderCopyRequest folderCopy = new FolderCopyRequest(
				config.userid, config.getToken(), fileIds,
				parent, isGroup, providerUserId, receiverUserId);

		InfoRelayApi api = new InfoRelayApi(config.getInfoRelay(),
				"https://proxy.service.example/api/", config.isPrivate);

		return api.folderCopy(folderCopy);
	}
}
