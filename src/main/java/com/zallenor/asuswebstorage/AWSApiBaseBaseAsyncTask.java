/*
 * Joins the thread-pool task base with AsyncTaskExeHandler and adds no members of its own.
 */
package com.zallenor.asuswebstorage;

import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskExeHandler;

public abstract class AWSApiBaseBaseAsyncTask extends AWSBaseBaseAsynTask implements AsyncTaskExeHandler {
}
