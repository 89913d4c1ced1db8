/*
 * SAX handler for a sign-on token. It also captures the trimmed text of any userid element,
 * matched case-insensitively, before normal RequestToken handling.
 */
package com.zallenor.asuswebstorage.view.capture.action;

import net.obmevia.aws.api.sax.RequestToken;

import org.xml.sax.SAXException;

public class OpenIDRequestToken extends RequestToken
{
	String userId;
	
	
	public void endElement(String uri, String localName, String name) {

		if (localName.equalsIgnoreCase("userid")) {
			userId = text.toString().trim();
		}
		super.endElement(uri, localName, name);
	}


	public String getUserId() {
		return userId;
	}


	public void setUserId(String userId) {
		this.userId = userId;
	}
	
}
