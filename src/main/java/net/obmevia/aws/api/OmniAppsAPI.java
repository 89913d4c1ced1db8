/*
 * Wraps two upload calls on the BaseApi helpers. directFileUpload builds an absolute webrelay URL
 * from the config's relay host and token, and resumeBinaryUpload builds a relative path from
 * request fields. Each call passes a DirectUpload or ResumeBinaryUpload object and casts the
 * result to its response type.
 */
package net.obmevia.aws.api;

import net.obmevia.aws.api.entity.DirectUploadRequest;
import net.obmevia.aws.api.entity.DirectUploadResponse;
import net.obmevia.aws.api.entity.ResumeBinaryUploadRequest;
import net.obmevia.aws.api.entity.ResumeBinaryUploadResponse;
import net.obmevia.aws.api.sax.DirectUpload;
import net.obmevia.aws.api.sax.ResumeBinaryUpload;

public class OmniAppsAPI extends BaseApi {
	private static final String TAG = "OmniAppsAPI";

	public OmniAppsAPI(String url, boolean turnon) {
		super(url, turnon);
	}

	public OmniAppsAPI(String url, String account, boolean turnon) {
		super(url, account, turnon);
	}

	
	/**
	 * 直傳API
	 * @param request:
	 * 		request.getFile():檔案的路徑
	 * 		request.getParentid():存放雲端的目錄ID
	 */
	public DirectUploadResponse directFileUpload(DirectUploadRequest request,
			ApiConfig config) {
		String url = "https://" + config.getWebRelay() + "/webrelay/directupload/" + config.getToken() + "/";
		DirectUploadResponse response = (DirectUploadResponse) fileUpload(url,
				request.getFile(), request.getParentid(), new DirectUpload());
		return response;
	}
	

	public ResumeBinaryUploadResponse resumeBinaryUpload(
			ResumeBinaryUploadRequest request, ApiConfig config, String file)throws Exception {
		// The path has no host, and tk, tx and dis take the request's token, transaction ID and
		// SID.
		String url = "/webrelay/resumebinaryupload/?tk=" + request.getToken()
				+ "&tx=" + request.getTransactionId() + "&dis=" + request.getSID();
		// The file path is passed apart from the URL.
		ResumeBinaryUploadResponse response = (ResumeBinaryUploadResponse) BinaryUpload(url,new ResumeBinaryUpload(),file);
		return response;
	}
}
