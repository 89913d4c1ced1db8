package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.InitBinaryUploadResponse;

import org.xml.sax.Attributes;

/**
 * Reads the <initbinaryupload> reply into an InitBinaryUploadResponse.
 */
public class InitBinaryUpload extends BaseSaxHandler {
	private final InitBinaryUploadResponse response = new InitBinaryUploadResponse();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = elementName(localName, qName);
		String value = takeText();
		readField(name, value);
	}

	/** Sets the reply field the element names. */
	protected void readField(String name, String value) {
		if ("status".equals(name)) {
			response.setStatus(toInt(value));
		} else if ("transactionid".equals(name)) {
			response.setTransactionId(value);
		} else if ("offset".equals(name)) {
			response.setOffSet(toLong(value));
		} else if ("latestchecksum".equals(name)) {
			response.setLatestChecksum(value);
		} else if ("fileid".equals(name)) {
			response.setFileId(Long.valueOf(toLong(value)));
		}
	}

	@Override
	public ApiResponse getResponse() {
		return response;
	}
}
