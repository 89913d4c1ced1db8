/*
 * Asks the mail relay host from config.getMailRelay() for its version with an empty request, using
 * the shared proxy base and the config's isPrivate flag.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.MailRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.MailRelayVersionRequest;

public class MailRelayVersionHelper extends BaseHelper {
	public MailRelayVersionHelper(){

	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException {


		MailRelayVersionRequest r = new MailRelayVersionRequest();

		return new MailRelayApi(config.getMailRelay() ,"https://approxy.cloudvault.example/api/", config.isPrivate).version(r);
	}

}
