/*
 * Worker thread made by FifoPriorityThreadPoolExecutor.NamedThreadFactory: runs its task at
 * background priority.
 */
package com.yy.mobile.util.taskexecutor;

import android.os.Process;

class TaskThread extends Thread {
    TaskThread(FifoPriorityThreadPoolExecutor.NamedThreadFactory factory, Runnable r, String name) {
        super(r, name);
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        super.run();
    }
}
