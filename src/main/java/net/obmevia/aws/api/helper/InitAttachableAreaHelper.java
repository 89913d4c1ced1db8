/*
 * Initializes an attachable area on the portal host. The area id, name and device manager host
 * come from the constructor, and the user id and hashed password are read from ApiConfig when
 * doApi runs.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.InitAttachableAreaRequest;

import org.xml.sax.SAXException;

public class InitAttachableAreaHelper extends BaseHelper {
	String areaGuid;
	String attachableAreaName;
	String deviceManagerHost;
	
	public InitAttachableAreaHelper(String areaGuid, String attachableAreaName, String deviceManagerHost) {
		this.areaGuid = areaGuid;
		this.attachableAreaName = attachableAreaName;
		this.deviceManagerHost = deviceManagerHost;
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {

		// Credentials come from the config passed at call time, so one helper sends whichever user
		// that config holds.
		InitAttachableAreaRequest r = new InitAttachableAreaRequest(config.userid,config.hashedPwd,areaGuid,attachableAreaName,deviceManagerHost);

		return new ServicePortalApi("portal01.cloudvault.example" ,"https://approxy.cloudvault.example/api/", config.isPrivate).initAttachableArea(r);

	}

}
