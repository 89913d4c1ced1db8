/*
 * Passes the caller's host list to the portal client's host lookup and returns its response. The
 * client is built without a host or base address and gets only config.isPrivate.
 */
package net.obmevia.aws.api.helper;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;

public class KeycloakHostHelper extends BaseHelper {
	private ArrayList<String> keycloakHosts;

	public KeycloakHostHelper(ArrayList<String> keycloakHosts) {
		this.keycloakHosts= keycloakHosts;
	}

    @Override
    protected ApiResponse doApi(ApiConfig config) {
        return new ServicePortalApi("", "", config.isPrivate).getKeycloakHost(keycloakHosts);
    }

}
