/*
 * Holds the settings for an access-control change on one entry and, when run with a configuration,
 * sends them as one set-ACL request through the info-relay client and returns that response. The
 * constructor only stores its thirteen arguments. doApi later adds the token and user id read from
 * the config it is handed. Nothing is validated or copied here, so null or empty values reach the
 * request unchanged.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.SetAclRequest;

import org.xml.sax.SAXException;

public class SetAclHelper extends BaseInfoHelper {

	protected boolean isFolder;
	protected String entryId;
	protected boolean clearShare;
	protected String password;


	protected String validityDuration;
	protected boolean isGroupWare;
	protected long folderQuota;
	protected boolean clearPassword;
	protected boolean clearValidityDuration;
	/**
	 * The list is held by reference. Changes the caller makes to it before doApi runs are
	 * therefore part of the request that gets built.
	 */
	protected ArrayList<Acl> acls;
	protected int nonMemberPrivilege;
	protected int releaseQuotaLimit;
	protected String clientset;
	/**
	 * The parameter order differs from the field order: the three clear flags come before password
	 * and validityDuration, and folderQuota comes after nonMemberPrivilege. Positional callers
	 * must follow this signature, not the field layout.
	 */
	public SetAclHelper(boolean isFolder, String entryId, boolean clearShare,
			boolean clearPassword, boolean clearValidityDuration, String password,
			String validityDuration, boolean isGroupWare,
			 ArrayList<Acl> acls, int nonMemberPrivilege,
			long folderQuota,int releaseQuotaLimit,String clientset) {
		super();
		this.isFolder = isFolder;
		this.entryId = entryId;
		this.clearShare = clearShare;
		this.password = password;
		this.validityDuration = validityDuration;
		this.isGroupWare = isGroupWare;
		this.folderQuota = folderQuota;
		this.clearPassword = clearPassword;
		this.clearValidityDuration = clearValidityDuration;
		this.acls = acls;
		this.nonMemberPrivilege = nonMemberPrivilege;
		this.releaseQuotaLimit = releaseQuotaLimit;
		this.clientset = clientset;
	}
	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException,
			SAXException {

		// The token and user id come from config first, then the stored values in constructor
		// order.
		SetAclRequest SetAclRequest = new SetAclRequest(config.getToken(),config.userid,
				isFolder,entryId, clearShare, clearPassword, clearValidityDuration,
				password, validityDuration, isGroupWare, acls, nonMemberPrivilege,
				folderQuota,  releaseQuotaLimit,  clientset);
		// A new client is built on each call from the config's info-relay address, a fixed proxy
		// base URL and the config's isPrivate flag. Nothing is kept between calls.
		InfoRelayApi infoRelayApi = new InfoRelayApi(config.getInfoRelay(),
				"https://approxy.cloudstore.example/api/",config.isPrivate);
		
		// An IOException or SAXException from the call leaves doApi unchanged.
		ApiResponse res = infoRelayApi.setAcl(SetAclRequest);

		return res;
	}

}
