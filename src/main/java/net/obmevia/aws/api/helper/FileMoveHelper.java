/*
 * Moves one file under a new parent through the info relay, sending the config's user id and token
 * with the file id, target parent and group-awareness flag in a FileMoveRequest.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FileMoveRequest;

import org.xml.sax.SAXException;

public class FileMoveHelper extends BaseInfoHelper {

	private String parent;
	private String fileid;
	private boolean isGroupAware;

	/**
	 * The file id comes before the parent here, the same order FileMoveRequest uses after the
	 * token.
	 */
	public FileMoveHelper(String fileid, String parent, boolean isGroupAware) {

		this.fileid = fileid;
		this.parent = parent;
		this.isGroupAware = isGroupAware;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException{

		FileMoveRequest fileMove = new FileMoveRequest(config.userid,
				config.getToken(), fileid, parent, isGroupAware);

		InfoRelayApi api = new InfoRelayApi(config.getInfoRelay(),
				"https://proxy.service.example/api/", config.isPrivate);

		return api.fileMove(fileMove);
	}
}
