/*
 * Closes a binary upload transaction on the web relay. The caller supplies the token, the
 * transaction id and checksum from the earlier steps, and the group-aware flag, which goes to the
 * API call rather than into the request. Unlike the info helpers, it takes its token from the
 * constructor, not from config; config only provides the web relay address.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.WebRelayAPI;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FinishBinaryUploadRequest;

import org.xml.sax.SAXException;

/**
 * Step 3 of a binary upload: closes the transaction (with the checksum init reported) and gets
 * the new file's id.
 */
public class FinishBinaryUploadHelper extends BaseWebHelper {
	private String token;
	private String transId;
	private String latestChecksum;
	private int isGroupAware;

	public FinishBinaryUploadHelper(String token, String transId, String latestChecksum, int isGroupAware) {
		this.token = token;
		this.transId = transId;
		this.latestChecksum = latestChecksum;
		this.isGroupAware = isGroupAware;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		FinishBinaryUploadRequest request = new FinishBinaryUploadRequest(token, transId, latestChecksum);
		return new WebRelayAPI(config.getWebRelay(), "https://approxy.cloudstore.example/api/", config.isPrivate).finishBinaryUpload(request, isGroupAware);
	}
}
