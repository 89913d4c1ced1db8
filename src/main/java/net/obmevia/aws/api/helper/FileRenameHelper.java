/*
 * Bundles the file's id, its encryption, sharing and group-aware flags, and the new name with the
 * config's user id and token into a FileRenameRequest for the current info relay. The fields are
 * set once in the constructor, so each process call, relay retries included, sends the same
 * request.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FileRenameRequest;

import org.xml.sax.SAXException;

/**
 * Renames a file to newName through the info relay.
 */
public class FileRenameHelper extends BaseInfoHelper {
	private String id;
	private boolean isEncrypted;
	private boolean isSharing;
	private String newName;
	private boolean isGroupAware;

	public FileRenameHelper(String id, boolean isEncrypted, boolean isSharing, String newName, boolean isGroupAware) {
		this.id = id;
		this.isEncrypted = isEncrypted;
		this.isSharing = isSharing;
		this.newName = newName;
		this.isGroupAware = isGroupAware;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		FileRenameRequest request = new FileRenameRequest(config.userid, config.getToken(), id, isEncrypted, isSharing, newName, isGroupAware);
		return new InfoRelayApi(config.getInfoRelay(), "https://approxy.cloudstore.example/api/", config.isPrivate).fileRename(request);
	}
}
