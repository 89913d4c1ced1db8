package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetAclResponse;

import org.xml.sax.Attributes;

/**
 * Reads the <getacl> reply into a GetAclResponse.
 */
public class GetAcl extends BaseSaxHandler {
	private final GetAclResponse response = new GetAclResponse();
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
		} else if ("nonmemberprivilege".equals(name)) {
			response.setNonMemberPrivilege(value);
		} else if ("isbulletin".equals(name)) {
			response.setBulletin(toBoolean(value));
		}
	}

	@Override
	public ApiResponse getResponse() {
		return response;
	}
}
