/*
 * Sends a single remove request for all listed file ids to the current info relay, with the user
 * id and token read from config at call time. Being an info helper, it is retried by process on
 * the next relay after an I/O failure, so the same request may be sent to more than one relay.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FileRemoveRequest;

import org.xml.sax.SAXException;

/**
 * Removes the files whose ids are given comma-separated; isForce removes them at once instead of into the recycle bin.
 */
public class FileRemoveHelper extends BaseInfoHelper {
	private String fileIds;
	private boolean isForce;

	public FileRemoveHelper(String fileIds, boolean isForce) {
		this.fileIds = fileIds;
		this.isForce = isForce;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		FileRemoveRequest request = new FileRemoveRequest(config.userid, config.getToken(), fileIds, isForce);
		return new InfoRelayApi(config.getInfoRelay(), "https://approxy.cloudstore.example/api/", config.isPrivate).fileRemove(request);
	}
}
