/*
 * Requests the latest uploads from the current info relay, sending top, targetroot and
 * sortdirection as given with the config's user id and token. Unlike the changed-files call, it
 * passes no path for saving the raw reply. process adds relay failover and status mapping.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetLatestUploadsRequest;

import org.xml.sax.SAXException;

/**
 * Lists the latest uploaded files under the target roots.
 */
public class GetLatestUploadsHelper extends BaseInfoHelper {
	private int top;
	private String targetroot;
	private int sortdirection;

	public GetLatestUploadsHelper(int top, String targetroot, int sortdirection) {
		this.top = top;
		this.targetroot = targetroot;
		this.sortdirection = sortdirection;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		GetLatestUploadsRequest request = new GetLatestUploadsRequest(config.userid, config.getToken(), top, targetroot, sortdirection);
		return new InfoRelayApi(config.getInfoRelay(), "https://approxy.cloudstore.example/api/", config.isPrivate).getLatestUploads(request);
	}
}
