/*
 * Calls two OpenID Connect endpoints of one fixed realm: the token endpoint and the logout
 * endpoint. Each method builds a body from the request's toXml output and pairs it with a matching
 * response parser. It then hands both, along with its headers, to the inherited POST helper and
 * returns the parsed result.
 */
package net.obmevia.aws.api;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.OIDCLogoutRequest;
import net.obmevia.aws.api.entity.OpenIdConnectTokenRequest;
import net.obmevia.aws.api.entity.OpenIdConnectTokenResponse;
import net.obmevia.aws.api.sax.OIDCLogout;
import net.obmevia.aws.api.sax.OpenIdConnectToken;

public class KeycloakApi extends BaseApi {
    public KeycloakApi(String host, String token, boolean jsonFormat) {
        super(host, token, jsonFormat);
    }

    public KeycloakApi(String host, boolean jsonFormat) {
        super(host, jsonFormat);
    }

    public OpenIdConnectTokenResponse openIdConnectToken(OpenIdConnectTokenRequest request) throws IOException {
        String uri = "/auth/realms/omnistor/protocol/openid-connect/token";
        String content = request.toXml();
        OpenIdConnectToken parser = new OpenIdConnectToken();

        Map<String, String> properties = new HashMap<String, String>();
        // The header declares the toXml output as form-encoded data, which is the format an OpenID
        // Connect token endpoint reads its fields from.
        properties.put("Content-Type", "application/x-www-form-urlencoded");

        return (OpenIdConnectTokenResponse) super.getPostJsonResponse(uri, content, parser, properties, true);
    }

    public ApiResponse openIdLogout(OIDCLogoutRequest request) throws IOException {
        String uri = "/auth/realms/omnistor/protocol/openid-connect/logout";
        String content = request.toXml();
        OIDCLogout parser = new OIDCLogout();

        Map<String, String> properties = new HashMap<String, String>();
        properties.put("Content-Type", "application/x-www-form-urlencoded");
        // Logout also sends the caller's token, taken from the request, as a Bearer credential
        // alongside the form body.
        properties.put("Authorization", "Bearer "+request.getAuthorization());

        return super.getPostJsonResponse(uri, content, parser, properties, true);
    }

}
