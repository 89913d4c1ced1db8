/*
 * Callback contract for asynchronous work, with separate calls for success (result plus the object
 * it came from), failure and any other problem.
 */
package com.zallenor.asuswebstorage.ansytask.tasklistener;

public interface AsynTaskListener extends AsyncTaskListener {

	void taskSuccess(Object rst, Object sourceObj);

	void taskFail(Object faiObj);  

	void taskOtherProblem(Object msg, Object sourceObj);

}
