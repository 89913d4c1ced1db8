/*
 * Lists attachable areas for the configured user by sending the user id and hashed password from
 * ApiConfig to the portal host. The constructor takes no arguments and the helper holds no state.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ListAttachableAreaRequest;

import org.xml.sax.SAXException;

public class ListAttachableAreaHelper extends BaseHelper {
	public ListAttachableAreaHelper() {
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {

		ListAttachableAreaRequest r = new ListAttachableAreaRequest(config.userid,config.hashedPwd);

		return new ServicePortalApi("portal01.cloudvault.example" ,"https://approxy.cloudvault.example/api/", config.isPrivate).listAttachableArea(r);

	}

}
