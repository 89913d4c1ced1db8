package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetAccountInfoResponse;
import net.obmevia.aws.api.entity.PackageInfo;
import net.obmevia.aws.api.entity.TeamInfo;

import org.xml.sax.Attributes;

/**
 * Reads the <getinfo> reply into a GetAccountInfoResponse.
 */
public class GetAccountInfo extends BaseSaxHandler {
	private final GetAccountInfoResponse response = new GetAccountInfoResponse();
	private PackageInfo packageinfo;
	private TeamInfo teaminfo;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = elementName(localName, qName);
		text.setLength(0);
		if ("package".equals(name)) {
			packageinfo = new PackageInfo();
		} else if ("teaminfo".equals(name)) {
			teaminfo = new TeamInfo();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = elementName(localName, qName);
		String value = takeText();
		if (packageinfo != null) {
			if ("package".equals(name)) {
				response.setPackageinfo(packageinfo);
				packageinfo = null;
			} else {
				fill(packageinfo, name, value);
			}
		} else if (teaminfo != null) {
			if ("teaminfo".equals(name)) {
				response.setTeamInfo(teaminfo);
				teaminfo = null;
			} else {
				fill(teaminfo, name, value);
			}
		} else {
			readField(name, value);
		}
	}

	/** Sets the reply field the element names. */
	protected void readField(String name, String value) {
		if ("status".equals(name)) {
			response.setStatus(toInt(value));
		} else if ("account".equals(name)) {
			response.setAccount(value);
		} else if ("nickname".equals(name)) {
			response.setNickName(value);
		} else if ("avatarid".equals(name)) {
			response.setAvatarid(value);
		} else if ("activateddate".equals(name)) {
			response.setActivateddate(value);
		} else if ("packageattrs".equals(name)) {
			response.setPackageattrs(value);
		} else if ("usedcapacity".equals(name)) {
			response.setUsedcapacity(toLong(value));
		} else if ("diskfreespace".equals(name)) {
			response.setDiskFreeSpace(toLong(value));
		} else if ("homecloudusedspacemb".equals(name)) {
			response.setHomecloudusedspacemb(toLong(value));
		} else if ("pwdexpiredtime".equals(name)) {
			response.setPwdexpiredtime(toLong(value));
		} else if ("sourcetype".equals(name)) {
			response.setSourcetype(value);
		}
	}

	@Override
	public ApiResponse getResponse() {
		return response;
	}
}
