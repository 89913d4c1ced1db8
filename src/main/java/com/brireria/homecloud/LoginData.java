/*
 * Mutable holder for one parsed login reply: string fields set by LoginSAXHandler, plus three
 * lists of relay, STUN and TURN entries. Getters return the stored values unchanged, except the
 * status, which is parsed to an int.
 */
package com.brireria.homecloud;

import java.util.List;

public class LoginData {
	/**
	 * Kept as the parsed text and converted only when getLoginStatus is called.
	 */
	String loginStatus;
	String usersvclevel;
	String cusid;
	String userticket;			
	String usernickname;	
	String userlastname;		
	String ssoflag;		
	String deviceid;	
	String deviceticket;	
	String deviceticketexpiretime;
	String time;

	/**
	 * The setters store the caller's list references, so this object and the caller share the same
	 * lists.
	 */
	List<String> relayInfos ;
	List<String> stunInfos;
	List<String> turnInfos;
	
	/**
	 * Integer.parseInt throws NumberFormatException when the status is null, empty or not numeric;
	 * for example, "2" gives 2 but "" throws.
	 */
	public int getLoginStatus() {
		return Integer.parseInt(loginStatus);
	}
	public void setLoginStatus(String loginStatus) {
		this.loginStatus = loginStatus;
	}
	public String getUsersvclevel() {
		return usersvclevel;
	}
	public void setUsersvclevel(String usersvclevel) {
		this.usersvclevel = usersvclevel;
	}
	public String getCusid() {
		return cusid;
	}
	public void setCusid(String cusid) {
		this.cusid = cusid;
	}
	public String getUserticket() {
		return userticket;
	}
	public void setUserticket(String userticket) {
		this.userticket = userticket;
	}
	public String getUsernickname() {
		return usernickname;
	}
	public void setUsernickname(String usernickname) {
		this.usernickname = usernickname;
	}
	public String getUserlastname() {
		return userlastname;
	}
	public void setUserlastname(String userlastname) {
		this.userlastname = userlastname;
	}
	public String getSsoflag() {
		return ssoflag;
	}
	public void setSsoflag(String ssoflag) {
		this.ssoflag = ssoflag;
	}
	public String getDeviceid() {
		return deviceid;
	}
	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}
	public String getDeviceticket() {
		return deviceticket;
	}
	public void setDeviceticket(String deviceticket) {
		this.deviceticket = deviceticket;
	}
	public String getDeviceticketexpiretime() {
		return deviceticketexpiretime;
	}
	public void setDeviceticketexpiretime(String deviceticketexpiretime) {
		this.deviceticketexpiretime = deviceticketexpiretime;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	/**
	 * Returns the stored list itself, so a caller's changes to it show through this object.
	 */
	public List<String> getRelayInfos() {
		return relayInfos;
	}
	public void setRelayInfos(List<String> relayInfos) {
		this.relayInfos = relayInfos;
	}
	public List<String> getStunInfos() {
		return stunInfos;
	}
	public void setStunInfos(List<String> stunInfos) {
		this.stunInfos = stunInfos;
	}
	public List<String> getTurnInfos() {
		return turnInfos;
	}
	public void setTurnInfos(List<String> turnInfos) {
		this.turnInfos = turnInfos;
	}
	
}
