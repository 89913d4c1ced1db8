/*
 * Opens or continues a binary upload on the web relay. Everything the request needs, the token
 * included, arrives through the constructor, and config only supplies the relay address. The
 * transaction id and offset in its reply are what ResumeBinaryUploadHelper takes, and
 * FinishBinaryUploadHelper then closes the same transaction.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.WebRelayAPI;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.InitBinaryUploadRequest;

import org.xml.sax.SAXException;

/**
 * Step 1 of a binary upload: announces the file (parent, name, attribute, size, checksum) to the
 * web relay and gets a transaction id and the offset to resume from; a given transId asks to
 * continue that transaction. A file id in the reply means the server already holds the content.
 */
public class InitBinaryUploadHelper extends BaseWebHelper {
	private String token;
	private long parentId;
	private String fileName;
	private String attribute;
	private long size;
	private String checksum;
	private String transId;
	/**
	 * Sent as a separate argument to the API call, not inside the request, as in the other two
	 * upload steps.
	 */
	private int isGroupAware;

	public InitBinaryUploadHelper(String token, long parentId, String fileName, String attribute, long size,
			String checksum, String transId, int isGroupAware) {
		this.token = token;
		this.parentId = parentId;
		this.fileName = fileName;
		this.attribute = attribute;
		this.size = size;
		this.checksum = checksum;
		this.transId = transId;
		this.isGroupAware = isGroupAware;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		InitBinaryUploadRequest request = new InitBinaryUploadRequest(token, parentId, fileName, attribute, size, checksum, transId);
		return new WebRelayAPI(config.getWebRelay(), "https://approxy.cloudstore.example/api/", config.isPrivate).initBinaryUpload(request, isGroupAware);
	}
}
