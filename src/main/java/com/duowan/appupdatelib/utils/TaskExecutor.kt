/*
 * Runs a job on the update library's shared pool (TaskExecutors).
 */
package com.duowan.appupdatelib.utils

object TaskExecutor {
    @JvmStatic
    fun execute(runnable: Runnable) {
        TaskExecutors.executor.execute(runnable)
    }
}
