/*
 * Asks the mail relay host from config.getMailRelay() for its status, with the constructor's type
 * string placed in the request; no user id or token is sent.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.MailRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.MailRelayStatusRequest;

public class MailRelayStatusHelper extends BaseHelper {
	private String type;
	public MailRelayStatusHelper(String type){
		this.type = type;
	}
	
	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException {
		
		MailRelayStatusRequest r = new MailRelayStatusRequest(type);
		
		return new MailRelayApi(config.getMailRelay() ,"https://approxy.cloudvault.example/api/", config.isPrivate).status(r);		
		}

}
