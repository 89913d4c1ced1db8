package com.zallenor.asuswebstorage.ansytask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseAsyncTaskTest {

	/** Reports like the ansytask tasks: status 1 to taskSuccess with the response, -1 to taskFail. */
	static class StatusTask extends BaseAsyncTask {
		private final int result;

		StatusTask(int result) {
			this.context = RuntimeEnvironment.getApplication();
			this.result = result;
		}

		@Override
		protected Void doInBackground(Void... params) {
			status = result;
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			if (status == 1)
				listener.taskSuccess("StatusTask", response);
			else
				listener.taskFail("StatusTask");
		}
	}

	private final List<String> calls = new ArrayList<>();
	private final AsyncTaskListener recorder = new AsyncTaskListener() {
		public void taskSuccess(Object request, Object result) { calls.add("success " + request); }
		public void taskFail(Object result) { calls.add("fail " + result); }
		public void taskOtherProblem(Object result, Object problemStatus) { calls.add("other " + result); }
	};

	private void run(BaseAsyncTask task) throws Exception {
		task.setAsyncTaskInterface(recorder);
		task.execute(null, (Void[]) null);
		task.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void successStatusReachesTaskSuccess() throws Exception {
		run(new StatusTask(1));
		assertEquals("[success StatusTask]", calls.toString());
	}

	@Test
	public void failureStatusReachesTaskFail() throws Exception {
		run(new StatusTask(-1));
		assertEquals("[fail StatusTask]", calls.toString());
	}

	/** Callers also write execute(null, (Void) null): that goes to AsyncTask.execute, unambiguously. */
	@Test
	public void voidArgumentFormRunsTheTask() throws Exception {
		BaseAsyncTask task = new StatusTask(1);
		task.setAsyncTaskInterface(recorder);
		task.execute(null, (Void) null);
		shadowOf(Looper.getMainLooper()).idle();
		task.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[success StatusTask]", calls.toString());
	}
}
