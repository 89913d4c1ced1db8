/*
 * Wraps three mail relay endpoints: sending a templated share email, reading a notice status by
 * type, and reading the service version. Each method serializes its request to JSON and pairs it
 * with a parser for that response. It then delegates the call to an inherited helper and casts the
 * parsed result to its response type.
 */
package net.obmevia.aws.api;

import java.io.IOException;

import net.obmevia.aws.api.entity.MailRelayStatusRequest;
import net.obmevia.aws.api.entity.MailRelayStatusResponse;
import net.obmevia.aws.api.entity.MailRelayVersionRequest;
import net.obmevia.aws.api.entity.MailRelayVersionResponse;
import net.obmevia.aws.api.entity.SendShareEmailRequest;
import net.obmevia.aws.api.entity.SendShareEmailResponse;
import net.obmevia.aws.api.sax.MailRelayStatus;
import net.obmevia.aws.api.sax.MailRelayVersion;
import net.obmevia.aws.api.sax.SendShareEmail;

public class MailRelayApi extends BaseApi {
	private static final String TAG = "MailRelayApi";
	
	public MailRelayApi(String host, String token, boolean jsonFormat) {
		super(host, token, jsonFormat);
	}
	
	public SendShareEmailResponse sendShareEmail(SendShareEmailRequest request) throws IOException {
		String uri = "/mailrelay/api/mail/template/send";
		SendShareEmail parser = new SendShareEmail();
		
		// Only this call uses the POST helper; the other two pass the same kind of arguments to
		// getJsonResponse.
		return (SendShareEmailResponse) super.getPostJsonResponse(uri, request.toJson(), parser, true);
	}
	
	public MailRelayStatusResponse status(MailRelayStatusRequest request) throws IOException {
		// The request type becomes the last path segment, so each notice type has its own URL.
		String uri = "/mailrelay/api/notice/status/"+request.getType();
		MailRelayStatus parser = new MailRelayStatus();

		return (MailRelayStatusResponse) super.getJsonResponse(uri, request.toJson(), parser, true);
	}
	
	public MailRelayVersionResponse version(MailRelayVersionRequest request) throws IOException {
		String uri = "/mailrelay/version";
		MailRelayVersion parser = new MailRelayVersion();

		return (MailRelayVersionResponse) super.getJsonResponse(uri, request.toJson(), parser, true);
	}
	
}
