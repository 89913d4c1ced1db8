/*
 * Carries the parts of one ChameleonDB request: session id, database URI, action name, service
 * name, token, payload and a key. ChameleonDbApi builds it and passes it to
 * BaseApi.getChameleonDbResponse.
 */
package net.obmevia.aws.api;

public class Chameleon {
	private String sid;
	private String chameleondburi;
	private String actionName;
	private String payload;
	/**
	 * The "messageservice" initializer is always replaced, because the only constructor assigns
	 * serviceName from its argument, null included.
	 */
	private String serviceName = "messageservice";
	private String xOmniToken;
	private String progroamKey;
	
	
	
	public  Chameleon(String sid ,String chameleondburi , String actionName , String serviceName  , String xOmniToken , String payload , String progroamKey){
		
		this.sid = sid;
		this.chameleondburi = chameleondburi;
		this.actionName = actionName;
		this.serviceName = serviceName;
		this.xOmniToken = xOmniToken;
		this.payload = payload;
		this.progroamKey = progroamKey;
			
		
	}
	
	
	
	public String getSid() {
		return sid;
	}
	public String getChameleonDBuri() {
		return chameleondburi;
	}
	/**
	 * The x-omni getter and setter names map to other fields: getxOmniTarget and setxOmniTarget
	 * use actionName, and getxOmniClientSet and setxOmniClientSet use serviceName.
	 */
	public String getxOmniTarget() {
		return actionName;
	}
	
	public String getxOmniClientSet() {
		return serviceName;
	}
	
	public String getxOmniToken() {
		return xOmniToken;
	}
	public String getPayload() {
		return payload;
	}
	public String getProgroamKey() {
		return progroamKey;
	}
	
	public void setSid(String sid) {
		this.sid = sid;
	}
	public void setChameleonDBuri(String chameleondburi) {
		this.chameleondburi = chameleondburi;
	}
	public void setxOmniTarget(String actionName) {
		this.actionName = actionName;
	}
	
	public void setxOmniClientSet(String serviceName) {
		this.serviceName = serviceName;
	}
	public void setxOmniToken(String xOmniToken) {
		this.xOmniToken = xOmniToken;
	}
	
	public void setPayload(String payload) {
		this.payload = payload;
	}
	public void setProgroamKey(String progroamKey) {
		this.progroamKey = progroamKey;
	}
	
}
