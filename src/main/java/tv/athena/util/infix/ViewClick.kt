/*
 * Installs a click listener that ignores any click arriving within intervalMs of the last accepted
 * one.
 */
package tv.athena.util.infix

import android.os.SystemClock
import android.view.View

/**
 * 防重复点击：距上次响应不足 intervalMs 的点击被忽略
 */
fun View.throttleClick(intervalMs: Long = 500L, block: (View) -> Unit) {
    // Each throttleClick call captures its own timestamp.
    var lastClick = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick >= intervalMs) {
            lastClick = now
            block(it)
        }
    }
}
