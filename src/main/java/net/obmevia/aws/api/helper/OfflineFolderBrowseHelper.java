/*
 * Rebuilds an online-style BrowseFolderRequest from the parent, sort, descending and
 * inherited-privilege values. It hands that request, with the saved-reply path, to OfflineApi,
 * which is built on the current info relay's address. The user id and token are still read from
 * config.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.OfflineApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.BrowseFolderRequest;

import org.xml.sax.SAXException;

/**
 * Browses a folder while offline: the reply saved at xmlSavePath by an earlier online browse is
 * read back; the paging arguments mirror BrowseFolderHelper's.
 */
public class OfflineFolderBrowseHelper extends BaseInfoHelper {
	private String parent;
	private int sort;
	private int sortByDesc;
	private int inHeritedPrivilege;
	private String xmlSavePath = null;

	public OfflineFolderBrowseHelper(String parent, int sort, int sortByDesc, boolean pageEnable, int pagesize, int page, int inHeritedPrivilege, String... xmlSavePath) {
		this.parent = parent;
		this.sort = sort;
		this.sortByDesc = sortByDesc;
		this.inHeritedPrivilege = inHeritedPrivilege;
		// The varargs path is optional: if none is given, or an explicit null array is passed,
		// xmlSavePath stays null and OfflineApi receives that null.
		if (xmlSavePath != null && xmlSavePath.length > 0) this.xmlSavePath = xmlSavePath[0];
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		BrowseFolderRequest request = new BrowseFolderRequest(config.userid, config.getToken(),
				this.parent, this.sort, this.sortByDesc, this.inHeritedPrivilege);
		return new OfflineApi(config.getInfoRelay(), "https://approxy.cloudstore.example/api/", config.isPrivate).offlineFolderBrowse(request, this.xmlSavePath);
	}
}
