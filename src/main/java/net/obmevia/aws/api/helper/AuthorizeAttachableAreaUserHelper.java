/*
 * Asks the service portal to authorize the configured user for one attachable area. The area GUID
 * is fixed at construction, and doApi pairs it with config.userid and sends the request over a new
 * ServicePortalApi.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.AuthorizeAttachableAreaUserRequest;

import org.xml.sax.SAXException;

public class AuthorizeAttachableAreaUserHelper extends BaseHelper{
	String areaGuid;
	
	public AuthorizeAttachableAreaUserHelper(String areaGuid){
		this.areaGuid = areaGuid;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		AuthorizeAttachableAreaUserRequest aaaur = new AuthorizeAttachableAreaUserRequest(config.userid, areaGuid);
		return new ServicePortalApi("portal01.cloudstore.example", "https://approxy.cloudstore.example/api/", config.isPrivate).authorizeAttachableAreaUser(aaaur);
	}

}
