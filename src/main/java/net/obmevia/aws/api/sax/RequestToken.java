package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.PackageInfo;
import net.obmevia.aws.api.entity.RequestTokenResponse;
import net.obmevia.aws.api.entity.TeamInfo;

import org.xml.sax.Attributes;

/**
 * Reads the <aaa> reply into a RequestTokenResponse.
 */
public class RequestToken extends BaseSaxHandler {
	protected final RequestTokenResponse response;
	private PackageInfo packageinfo;
	private TeamInfo teaminfo;

	public RequestToken() {
		this(new RequestTokenResponse());
	}

	protected RequestToken(RequestTokenResponse response) {
		this.response = response;
	}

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
		} else if ("userid".equals(name)) {
			response.setUserId(value);
		} else if ("token".equals(name)) {
			response.setToken(value);
		} else if ("inforelay".equals(name)) {
			response.setInforelay(value);
		} else if ("webrelay".equals(name)) {
			response.setWebrelay(value);
		} else if ("searchserver".equals(name)) {
			response.setSearchserver(value);
		} else if ("mediarelay".equals(name)) {
			response.setMediarelay(value);
		} else if ("jobrelay".equals(name)) {
			response.setJobRelay(value);
		} else if ("mailrelay".equals(name)) {
			response.setMailrelay(value);
		} else if ("navigate".equals(name)) {
			response.setNavigate(value);
		} else if ("omnisearch".equals(name)) {
			response.setOmniSearch(value);
		} else if ("chameleondb".equals(name)) {
			response.setChameleonDB(value);
		} else if ("starton".equals(name)) {
			response.setStartOnUrl(value);
		} else if ("sps".equals(name)) {
			response.setSpsUrl(value);
		} else if ("dpm".equals(name)) {
			response.setDPM(value);
		} else if ("wopi".equals(name)) {
			response.setWopi(value);
		} else if ("sharegroup".equals(name)) {
			response.setShareGroup(toInt(value));
		} else if ("packageattrs".equals(name)) {
			response.setPackageattrs(value);
		} else if ("binarydata".equals(name)) {
			response.setBinaryData(value);
		} else if ("midwaytoken".equals(name)) {
			response.setMidwayToken(value);
		} else if ("ticketdeliverymethod".equals(name)) {
			response.setTicketDeliveryMethod(value);
		} else if ("captchauri".equals(name)) {
			response.setCaptchaUri(value);
		} else if ("validateid".equals(name)) {
			response.setValidateId(value);
		} else if ("refreshticket".equals(name)) {
			response.setRefreshTicket(value);
		}
	}

	@Override
	public ApiResponse getResponse() {
		return response;
	}
}
