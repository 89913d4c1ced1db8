/*
 * Collects userid and nickname pairs. startElement resets both at each user start, endElement
 * records them as their elements close, and the closing user element puts the pair into the
 * response keyed by userid.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetNicknamesResponse;

import org.xml.sax.Attributes;

/**
 * Reads the <nicknames> reply into a GetNicknamesResponse: one <user> block (userid, nickname) per
 * user asked for.
 */
public class GetNicknames extends BaseSaxHandler {
	private final GetNicknamesResponse response = new GetNicknamesResponse();
	private String userid;
	private String nickname;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = elementName(localName, qName);
		// The text is cleared at every start tag so that text from an earlier element does not
		// carry into the next value.
		text.setLength(0);
		if ("user".equals(name)) {
			userid = null;
			nickname = null;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = elementName(localName, qName);
		String value = takeText();
		if ("status".equals(name)) {
			response.setStatus(toInt(value));
		} else if ("userid".equals(name)) {
			userid = value;
		} else if ("nickname".equals(name)) {
			nickname = value;
		} else if ("user".equals(name) && userid != null) {
			response.getNicknames().put(userid, nickname);
		}
	}

	@Override
	public ApiResponse getResponse() {
		return response;
	}
}
