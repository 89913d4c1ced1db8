/*
 * Single-method contract for running an API task that returns an int or throws APIException.
 */
package net.obmevia.aws.ansytask.tasklistener;

import net.obmevia.aws.api.exception.APIException;

public interface AsyncTaskExeHandler{
	int apiTaskExecute() throws APIException;
}
