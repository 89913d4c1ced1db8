/*
 * Wraps an accumulate-privilege call: the constructor stores the user id, password, activation
 * code and provision, and doApi packs them into one request for a ServicePortalApi built on the
 * fixed portal host and proxy URL.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.AccumulatePrivilegeRequest;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.Provision;

import org.xml.sax.SAXException;

public class AccumulatePrivilegeHelper extends BaseInfoHelper {
	private String userid;
	private String password;
	private String activationcode;
	private Provision provision;
	
	public AccumulatePrivilegeHelper(String userid, String password, String activationcode, Provision provision) {
		this.userid = userid;
		this.password = password;
		this.activationcode = activationcode;
		this.provision = provision;
	}
	
	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		AccumulatePrivilegeRequest apr = new AccumulatePrivilegeRequest(this.userid, this.password, this.activationcode, this.provision);
		// A new client is built on every call, and isPrivate is the only value read from the
		// config.
		return new ServicePortalApi("portal01.cloudstore.example", "https://approxy.cloudstore.example/api/", config.isPrivate).AccumulatePrivilege(apr);
	}
}
