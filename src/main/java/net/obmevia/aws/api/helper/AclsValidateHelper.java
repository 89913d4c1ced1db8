/*
 * Asks the info relay whether an entry can be shared with a list of users. doApi builds the extra
 * headers the relay call takes, which are the host, the session id from the shared ApiCookies
 * state, the config token and a UTC timestamp, then sends an AclsValidateRequest with those
 * headers.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.AclsValidateRequest;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.ApiResponse;

import org.xml.sax.SAXException;

public class AclsValidateHelper extends BaseInfoHelper {
	private String entryId;
	private boolean isFolder;
	private ArrayList<String> shareToUsers;
	
	public AclsValidateHelper(String entryId, boolean isFolder, ArrayList<String> shareToUsers) {
		this.entryId = entryId;
		this.isFolder = isFolder;
		this.shareToUsers = shareToUsers;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		// Host is the info relay address with every "/ir" removed, so "relay.host/ir" becomes
		// "relay.host".
		String hostname = config.getInfoRelay().replace("/ir", "");
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Host", hostname);
		headers.put("x-asc-sid", ApiCookies.sid);
		headers.put("x-asc-token", config.getToken());
		Date currentDate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
		// Pinned to GMT so the literal Z at the end of the pattern holds whatever the local time
		// zone is.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		String xDateString = sdf.format(currentDate);
		headers.put("x-asc-date", xDateString);
		// entryId must be numeric, because parseLong throws NumberFormatException otherwise,
		// before any request is sent.
		AclsValidateRequest request = new AclsValidateRequest(Long.parseLong(entryId), isFolder, shareToUsers);
		return new InfoRelayApi(config.getInfoRelay(), null, config.isPrivate).aclsValidate(request, headers);
	}

}
