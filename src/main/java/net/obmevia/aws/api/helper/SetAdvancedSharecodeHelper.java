/*
 * Stores the options for changing an entry's share settings and, in doApi, sends them with the
 * config's token and user id as one advanced share-code request through a fresh info-relay client.
 * Its values, constructor order and request flow match those of the ACL helper. In place of ACL
 * entries and privilege limits, it carries a list of user ids to share with.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.SetAdvancedShareCodeRequest;

import org.xml.sax.SAXException;

public class SetAdvancedSharecodeHelper extends BaseInfoHelper {

	protected boolean isFolder;
	protected String entryId;
	protected boolean clearShare;
	protected String password;


	protected String validityDuration;
	protected boolean isGroupWare;
	/**
	 * Kept by reference. Later edits by the caller before doApi show up in the request.
	 */
	protected ArrayList<String> shareForUserId;
	protected long folderQuota;
	protected boolean clearPassword;
	protected boolean clearValidityDuration;
	/**
	 * The three clear flags precede password and validityDuration, and shareForUserId precedes
	 * folderQuota.
	 */
	public SetAdvancedSharecodeHelper(boolean isFolder, String entryId, boolean clearShare,
			boolean clearPassword, boolean clearValidityDuration,String password,
			String validityDuration, boolean isGroupWare,
			ArrayList<String> shareForUserId, long folderQuota) {
		super();
		this.isFolder = isFolder;
		this.entryId = entryId;
		this.clearShare = clearShare;
		this.password = password;
		this.validityDuration = validityDuration;
		this.isGroupWare = isGroupWare;
		this.shareForUserId = shareForUserId;
		this.folderQuota = folderQuota;
		this.clearPassword = clearPassword;
		this.clearValidityDuration = clearValidityDuration;
	}
	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException,
			SAXException {

		SetAdvancedShareCodeRequest setAdvancedShareCodeRequest = new SetAdvancedShareCodeRequest(config.getToken(),config.userid,
				isFolder,entryId, clearShare, clearPassword, clearValidityDuration,
				password, validityDuration, isGroupWare, shareForUserId, folderQuota);
		InfoRelayApi infoRelayApi = new InfoRelayApi(config.getInfoRelay(),
				"https://approxy.cloudstore.example/api/",config.isPrivate);
		
		// The client's response is returned as is. Transport and parse errors propagate to the
		// caller.
		ApiResponse res = infoRelayApi.setAdvancedSharecode(setAdvancedShareCodeRequest);

		return res;
	}

}
