/*
 * Callbacks for a task's outcome: success with request and result, failure, or another problem
 * with its status.
 */
package com.zallenor.asuswebstorage.ansytask.tasklistener;

public interface AsyncTaskListener {
    public void taskSuccess(Object request, Object result);

    public void taskFail(Object result);

    public void taskOtherProblem(Object result, Object problemStatus);
}
