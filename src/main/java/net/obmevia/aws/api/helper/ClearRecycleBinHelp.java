/*
 * Empties recycle-bin entries for the configured user, with isFile choosing between the file and
 * folder endpoints. doApi builds one InfoRelayApi, wraps the token, user id and deleteList in the
 * matching request type and returns that call's reply.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FileClearRecycleBinRequest;
import net.obmevia.aws.api.entity.FolderClearRecycleBinRequest;

import org.xml.sax.SAXException;

public class ClearRecycleBinHelp extends BaseInfoHelper {

	/**
	 * True routes to fileClearRecycleBin; false, the default, routes to folderClearRecycleBin.
	 */
	private boolean isFile = false;
	/**
	 * Handed to whichever request constructor is chosen; this class neither checks nor filters it.
	 */
	private List<String> deleteList;

	public ClearRecycleBinHelp(boolean isFile, List<String> deleteList) {
		this.isFile = isFile;
		this.deleteList = deleteList;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException{

		InfoRelayApi api = new InfoRelayApi(config.getInfoRelay(),
				"https://proxy.service.example/api/", config.isPrivate);

		if (isFile) {
			FileClearRecycleBinRequest request = new FileClearRecycleBinRequest(
					config.getToken(), config.userid, deleteList);

			return api.fileClearRecycleBin(request);
		} else {
			FolderClearRecycleBinRequest request = new FolderClearRecycleBinRequest(
					config.getToken(), config.userid, deleteList);

			return api.folderClearRecycleBin(request);
		}

	}

}
