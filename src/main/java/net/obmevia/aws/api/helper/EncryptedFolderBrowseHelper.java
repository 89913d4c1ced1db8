/*
 * Lists the contents of a folder through the encrypted browse call: doApi builds an ordinary
 * FolderBrowseRequest from the config's user id and token, the parent id and the two sort
 * settings, then sends it to the info relay.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FolderBrowseRequest;

import org.xml.sax.SAXException;

public class EncryptedFolderBrowseHelper extends BaseInfoHelper {

	private String parent;
	private String encryptedPwd;

	private int sort = 1;
	private int sortByDesc = 0;

	public EncryptedFolderBrowseHelper(String parent,String encryptedPwd ,
			int sort, int sortByDesc) {
		this.parent = parent;
		this.encryptedPwd = encryptedPwd;
		this.sort = sort;
		this.sortByDesc = sortByDesc;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException,SAXException{

		FolderBrowseRequest browse = new FolderBrowseRequest(config.userid,
				config.getToken(), parent, sort, sortByDesc);

		InfoRelayApi api = new InfoRelayApi(config.getInfoRelay(),
				"https://proxy.service.example/api/", config.isPrivate);

		// The encrypted password goes in as a separate argument rather than inside the request
		// object.
		return api.encryptedFolderBrowse(browse, encryptedPwd);

	}
}
