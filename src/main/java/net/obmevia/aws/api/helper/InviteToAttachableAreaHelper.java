/*
 * Invites another user to an attachable area on the portal host. It sends the area id and invitee
 * id from the constructor, along with the caller's user id and hashed password from ApiConfig.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.InviteToAttachableAreaRequest;

import org.xml.sax.SAXException;

public class InviteToAttachableAreaHelper extends BaseHelper {
	String attachableAreaId;
	String inviteeUserId;
	public InviteToAttachableAreaHelper(String attachableAreaId,String inviteeUserId) {
		this.attachableAreaId = attachableAreaId;
		this.inviteeUserId = inviteeUserId;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {

		// Argument order matters: the caller's id and hashed password come first, then the area id
		// and the invitee id.
		InviteToAttachableAreaRequest r = new InviteToAttachableAreaRequest(config.userid,config.hashedPwd,attachableAreaId,inviteeUserId);

		return new ServicePortalApi("portal01.cloudvault.example" ,"https://approxy.cloudvault.example/api/", config.isPrivate).inviteToAttachableArea(r);

	}

}
