/*
 * Lists a folder's contents through the info relay. The constructor fixes the folder, sort
 * options, paging, the inherited-privilege value and an optional save path for the XML. doApi
 * copies these into a BrowseFolderRequest with the config's user id and token, and adds paging and
 * a time range only when their values qualify.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.BrowseFolderRequest;

import org.xml.sax.SAXException;

public class BrowseFolderHelper extends BaseInfoHelper {
	private String parent;
	private int pagesize = 500;
	private int page = -1;	
	private long starttime = 0;
	private long endtime = 0;
	private int sort = 1;
	private int sortByDesc = 0;
	private int inHeritedPrivilege = 0; 
	private boolean pageEnable = false;
	private String xmlSavePath = null;
	
	/**
	 * Only the first xmlSavePath argument is kept, and when none is given the path stays null.
	 */
	public BrowseFolderHelper(String parent, int sort, int sortByDesc, boolean pageEnable, int pagesize, int page, int inHeritedPrivilege, String ... xmlSavePath) {
		this.parent = parent;
		this.sort = sort;
		this.sortByDesc = sortByDesc;
		this.pagesize = pagesize;
		this.page = page;
		this.pageEnable = pageEnable;
		this.inHeritedPrivilege = inHeritedPrivilege;
		if (xmlSavePath != null && xmlSavePath.length > 0) this.xmlSavePath = xmlSavePath[0];  
	}

	public BrowseFolderHelper(String parent, int sort, int sortByDesc, boolean pageEnable, int pagesize, int page) {
		// Passes 0 for inherited privilege and gives no save path.
		this(parent, sort, sortByDesc, pageEnable, pagesize, page, 0);
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		BrowseFolderRequest request = new BrowseFolderRequest(config.userid, config.getToken(),
				this.parent, this.sort, this.sortByDesc, this.inHeritedPrivilege);
		// Paging is sent only when all three conditions hold, so a page of -1 or pageEnable false
		// leaves pageno and pagesize unset.
		if (this.page > 0 && this.pagesize > 0 && this.pageEnable) {
			request.setPageno(this.page);
			request.setPagesize(this.pagesize);
		}
		if (this.endtime > this.starttime && this.starttime > 0) {
			request.setStarttime(this.starttime);
			request.setEndtime(this.endtime);
		}
		request.setPageEnable(this.pageEnable);
		return new InfoRelayApi(
				config.getInfoRelay(), 
				"https://approxy.cloudstore.example/api/", 
				config.isPrivate).browseFolder(request, this.xmlSavePath);
	}
	
}
