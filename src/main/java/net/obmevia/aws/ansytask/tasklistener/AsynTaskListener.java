/*
 * Callbacks that report an asynchronous task's outcome; success and other-problem pass a result,
 * failure passes only the caller.
 */
package net.obmevia.aws.ansytask.tasklistener;

public abstract interface AsynTaskListener
{
    public abstract void taskSuccess(Object caller, Object result);

    public abstract void taskFail(Object caller);

    public abstract void taskOtherProblem(Object caller, Object result);
}
