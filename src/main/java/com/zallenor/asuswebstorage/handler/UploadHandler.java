/*
 * Holds web relay upload helpers and four public lists of UploadItem for callers to fill.
 * getUploadUrl builds a direct-upload address from the relay host and the token. savedSearch
 * stores a Search as a one-byte file named by its toString under parent id -13, using the shared
 * web relay call.
 */
package com.zallenor.asuswebstorage.handler;

import com.zallenor.asuswebstorage.handler.entity.Search;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;

import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.WebRelayAPI;
import net.obmevia.aws.api.entity.DirectUploadRequest;
import net.obmevia.aws.api.entity.DirectUploadResponse;

public class UploadHandler {
	private static final String UP = "/webrelay/directupload/";

	public List<UploadItem> sdfs;
	public List<UploadItem> notes;
	public List<UploadItem> audios;
	public List<UploadItem> photos;

	public static String getUploadUrl(ApiConfig apiCfg) {
		return "https://" + apiCfg.getWebRelay() + UP + apiCfg.getToken() + "/";
	}

	public static boolean savedSearch(Search search, ApiConfig apiConfig) {
		boolean saved = false;
		byte[] data = new byte[1];
		// The expression 0 & 0xFF is 0, so the payload is a single zero byte.
		data[0] = 0 & 0xFF;
		DirectUploadResponse response;
		WebRelayAPI webRelayAPI = new WebRelayAPI(apiConfig.getWebRelay(),
				"https://approxy.asuswebstorage.com/api/",
				apiConfig.isPrivate);
		try {
			DirectUploadRequest request = new DirectUploadRequest();
			request.setData(data);
			request.setFileName(search.toString());
			request.setParentid(String.valueOf(-13L));
			response = webRelayAPI.directDataUpload(request, apiConfig);
			// Status 0 or 214 counts as saved. Any other status, a null response or an exception
			// leaves the result false.
			if ((response.getStatus() == 0)
					|| (response.getStatus() == 214)) {
				saved = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return saved;
	}

	public boolean smartCreateFolder(UploadItem upfile) {
		return false;
	}

	public boolean createWorkSpace(String upInfoFile, String mediaInfoFile) {

		return false;
	}

	public boolean upload(UploadItem upfile) {

		return false;
	}

}
