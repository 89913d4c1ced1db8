/*
 * Builds LoginData records from a login XML reply. Each login element starts a new record together
 * with fresh relay, STUN and TURN lists. Text is gathered in a buffer, and each recognised closing
 * tag, matched ignoring case, either stores the trimmed text in the record or appends it to one of
 * the lists. Closing login attaches the lists and adds the record to loginDatas.
 */
package com.brireria.homecloud;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LoginSAXHandler extends DefaultHandler {

	/**
	 * Recreated in startDocument, so a handler reused for a second document drops the first
	 * document's results.
	 */
	private List<LoginData> loginDatas;
	private LoginData loginData;
	/**
	 * Replaced at each login start, so every record gets its own lists instead of sharing entries
	 * with an earlier record.
	 */
	List<String> relayInfos ;
	List<String> stunInfos;
	List<String> turnInfos;
	// 用於暫時儲存解析出來的字串
	private String resultString;
	StringBuffer buffer;

	public List<LoginData> getLoginDatas() {
		return loginDatas;
	}

	@Override
	public void startDocument() throws SAXException {
		loginDatas = new ArrayList<LoginData>();
		buffer = new StringBuffer();
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Fields and list entries go into whichever record started last; a field tag closing
		// before any login element would find loginData null.
		if (localName.equals("login")) {
			loginData = new LoginData();
			
			relayInfos = new ArrayList<String>();
			stunInfos = new ArrayList<String>();
			turnInfos = new ArrayList<String>();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text is appended rather than assigned because the parser may split one element's text
		// across several calls.
		buffer.append(ch, start, length); // 讓字元陣列ch從start開始到lenght為止的字元轉成字串
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Whitespace between tags collects in the buffer after each clear, and trim strips it, so
		// a newline and indent followed by "3" store "3". Text from an unrecognised tag stays in
		// the buffer and becomes a prefix of the next recognised value.
		if (qName.equalsIgnoreCase("status")) {
			loginData.setLoginStatus(buffer.toString().trim());
			buffer.setLength(0); // 清空buffer
		} else if(qName.equalsIgnoreCase("usersvclevel")){
			loginData.setUsersvclevel(buffer.toString().trim());
			buffer.setLength(0); // 清空buffer
		} else if(qName.equalsIgnoreCase("cusid")){
			loginData.setCusid(buffer.toString().trim());
			buffer.setLength(0); // 清空buffer
		} else if(qName.equalsIgnoreCase("userticket")){
			loginData.setUserticket(buffer.toString().trim());
			buffer.setLength(0); // 清空buffer
		} else if(qName.equalsIgnoreCase("usernickname")){
			loginData.setUsernickname(buffer.toString().trim());
			buffer.setLength(0); // 清空buffer
		} else if(qName.equalsIgnoreCase("userlastname")){
			loginData.setUserlastname(buffer.toString().trim());
			buffer.setLength(0); // 清空buffer
		} else if(qName.equalsIgnoreCase("ssoflag")){
			loginData.setSsoflag(buffer.toString().trim());
			buffer.setLength(0); // 清空buffer
		} else if(qName.equalsIgnoreCase("deviceid")){
			loginData.setDeviceid(buffer.toString().trim());
			buffer.setLength(0); // 清空buffer
		} else if(qName.equalsIgnoreCase("deviceticket")){
			loginData.setDeviceticket(buffer.toString().trim());
			buffer.setLength(0); // 清空buffer
		} else if(qName.equalsIgnoreCase("deviceticketexpiretime")){
			loginData.setDeviceticketexpiretime(buffer.toString().trim());
			buffer.setLength(0); // 清空buffer
		} else if(qName.equalsIgnoreCase("time")){
			loginData.setTime(buffer.toString().trim());
			buffer.setLength(0); // 清空buffer
		} else if(qName.equalsIgnoreCase("relayinfo")){
			relayInfos.add(buffer.toString().trim());
			buffer.setLength(0); // 清空buffer
		} else if(qName.equalsIgnoreCase("stuninfo")){
			stunInfos.add(buffer.toString().trim());
			buffer.setLength(0); // 清空buffer
		} else if(qName.equalsIgnoreCase("turninfo")){
			turnInfos.add(buffer.toString().trim());
			buffer.setLength(0); // 清空buffer
		} else if(qName.equalsIgnoreCase("login")){
			loginData.setRelayInfos(relayInfos);
			loginData.setStunInfos(stunInfos);
			loginData.setTurnInfos(turnInfos);
			
			loginDatas.add(loginData);
			buffer.setLength(0); // 清空buffer
		}
	}

}
