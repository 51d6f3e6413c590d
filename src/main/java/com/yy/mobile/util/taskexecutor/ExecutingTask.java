/*
 * Runs one wrapped task on a pool thread and keeps YYTaskExecutor's bookkeeping in step. It moves
 * the task from the queued map to the running map and records the thread name and the start and
 * end times for the ThreadMonitor logs. When done, it returns itself to the wrapper pool.
 */
package com.yy.mobile.util.taskexecutor;

import android.os.Process;
import android.util.Log;

import unnamed.ObjectHolder;

final class ExecutingTask extends YYTaskExecutor.PoolableTask {

    @Override
    public final void run() {
        try {
            // Lowers the worker thread to Android's background priority, 10.
            Process.setThreadPriority(10);
            threadName = Thread.currentThread().getName();
            startTime = System.currentTimeMillis();
            if (taskType == YYTaskExecutor.TaskType.NORMAL) {
                YYTaskExecutor.queuedNormalTasks.remove(task);
                YYTaskExecutor.runningNormalTasks.put(task, this);
                ObjectHolder.primary.logDelayedStart(this);
            } else {
                YYTaskExecutor.queuedIoTasks.remove(task);
                YYTaskExecutor.runningIoTasks.put(task, this);
                ObjectHolder.secondary.logDelayedStart(this);
            }
            task.run();
            if (taskType == YYTaskExecutor.TaskType.NORMAL) {
                YYTaskExecutor.runningNormalTasks.remove(task);
            } else {
                YYTaskExecutor.runningIoTasks.remove(task);
            }
        } catch (Throwable e) {
            if (taskType == YYTaskExecutor.TaskType.NORMAL) {
                YYTaskExecutor.queuedNormalTasks.remove(task);
                YYTaskExecutor.runningNormalTasks.remove(task);
            } else {
                YYTaskExecutor.queuedIoTasks.remove(task);
                YYTaskExecutor.runningIoTasks.remove(task);
            }
            Log.e("YYTaskExecutor", "execute error one:", e);
        } finally {
            endTime = System.currentTimeMillis();
            if (taskType == YYTaskExecutor.TaskType.NORMAL) {
                ObjectHolder.primary.logSlowExecution(this);
                if (YYTaskExecutor.queuedNormalTasks.isEmpty()) {
                    YYTaskExecutor.notifyIdleListeners();
                }
            } else {
                ObjectHolder.secondary.logSlowExecution(this);
                if (YYTaskExecutor.queuedIoTasks.isEmpty()) {
                    YYTaskExecutor.notifyIoIdleListeners();
                }
            }
            // recycle must come last: it clears task and may hand this object to another caller,
            // so no field is read after it.
            recycle();
        }
    }

    public ExecutingTask() {
    }
}
