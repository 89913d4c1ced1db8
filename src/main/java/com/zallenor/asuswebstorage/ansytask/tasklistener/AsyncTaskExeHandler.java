/*
 * Runs a task's API work and returns an int result, possibly throwing APIException.
 */
package com.zallenor.asuswebstorage.ansytask.tasklistener;

import net.obmevia.aws.api.exception.APIException;

public interface AsyncTaskExeHandler {
    int apiTaskExecute() throws APIException;
}
