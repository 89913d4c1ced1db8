/*
 * Runs one API call and turns every way it can fail into an APIException subtype. process calls
 * the subclass's doApi once; for an info-relay helper it calls it up to once per configured relay,
 * moving the config to the next relay after each I/O failure. HTTP status, URL and parse errors
 * are never retried. A reply that arrives is then screened by checkStatus, which throws for the
 * listed statuses and lets every other status, including 0, come back to the caller.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.BaseApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.RequestTokenResponse;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.api.exception.AAAFreezeException;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.AccountException;
import net.obmevia.aws.api.exception.BackupPCNotExistException;
import net.obmevia.aws.api.exception.CIDCountException;
import net.obmevia.aws.api.exception.CaptchaException;
import net.obmevia.aws.api.exception.ChangePasswordException;
import net.obmevia.aws.api.exception.EntryNotExistException;
import net.obmevia.aws.api.exception.FileExistedException;
import net.obmevia.aws.api.exception.HttpException;
import net.obmevia.aws.api.exception.HttpStatusException;
import net.obmevia.aws.api.exception.LDPAException;
import net.obmevia.aws.api.exception.MFADeviceException;
import net.obmevia.aws.api.exception.NoMoreWSSpaceException;
import net.obmevia.aws.api.exception.NoPriorityException;
import net.obmevia.aws.api.exception.NotConfirmEmailException;
import net.obmevia.aws.api.exception.OTPAuthException;
import net.obmevia.aws.api.exception.OTPCidException;
import net.obmevia.aws.api.exception.OTPLockException;
import net.obmevia.aws.api.exception.PasswordEmptyException;
import net.obmevia.aws.api.exception.RegisterException;
import net.obmevia.aws.api.exception.SaxException;
import net.obmevia.aws.api.exception.TokenOutOfTimeException;
import net.obmevia.aws.api.exception.UnknowErrorException;
import net.obmevia.aws.api.exception.UrlException;

import org.xml.sax.SAXException;

/**
 * One API call: a subclass builds the request and calls its Api class in doApi; process runs it
 * and turns failures into the exceptions the callers catch. Reply statuses that name a condition
 * (authentication, account, quota, entry existence, privilege, one-time password, ...) are thrown
 * as their exception, carrying the status; any other status comes back in the response. An
 * info-relay call (BaseInfoHelper) that cannot reach its relay is tried on the next one.
 */
public abstract class BaseHelper {

	/**
	 * Must read the relay or gateway from config on every call, because process may advance the
	 * config's relay between attempts and a cached address would hit the same relay again.
	 */
	protected abstract ApiResponse doApi(ApiConfig config) throws IOException, SAXException;

	public ApiResponse process(ApiConfig config) throws APIException {
		// The simple class name becomes the message of every status exception, so the caller can
		// tell which call failed.
		String name = getClass().getSimpleName();
		int tries = 1;
		// Example: an info helper with three relays configured gets tries = 3. With no relays
		// listed, or for any other helper, it gets one attempt. Math.max keeps at least one
		// attempt even if the relay count reads 0.
		if (this instanceof BaseInfoHelper && config != null && config.getAllInfoRelay().length() > 0) {
			tries = Math.max(1, config.getInfoRelaysSize());
		}
		for (int attempt = 1; ; attempt++) {
			ApiResponse response;
			try {
				response = doApi(config);
			} catch (BaseApi.HttpStatusError e) {
				// An HTTP 403 is read as an expired token, the same as reply status 403, so
				// callers handle both alike.
				if (e.code == 403) {
					throw new TokenOutOfTimeException(name);
				}
				throw new HttpStatusException(e.getMessage(), e.code);
			} catch (MalformedURLException e) {
				throw new UrlException(e.getMessage());
			} catch (IOException e) {
				// With three tries, the failures on attempts 1 and 2 switch relay and retry. The
				// failure on attempt 3 is thrown as HttpException carrying the last message.
				if (attempt < tries) {
					config.nextInfoRelay();
					continue;
				}
				throw new HttpException(e.getMessage());
			} catch (SAXException e) {
				throw new SaxException(e.getMessage());
			}
			// A null response skips the check and is returned as null.
			if (response != null) {
				checkStatus(name, response);
			}
			return response;
		}
	}

	/** Throws the exception that stands for the response's status, if one does. */
	private static void checkStatus(String name, ApiResponse response) throws APIException {
		// Statuses 7, 411 and 412 share AccountException, and the 15xx, 1701 and 1773 group share
		// LDPAException. Both keep the exact status, while the remaining cases map one status to
		// one exception.
		int status = response.getStatus();
		switch (status) {
		case 2:
			throw new AAAException(name);
		case 7:
		case 411:
		case 412:
			throw new AccountException(name, status);
		case 214:
			throw new FileExistedException(name);
		case 218:
			throw new BackupPCNotExistException(name);
		case 219:
			throw new EntryNotExistException(name);
		case 224:
			throw new NoMoreWSSpaceException(name);
		case 226:
			throw new AAAFreezeException(name);
		case 234:
			throw new RegisterException(name);
		case 245:
			throw new NoPriorityException(name);
		case 252:
			throw new NotConfirmEmailException(name);
		case 403:
			throw new TokenOutOfTimeException(name);
		case 504:
			throw new OTPAuthException(name);
		case 505:
			throw new OTPLockException(name);
		case 506:
			throw new CIDCountException(name);
		case 507:
			throw new OTPCidException(name);
		case 508:
			// Only a token reply carries the captcha URI and validate id; any other response type
			// gets a captcha exception without them.
			if (response instanceof RequestTokenResponse) {
				CaptchaException captcha = new CaptchaException(name, ((RequestTokenResponse) response).getCaptchaUri());
				captcha.validateId = ((RequestTokenResponse) response).getValidateId();
				throw captcha;
			}
			throw new CaptchaException(name, null);
		case 509:
			throw new ChangePasswordException(name);
		case 510:
			throw new PasswordEmptyException(name);
		case 516:
			if (response instanceof RequestTokenResponse) {
				RequestTokenResponse r = (RequestTokenResponse) response;
				throw new MFADeviceException(name, r.getUserId(), r.getMidwayToken(), r.getTicketDeliveryMethod());
			}
			throw new MFADeviceException(name, null, null, null);
		case 999:
			throw new UnknowErrorException(name);
		case 1525:
		case 1530:
		case 1532:
		case 1533:
		case 1701:
		case 1773:
			throw new LDPAException(name, status);
		default:
			return;
		}
	}
}
