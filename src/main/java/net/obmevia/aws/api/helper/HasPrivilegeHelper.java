/*
 * Checks a privilege at the fixed portal host using an explicit user id, password, activation code
 * and provision, all given at construction. Only the private flag is read from the config; its
 * user id and token are not used.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.HasPrivilegeRequest;
import net.obmevia.aws.api.entity.Provision;

import org.xml.sax.SAXException;

public class HasPrivilegeHelper extends BaseInfoHelper {

	private String userid;
	private String password;
	private String activationcode;
	private Provision provision;

	public HasPrivilegeHelper(String userid, String password, String activationcode, Provision provision) {
		super();
		this.userid = userid;
		this.password = password;
		this.activationcode = activationcode;
		this.provision = provision;
	}
	
	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		// All four values are sent as stored, so a null activation code or provision goes into the
		// request as null.
		HasPrivilegeRequest request = new HasPrivilegeRequest(this.userid, this.password, this.activationcode, this.provision);
		return new ServicePortalApi("portal01.asuswebstorage.com", "https://approxy.asuswebstorage.com/api/", config.isPrivate).HasPrivilege(request);
	}

}
