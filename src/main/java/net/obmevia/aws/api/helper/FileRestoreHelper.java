/*
 * Restores files through the info relay, with two request shapes chosen by whether a target parent
 * was given; doApi builds one FileRestoreRequest and returns the fileRestore reply.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FileRestoreRequest;

import org.xml.sax.SAXException;

public class FileRestoreHelper extends BaseInfoHelper {

	private ArrayList<String> fileIds;
	private String parent;

	/**
	 * Leaves parent null, which makes doApi use the request form without a parent.
	 */
	public FileRestoreHelper(ArrayList<String> fileIds) {
		this.fileIds = fileIds;
	}

	public FileRestoreHelper(ArrayList<String> fileIds, String parent) {
		this.fileIds = fileIds;
		this.parent = parent;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException{

		FileRestoreRequest fileRestore = null;

		// A null parent selects the three-argument request, so the two-argument constructor given
		// a null parent behaves the same as the one-argument constructor.
		if (parent == null) {
			fileRestore = new FileRestoreRequest(config.userid,
					config.getToken(), fileIds);
		} else {
			fileRestore = new FileRestoreRequest(config.userid,
					config.getToken(), parent, fileIds);
		}

		InfoRelayApi api = new InfoRelayApi(config.getInfoRelay(),
				"https://proxy.service.example/api/", config.isPrivate);

		return api.fileRestore(fileRestore);

	}
}
