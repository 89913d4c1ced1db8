/*
 * Exposes two JSON calls on top of BaseApi: getDocumentLink posts to "/getDocumentLink" through
 * getPostJsonResponse, and version sends to "/version" through getJsonResponse. Each casts the
 * helper's result to its response type.
 */
package net.obmevia.aws.api;

import java.io.IOException;

import net.obmevia.aws.api.entity.GetDocumentLinkRequest;
import net.obmevia.aws.api.entity.GetDocumentLinkResponse;
import net.obmevia.aws.api.entity.WopiVersionRequest;
import net.obmevia.aws.api.entity.WopiVersionResponse;
import net.obmevia.aws.api.sax.GetDocumentLink;
import net.obmevia.aws.api.sax.WopiVersion;

public class WopiApi extends BaseApi {
    private static final String TAG = "WopiApi";

    public WopiApi(String ServerUrl, String AccessToken, boolean isDebug) {
	super(ServerUrl, AccessToken, isDebug);
    }

    public GetDocumentLinkResponse getDocumentLink(GetDocumentLinkRequest req) throws IOException {
	return (GetDocumentLinkResponse) super.getPostJsonResponse("/getDocumentLink", req.toJson(), new GetDocumentLink(), true);
    }

    /**
     * Uses getJsonResponse rather than the post variant, yet still passes the request serialized
     * as JSON.
     */
    public WopiVersionResponse version(WopiVersionRequest req) throws IOException {
	return (WopiVersionResponse) super.getJsonResponse("/version", req.toJson(), new WopiVersion(), true);
    }
}
