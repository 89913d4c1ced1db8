/*
 * Reads the change sequence of one folder from the info relay; the GetChangeSeqRequest carries
 * only the config's token, the folder id and the group-awareness value, with no user id.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetChangeSeqRequest;

import org.xml.sax.SAXException;

public class FolderGetChangeSeqHelper extends BaseInfoHelper {

	private String folderId;
	/**
	 * Held as an int and passed on unchanged, unlike the boolean flag the move helpers use.
	 */
	private int isGroupAware;

	public FolderGetChangeSeqHelper(String folderId,int isGroupAware) {
		this.folderId = folderId;
		this.isGroupAware = isGroupAware;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException{


		GetChangeSeqRequest getChangeSeq = new GetChangeSeqRequest(
				config.getToken(), folderId, isGroupAware);

		InfoRelayApi api = new InfoRelayApi(config.getInfoRelay(),
				"https://proxy.service.example/api/", config.isPrivate);
		
		return api.folderGetChangeSeq(getChangeSeq);


	}

}
