package net.obmevia.aws.api.sax.home;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.home.Member;
import net.obmevia.aws.api.entity.home.response.ListattachablememberResponse;
import net.obmevia.aws.api.sax.BaseSaxHandler;

import org.xml.sax.Attributes;

/**
 * Reads the <listattachablemember> reply into a ListattachablememberResponse.
 */
public class Listattachablemember extends BaseSaxHandler {
	private final ListattachablememberResponse response = new ListattachablememberResponse();
	private Member member;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = elementName(localName, qName);
		text.setLength(0);
		if ("member".equals(name)) {
			member = new Member();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = elementName(localName, qName);
		String value = takeText();
		if (member != null) {
			if ("member".equals(name)) {
				response.getMember().add(member);
				member = null;
			} else {
				fill(member, name, value);
			}
		} else {
			readField(name, value);
		}
	}

	/** Sets the reply field the element names. */
	protected void readField(String name, String value) {
		if ("status".equals(name)) {
			response.setStatus(toInt(value));
		}
	}

	@Override
	public ApiResponse getResponse() {
		return response;
	}
}
