/*
 * Callbacks for a plain event code, a tunnel response with event and status code/text pairs, and
 * an XML status value.
 */
package brireria.max.homeCloud.sdk1_0;

public interface OnEventListener {	

	public void OnEventListened(int code);		 
	
	public void OnNATNLResponse(int natnl_event_code, String natnl_event_text, int nantl_status_code, String natnl_status_text);
	
	public void OnXMLStatusListened(int xmlStatus);
	
}
