/*
 * Sends a heartbeat for one attachable area to the service portal. The area GUID is fixed by the
 * constructor, while the user id and hashed password are read from the config each time doApi
 * runs.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.AttachableAreaHeartBeatRequest;

import org.xml.sax.SAXException;

public class AttachableAreaHeartBeatHelper extends BaseHelper {
	String areaGuid;
	
	public AttachableAreaHeartBeatHelper(String areaGuid){
		this.areaGuid = areaGuid;
	}
	
	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		AttachableAreaHeartBeatRequest request= new AttachableAreaHeartBeatRequest(
				config.userid, config.hashedPwd, areaGuid);
		return new ServicePortalApi("portal01.cloudstore.example", "https://approxy.cloudstore.example/api/", config.isPrivate).attachableAreaHeartBeat(request);
	}

}
