/*
 * Moves folders under a new parent through the info relay by sending a FolderMoveRequest built
 * from the config's token and user id, the folder ids string, the target parent id and the
 * group-awareness flag.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FolderMoveRequest;

import org.xml.sax.SAXException;

public class FolderMoveHelper extends BaseInfoHelper {

	private String parentId;
	private String folderIds;
	private boolean isGroupAware;

	public FolderMoveHelper(String folderIds, String parentId,
			boolean isGroupAware) {

		this.folderIds = folderIds;

		this.parentId = parentId;

		this.isGroupAware = isGroupAware;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException{

		// The token comes before the user id here, the reverse of FileMoveRequest; keep this order
		// when changing either call.
		FolderMoveRequest folderMove = new FolderMoveRequest(config.getToken(),
				config.userid, folderIds, parentId, isGroupAware);
		
		InfoRelayApi api = new InfoRelayApi(config.getInfoRelay(),
				"https://proxy.service.example/api/", config.isPrivate);

		return api.folderMove(folderMove);

	}

}
