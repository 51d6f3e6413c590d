/*
 * Runs a task inline when already on the main thread; otherwise it posts the task to a main-looper
 * Handler that clear can empty.
 */
package com.yy.mobile.js

import android.os.Handler
import android.os.Looper

/**
 * 把任务切到主线程执行；clear 后丢弃未执行的任务
 */
class ToMainThread {
    private val handler = Handler(Looper.getMainLooper())

    fun run(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            handler.post(runnable)
        }
    }

    fun clear() {
        // A null token removes every pending post of this handler only, and tasks that already ran
        // inline are not affected.
        handler.removeCallbacksAndMessages(null)
    }
}
