/*
 * SAX handler that builds one LoginData for each login element in a reply. Opening a login element
 * creates the LoginData and three empty lists. characters appends text to a shared buffer, and
 * each recognised closing tag stores the trimmed buffer, then clears it. Closing the login element
 * attaches the lists and adds the object to loginDatas, so getLoginDatas is complete only after
 * parsing ends.
 */
package brireria.max.homeCloud.sdk1_0;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LoginSAXHandler extends DefaultHandler {
	private List<LoginData> loginDatas;
	private LoginData loginData;
	private String resultString;
	/**
	 * Replaced with new empty lists each time a login element opens, so entries from one login
	 * never leak into the next.
	 */
	List<String> relayInfos, stunInfos, turnInfos;
	StringBuffer buffer;

	public List<LoginData> getLoginDatas() {
		return loginDatas;
	}

	@Override
	public void startDocument() throws SAXException {
		loginDatas = new ArrayList();
		buffer = new StringBuffer();
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// The opening tag is checked exactly against localName, but closing tags are checked
		// against qName ignoring case. Both must name the same element.
		if (localName.equals("login")) {

			loginData = new LoginData();
			relayInfos = new ArrayList();
			stunInfos = new ArrayList();
			turnInfos = new ArrayList();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		// The buffer is cleared only at recognised end tags, so text from other elements is
		// carried into the next recognised value. Scalar fields set before any login element opens
		// find loginData null.
		this.buffer.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (qName.equalsIgnoreCase("status")) {
			// Stored as text; getLoginStatus parses it later.
			loginData.setLoginStatus(buffer.toString().trim());
			buffer.setLength(0);
		} else if (qName.equalsIgnoreCase("usersvclevel")) {
			loginData.setUsersvclevel(buffer.toString().trim());
			buffer.setLength(0);
		} else if (qName.equalsIgnoreCase("cusid")) {
			loginData.setCusid(buffer.toString().trim());
			buffer.setLength(0);
		} else if (qName.equalsIgnoreCase("userticket")) {
			loginData.setUserticket(buffer.toString().trim());
			buffer.setLength(0);
		} else if (qName.equalsIgnoreCase("usernickname")) {
			loginData.setUsernickname(buffer.toString().trim());
			buffer.setLength(0);
		} else if (qName.equalsIgnoreCase("userlastname")) {
			loginData.setUserlastname(buffer.toString().trim());
			buffer.setLength(0);
		} else if (qName.equalsIgnoreCase("ssoflag")) {
			loginData.setSsoflag(buffer.toString().trim());
			buffer.setLength(0);
		} else if (qName.equalsIgnoreCase("deviceid")) {
			loginData.setDeviceid(buffer.toString().trim());
			buffer.setLength(0);
		} else if (qName.equalsIgnoreCase("deviceticket")) {
			loginData.setDeviceticket(buffer.toString().trim());
			buffer.setLength(0);
		} else if (qName.equalsIgnoreCase("deviceticketexpiretime")) {
			loginData.setDeviceticketexpiretime(buffer.toString().trim());
			buffer.setLength(0);
		} else if (qName.equalsIgnoreCase("time")) {
			loginData.setTime(buffer.toString().trim());
			buffer.setLength(0);
		} else if (qName.equalsIgnoreCase("relayinfo")) {
			// Each relayinfo, stuninfo or turninfo element adds one entry, so repeated elements
			// add up in document order.
			relayInfos.add(buffer.toString().trim());
			buffer.setLength(0);
		} else if (qName.equalsIgnoreCase("stuninfo")) {
			stunInfos.add(buffer.toString().trim());
			buffer.setLength(0);
		} else if (qName.equalsIgnoreCase("turninfo")) {
			turnInfos.add(buffer.toString().trim());
			buffer.setLength(0);
		} else if (qName.equalsIgnoreCase("login")) {
			loginData.setRelayInfos(relayInfos);
			loginData.setStunInfos(stunInfos);
			loginData.setTurnInfos(turnInfos);
			loginDatas.add(loginData);
			buffer.setLength(0);
		}
	}
}
