/*
 * Counts list items that pass filter and then counter, in two passes. Before each item it checks
 * for coroutine cancellation and the caller's shouldContinue flag.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

object RtmpTargetFilter {
    suspend fun <T> filterAndCountSuspend(
        list: List<T>,
        shouldContinue: () -> Boolean,
        filter: suspend (T) -> Boolean,
        counter: suspend (T) -> Boolean,
    ): Int {
        val filtered = mutableListOf<T>()
        for (item in list) {
            currentCoroutineContext().ensureActive()
            // Stopping while filtering discards all progress and returns 0.
            if (!shouldContinue()) return 0
            if (filter(item)) {
                filtered.add(item)
            }
        }

        var count = 0
        for (item in filtered) {
            currentCoroutineContext().ensureActive()
            // Stopping while counting returns the partial total, for example 2 if two items had
            // counted.
            if (!shouldContinue()) return count
            if (counter(item)) {
                count++
            }
        }
        return count
    }
}
