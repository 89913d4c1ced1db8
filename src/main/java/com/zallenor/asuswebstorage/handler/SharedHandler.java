/*
 * Fetches the account's shared folder list in one static call, returning the helper's response, or
 * null when processing throws APIException, after printing its stack trace.
 */
package com.zallenor.asuswebstorage.handler;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetSharedFolderListResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.GetSharedFolderListHelper;

public class SharedHandler {
  public static String errMsg="";
  /**
   * Unchecked exceptions from the helper pass straight to the caller.
   */
  public static GetSharedFolderListResponse getSharedFolderList(ApiConfig apicfg){
    GetSharedFolderListHelper helper = new GetSharedFolderListHelper();
    GetSharedFolderListResponse res = null;
    try {
      res = (GetSharedFolderListResponse)helper.process(apicfg);
    } catch (APIException e) {
      e.printStackTrace();
    }
    return res;
  }
}
