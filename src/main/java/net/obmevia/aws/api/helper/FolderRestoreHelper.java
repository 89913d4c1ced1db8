/*
 * Builds a folder restore request from the stored file id list and optional parent, then sends it
 * through InfoRelayApi to the relay host named in the config. The user id and token come from the
 * ApiConfig passed to doApi, so the helper holds no credentials itself.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FolderRestoreRequest;

import org.xml.sax.SAXException;

public class FolderRestoreHelper extends BaseInfoHelper {

	private ArrayList<String>  fileIds = null;
	private String parent;

	public FolderRestoreHelper(ArrayList<String> fileIds) {
		super();
		this.fileIds = fileIds;
	}

	/**
	 * Giving a parent here makes doApi use the request form that takes a parent.
	 */
	public FolderRestoreHelper(ArrayList<String> fileIds,String parent) {
        super();
        this.fileIds = fileIds;
        this.parent = parent;
    }

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException,
			SAXException {

		// A null parent, as left by the one-argument constructor, selects the request form without
		// a parent.
		FolderRestoreRequest request = parent == null ? new FolderRestoreRequest(
				config.userid, config.getToken(), fileIds) : new FolderRestoreRequest(
				config.userid, config.getToken(), parent,fileIds);

		return new InfoRelayApi(config.getInfoRelay(),
				"https://approxy.asuswebstorage.com/api/", config.isPrivate).folderRestore(request);
	}

}
