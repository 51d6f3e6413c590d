/*
 * The update library's background threads: one shared pool for checks, downloads and installs.
 */
package com.duowan.appupdatelib.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object TaskExecutors {
    val executor: ExecutorService by lazy { Executors.newCachedThreadPool() }
}
