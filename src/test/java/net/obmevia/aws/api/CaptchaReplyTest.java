/*
 * Feeds literal reply XML through the real RequestToken SAX handler inside a BaseHelper subclass,
 * so process sees a parsed response just as it would from the network. A reply with status 508
 * must raise CaptchaException carrying the captcha URI and the validate id. A reply with status 0
 * must keep the refresh ticket on the RequestTokenResponse.
 */
package net.obmevia.aws.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.RequestTokenResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.CaptchaException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.sax.RequestToken;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** The token reply's captcha (status 508) and refresh ticket, as the stand-in sends them. */
public class CaptchaReplyTest {

	/** Answers the given <aaa> reply through the token parser. */
	private static class ReplyHelper extends BaseHelper {
		private final String xml;

		ReplyHelper(String xml) {
			this.xml = xml;
		}

		@Override
		protected ApiResponse doApi(ApiConfig config) {
			try {
				RequestToken handler = new RequestToken();
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XMLReader reader = factory.newSAXParser().getXMLReader();
				reader.setContentHandler(handler);
				reader.parse(new InputSource(new StringReader(xml)));
				// The handler builds its response while parsing; it is read once parsing is done.
				return handler.getResponse();
			} catch (Exception e) {
				// doApi here declares no checked exceptions, so a parse failure surfaces as
				// IllegalStateException, not as an APIException.
				throw new IllegalStateException(e);
			}
		}
	}

	@Test
	public void captchaStatusCarriesPictureAndValidateId() {
		try {
			new ReplyHelper("<aaa><status>508</status><validateid>v123</validateid>"
					+ "<captchauri>https://gw.storage.example/captcha/v123.png</captchauri></aaa>").process(new ApiConfig());
			// fail throws AssertionError, which neither catch below handles, so a missing
			// exception fails the test.
			fail("508 must throw");
		} catch (CaptchaException e) {
			assertEquals(508, e.status);
			assertEquals("https://gw.storage.example/captcha/v123.png", e.captchaUri);
			assertEquals("v123", e.validateId);
		} catch (APIException e) {
			fail("wrong exception " + e);
		}
	}

	@Test
	public void tokenReplyKeepsRefreshTicket() throws APIException {
		// The cast assumes the RequestToken handler produced a RequestTokenResponse; any other
		// type throws ClassCastException.
		RequestTokenResponse r = (RequestTokenResponse) new ReplyHelper(
				"<aaa><status>0</status><token>tk1</token><refreshticket>rt9</refreshticket></aaa>").process(new ApiConfig());
		assertEquals("rt9", r.getRefreshTicket());
	}
}
