/*
 * Pins down how BaseHelper.process maps results by subclassing it with FixedHelper, whose doApi
 * either throws a given IOException or returns an ApiResponse with a fixed status. thrownFor runs
 * process once and returns the APIException it raised, failing the test if none was raised. Named
 * statuses must become specific exception types that keep their status. Other statuses must come
 * back in the response. Transport failures must become token, HTTP-status or connection
 * exceptions.
 */
package net.obmevia.aws.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.AccountException;
import net.obmevia.aws.api.exception.FileExistedException;
import net.obmevia.aws.api.exception.HttpException;
import net.obmevia.aws.api.exception.HttpStatusException;
import net.obmevia.aws.api.exception.NoPriorityException;
import net.obmevia.aws.api.exception.TokenOutOfTimeException;
import net.obmevia.aws.api.helper.BaseHelper;

import org.junit.Test;

/** How BaseHelper.process turns reply statuses and transport failures into what callers catch. */
public class BaseHelperStatusTest {

	/** Answers a fixed status, or throws the given failure. */
	private static class FixedHelper extends BaseHelper {
		private final int status;
		private final IOException failure;

		FixedHelper(int status, IOException failure) {
			this.status = status;
			this.failure = failure;
		}

		@Override
		protected ApiResponse doApi(ApiConfig config) throws IOException {
			// When a failure is given, it wins and the status is never used.
			if (failure != null) throw failure;
			ApiResponse r = new ApiResponse();
			r.setStatus(status);
			return r;
		}
	}

	private static APIException thrownFor(int status, IOException failure) {
		try {
			// A default ApiConfig is enough, since doApi here ignores it.
			new FixedHelper(status, failure).process(new ApiConfig());
		} catch (APIException e) {
			return e;
		}
		fail("no exception for status " + status);
		// fail always throws, so this return only satisfies the compiler.
		return null;
	}

	@Test
	public void namedStatusesAreThrownWithTheirCode() {
		// Comparing getClass with assertSame demands the exact class, so a subclass or parent type
		// would not pass.
		assertSame(AAAException.class, thrownFor(2, null).getClass());
		APIException e = thrownFor(214, null);
		assertSame(FileExistedException.class, e.getClass());
		assertEquals(214, e.status);
		assertSame(NoPriorityException.class, thrownFor(245, null).getClass());
		e = thrownFor(412, null);
		assertSame(AccountException.class, e.getClass());
		assertEquals(412, e.status);
	}

	@Test
	public void otherStatusesComeBackInTheResponse() throws APIException {
		// Statuses 0 and 284 are not thrown; process returns them in the response.
		assertEquals(0, new FixedHelper(0, null).process(new ApiConfig()).getStatus());
		assertEquals(284, new FixedHelper(284, null).process(new ApiConfig()).getStatus());
	}

	@Test
	public void httpFailuresMapToTokenHttpStatusAndConnectionErrors() {
		// 403 must become TokenOutOfTimeException, 500 must become HttpStatusException keeping
		// 500, and a plain IOException must become HttpException.
		assertSame(TokenOutOfTimeException.class, thrownFor(0, new BaseApi.HttpStatusError(403, "HTTP 403")).getClass());
		APIException e = thrownFor(0, new BaseApi.HttpStatusError(500, "HTTP 500"));
		assertSame(HttpStatusException.class, e.getClass());
		assertEquals(500, e.status);
		assertSame(HttpException.class, thrownFor(0, new IOException("refused")).getClass());
	}
}
