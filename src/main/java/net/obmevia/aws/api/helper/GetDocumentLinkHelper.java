/*
 * Asks the WOPI server for an edit or view link to a file, with type expected to be TYPE_EDIT or
 * TYPE_VIEW. The WOPI address is derived from the service gateway address in the config.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.WopiApi;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetDocumentLinkRequest;

/**
 * Get document link from WOPI server
 *
 */
public class GetDocumentLinkHelper extends BaseHelper {
    
    public static final String TAG = "GetDocumentLinkHelper";
    
    public static final String TYPE_EDIT = "edit";
    public static final String TYPE_VIEW = "view";
    
    private String fileId;
    private String type;
    
    public GetDocumentLinkHelper(String fileId, String type){
        this.fileId = fileId;
        this.type = type;
    }

    
    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException {
        // The session value comes from the static ApiCookies.sid field rather than from the
        // config, and the locale string is fixed.
        GetDocumentLinkRequest request = new GetDocumentLinkRequest(config.getToken(),ApiCookies.sid,fileId,"zh_TW",type);
        // Example: a gateway address containing "/sg/" has that part replaced by "/wopi", and an
        // address without "/sg/" is used unchanged.
        return new WopiApi(config.ServiceGateway.replace("/sg/", "/wopi"),"https://approxy.asuswebstorage.com/api/",config.isPrivate).getDocumentLink(request);
    }

    
    
}
