/*
 * Extends the task executor with access to a queue task executor.
 */
package com.yy.mobile.perf.taskexecutor;

public interface IYYTaskExecutor extends ITaskExecutor {
	public IQueueTaskExecutor getQueueTaskExecutor();
}
