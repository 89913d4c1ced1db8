package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetAdvancedSharecodeResponse;

import org.xml.sax.Attributes;

/**
 * Reads the <getadvancedsharecode> reply into a GetAdvancedSharecodeResponse.
 */
public class GetAdvancedSharecode extends BaseSaxHandler {
	private final GetAdvancedSharecodeResponse response = new GetAdvancedSharecodeResponse();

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
		} else if ("sharecode".equals(name)) {
			response.setSharecode(value);
		} else if ("expiredtime".equals(name)) {
			response.setExpiredtime(value);
		} else if ("folderquota".equals(name)) {
			response.setFolderquota(toLong(value));
		} else if ("isgroupaware".equals(name)) {
			response.setIsgroupaware(toInt(value));
		} else if ("ispasswordneeded".equals(name)) {
			response.setIspasswordneeded(toInt(value));
		} else if ("shareforuserid".equals(name)) {
			response.getShareforuserid().add(value);
		}
	}

	@Override
	public ApiResponse getResponse() {
		return response;
	}
}
