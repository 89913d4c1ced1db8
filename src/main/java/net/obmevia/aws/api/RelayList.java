/*
 * Holds seven lists of server address strings, one per kind of relay or server, and joins each
 * into one string on request. Getters hand out the live lists and setters keep the caller's list
 * itself, so a list can be shared between this object and its callers, with changes visible on
 * both sides. clearList empties whichever lists are held at that moment in place instead of
 * replacing them.
 */
package net.obmevia.aws.api;

import java.util.ArrayList;

public class RelayList {
	ArrayList<String> infoRelays = new ArrayList<String>();
	ArrayList<String> fileRelays = new ArrayList<String>();
			
	ArrayList<String> webRelays = new ArrayList<String>();
	ArrayList<String> mailRelays = new ArrayList<String>();
	ArrayList<String> chameleonDBs = new ArrayList<String>();
	ArrayList<String> searchServers = new ArrayList<String>();
	ArrayList<String> omniSearchs = new ArrayList<String>();
	
	/**
	 * A list set to null through a setter would make this method and the matching String getter
	 * throw NullPointerException.
	 */
	public void clearList() {
		infoRelays.clear();
		fileRelays.clear();
		webRelays.clear();
		mailRelays.clear();
		chameleonDBs.clear();
		searchServers.clear();
		omniSearchs.clear();
	}	
	
	public ArrayList<String> getChameleonDBs() {
		return chameleonDBs;
	}

	public String getChameleonDBsString() {
		String DBsString="";
		for (int i=0; i<chameleonDBs.size(); i++) {
			DBsString += chameleonDBs.get(i)+ "@@";
		}
		return DBsString;
	}	
	
	public ArrayList<String> getFileRelays() {
		return fileRelays;
	}

	public String getFileRelaysString() {
		String FileRelayString="";
		for (int i=0; i<fileRelays.size(); i++) {
			FileRelayString += fileRelays.get(i) + "@@";
		}
		return FileRelayString;
	}

	public ArrayList<String> getInfoRelays() {
		return infoRelays;
	}

	public String getInfoRelaysString() {
		String InfoRelayString="";
		for (int i=0; i<infoRelays.size(); i++) {
			InfoRelayString += infoRelays.get(i) + "@@";
		}
		return InfoRelayString;
	}
	
	public ArrayList<String> getMailRelays() {
		return mailRelays;
	}	

	public String getMailRelaysString() {
		String MailRelayString="";
		for (int i=0; i<mailRelays.size(); i++) {
			MailRelayString += mailRelays.get(i) + "@@";
		}
		return MailRelayString;
	}	
	
	public ArrayList<String> getOmniSearchs() {
		return omniSearchs;
	}	

	public String getOmniSearchsString() {
		String String="";
		for (int i=0; i<omniSearchs.size(); i++) {
			String += omniSearchs.get(i) + "@@";
		}
		return String;
	}	
	
	public ArrayList<String> getSearchServers() {
		return searchServers;
	}	

	public String getSearchServersString() {
		String String="";
		for (int i=0; i<searchServers.size(); i++) {
			String += searchServers.get(i) + "@@";
		}
		return String;
	}		
	
	public ArrayList<String> getWebRelays() {
		return webRelays;
	}	

	public String getWebRelaysString() {
		String WebRelayString="";
		for (int i=0; i<webRelays.size(); i++) {
			WebRelayString += webRelays.get(i) + "@@";
		}
		return WebRelayString;
	}	
	
	/**
	 * Keeps the given reference, not a copy, so later changes to the caller's list, or a later
	 * clearList, affect both.
	 */
	public void setChameleonDBs(ArrayList<String> chameleonDBs) {
		this.chameleonDBs = chameleonDBs;
	}

	public void setFileRelays(ArrayList<String> fileRelays) {
		this.fileRelays = fileRelays;
	}
	
	public void setInfoRelays(ArrayList<String> infoRelays) {
		this.infoRelays = infoRelays;
	}
	
	public void setMailRelays(ArrayList<String> mailRelays) {
		this.mailRelays = mailRelays;
	} 	

	public void setOmniSearchs(ArrayList<String> omniSearchs) {
		this.omniSearchs = omniSearchs;
	}
	
	public void setSearchServers(ArrayList<String> searchServers) {
		this.searchServers = searchServers;
	}	
	
	public void setWebRelays(ArrayList<String> webRelays) {
		this.webRelays = webRelays;
	}	
}
