package com.yy.mobile.perf.taskexecutor;

/**
 * Executor that runs its tasks in queue order; IYYTaskExecutor hands one out. Declares no members.
 */
public interface IQueueTaskExecutor {
}
