package com.zallenor.asuswebstorage.ansytask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zallenor.asuswebstorage.SignedIn;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseAsyncTaskTest {

	/** A task run as the app runs them, execute(null, (Void[]) null), works in the background and reports to its listener on the main thread. */
	@Test
	public void taskReportsToItsListener() throws Exception {
		standin.CloudStandIn server = standin.CloudStandIn.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			List<String> calls = new ArrayList<>();
			BaseAsyncTask task = new GetNicknamesTask(app, SignedIn.demo(app), List.of("demo@example.com"));
			task.setAsyncTaskInterface(new AsyncTaskListener() {
				public void taskSuccess(Object request, Object result) { calls.add("success " + request + " " + result); }
				public void taskFail(Object result) { calls.add("fail " + result); }
				public void taskOtherProblem(Object result, Object problemStatus) { calls.add("other " + result); }
			});
			task.execute(null, (Void[]) null);
			task.get();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("[success GetNicknamesTask {demo@example.com=Demo}]", calls.toString());
		} finally {
			server.stop();
		}
	}
}
