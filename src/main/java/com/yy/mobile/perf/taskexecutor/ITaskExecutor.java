package com.yy.mobile.perf.taskexecutor;

/**
 * TaskExecutor API.
 * 执行任务接口
 */
public interface ITaskExecutor {
    /** execute the task */
    /** 执行任务 */
    void execute();
}
