/*
 * Requests the shared-folder list with the given configuration and returns the parsed response, or
 * null when the request throws an APIException.
 */
package net.obmevia.aws.handler;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetSharedFolderListResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.GetSharedFolderListHelper;

public class SharedHandler {
	public static String errMsg = "";
	
	public SharedHandler() {
		
	}
	
	public static GetSharedFolderListResponse getSharedFolderList(ApiConfig apicfg) {
		GetSharedFolderListHelper apihelper = new GetSharedFolderListHelper();
		
		GetSharedFolderListResponse result = null;
		try {
			result = (GetSharedFolderListResponse) apihelper.process(apicfg);
		} catch (APIException e) {			
			e.printStackTrace();
		}
		return result;
	}

	
}
