/*
 * Feeds an HTTP status and a body straight to getResponse of the GetRelay and MailRelayStatus
 * handlers, then checks the parsed fields and the status.
 */
package net.obmevia.aws.api.sax;

import static org.junit.Assert.assertEquals;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetRelayResponse;
import net.obmevia.aws.api.entity.MailRelayStatusResponse;

import org.junit.Test;

/**
 * JSON replies: keys fill the fields, and a reply without a JSON body takes its status from HTTP.
 */
public class JsonRepliesTest {
	@Test
	public void relayListIsRead() {
		String json = "{\"status\":0,\"data\":{\"relays\":[{\"name\":\"keycloak\",\"hosts\":"
				+ "[{\"host\":\"kc.example\",\"clientId\":\"app\",\"clientSecret\":\"s\"}]}]}}";
		GetRelayResponse r = (GetRelayResponse) new GetRelay().getResponse(200, json);
		assertEquals("keycloak", r.data.getRelays().get(0).getName());
		assertEquals("app", r.data.getRelays().get(0).getHosts().get(0).getClientId());
		// The raw body is kept unchanged alongside the parsed fields.
		assertEquals(json, r.getJsonString());
	}

	@Test
	public void emptyBodyTakesHttpStatus() {
		// An empty body with 204 gives status 0, and a non-JSON body keeps the HTTP code 500. A
		// JSON status of 518 wins over HTTP 200.
		ApiResponse ok = new MailRelayStatus().getResponse(204, "");
		assertEquals(0, ok.getStatus());
		ApiResponse failed = new MailRelayStatus().getResponse(500, "oops");
		assertEquals(500, failed.getStatus());
		assertEquals(MailRelayStatusResponse.class, failed.getClass());
		ApiResponse refused = new MailRelayStatus().getResponse(200, "{\"status\":518}");
		assertEquals(518, refused.getStatus());
	}
}
