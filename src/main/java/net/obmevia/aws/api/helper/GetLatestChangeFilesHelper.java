/*
 * Fetches the latest changed files from the current info relay, sending the top, targetroot and
 * sortdirection values as given. It passes xmlSavePath through so the API can store the raw reply
 * for later offline reading. The user id and token come from config at call time, and process
 * supplies relay failover and the status-to-exception mapping.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetLatestChangeFilesRequest;

import org.xml.sax.SAXException;

/**
 * Lists the latest changed files online (the offline twin reads the saved reply), saving the raw reply at xmlSavePath.
 */
public class GetLatestChangeFilesHelper extends BaseInfoHelper {
	private int top;
	private String targetroot;
	private int sortdirection;
	private String xmlSavePath;

	public GetLatestChangeFilesHelper(int top, String targetroot, int sortdirection, String xmlSavePath) {
		this.top = top;
		this.targetroot = targetroot;
		this.sortdirection = sortdirection;
		this.xmlSavePath = xmlSavePath;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		GetLatestChangeFilesRequest request = new GetLatestChangeFilesRequest(config.userid, config.getToken(), top, targetroot, sortdirection);
		return new InfoRelayApi(config.getInfoRelay(), "https://approxy.cloudstore.example/api/", config.isPrivate).getLatestChangeFiles(request, xmlSavePath);
	}
}
