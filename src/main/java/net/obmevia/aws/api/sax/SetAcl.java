package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.SetAclResponse;

import org.xml.sax.Attributes;

/**
 * Reads the <setacl> reply into a SetAclResponse.
 */
public class SetAcl extends BaseSaxHandler {
	private final SetAclResponse response = new SetAclResponse();
	private Acl acl;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = elementName(localName, qName);
		text.setLength(0);
		if ("acl".equals(name)) {
			acl = new Acl();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = elementName(localName, qName);
		String value = takeText();
		if (acl != null) {
			if ("acl".equals(name)) {
				response.getAcls().add(acl);
				acl = null;
			} else {
				fill(acl, name, value);
			}
		} else {
			readField(name, value);
		}
	}

	/** Sets the reply field the element names. */
	protected void readField(String name, String value) {
		if ("status".equals(name)) {
			response.setStatus(toInt(value));
		} else if ("sharecode".equals(name)) {
			response.setShareCode(value);
		} else if ("expiredtime".equals(name)) {
			response.setExpiredTime(value);
		} else if ("isgroupaware".equals(name)) {
			response.setIsGroupaAware(value);
		} else if ("ispasswordneeded".equals(name)) {
			response.setIsPassWordNeeded(value);
		} else if ("nonmemberprivilege".equals(name)) {
			response.setNonMemberPrivilege(value);
		} else if ("invaliduserid".equals(name)) {
			response.getInvalidUserId().add(value);
		}
	}

	@Override
	public ApiResponse getResponse() {
		return response;
	}
}
