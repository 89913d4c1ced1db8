package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetFileHistoryResponse;
import net.obmevia.aws.api.entity.HistoryFileInfo;

import org.xml.sax.Attributes;

/**
 * Reads the <gethistory> reply into a GetFileHistoryResponse.
 */
public class GetFileHistory extends BaseSaxHandler {
	private final GetFileHistoryResponse response = new GetFileHistoryResponse();
	private HistoryFileInfo history;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = elementName(localName, qName);
		text.setLength(0);
		if ("history".equals(name)) {
			history = new HistoryFileInfo();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = elementName(localName, qName);
		String value = takeText();
		if (history != null) {
			if ("history".equals(name)) {
				response.getFilehistory().add(history);
				history = null;
			} else {
				fill(history, name, value);
			}
		} else {
			readField(name, value);
		}
	}

	/** Sets the reply field the element names. */
	protected void readField(String name, String value) {
		if ("status".equals(name)) {
			response.setStatus(toInt(value));
		} else if ("owner".equals(name)) {
			response.setOwner(value);
		} else if ("ownernickname".equals(name)) {
			response.setOwnerNickname(value);
		}
	}

	@Override
	public ApiResponse getResponse() {
		return response;
	}
}
