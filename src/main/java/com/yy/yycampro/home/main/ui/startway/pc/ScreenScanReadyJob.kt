/*
 * Polls a readiness step every 100 ms until it is Ready or Abandoned, or the coroutine is
 * cancelled. On Ready, the callback fires only if this request is still current, and the request
 * is cleared under the awaiter's lock.
 */
package com.yy.yycampro.home.main.ui.startway.pc

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.runScreenScanReadyJob(
    state: () -> ScreenScanReadyStep,
    awaiter: ScreenScanReadyAwaiter,
    request: ScreenScanReadyAwaiter.Pending,
    onReady: () -> Unit,
) {
    while (isActive) {
        when (state()) {
            ScreenScanReadyStep.Ready -> {
                // Only the still-pending request may fire the callback
                synchronized(awaiter.lock) {
                    // If a newer request replaced this one, this job exits silently; isActive is
                    // checked again because cancellation may land while the job waits for the
                    // lock.
                    if (awaiter.current === request && isActive) {
                        awaiter.current = null
                        onReady()
                    }
                }
                break
            }

            ScreenScanReadyStep.Abandoned -> {
                break
            }

            ScreenScanReadyStep.Waiting -> {
                delay(100L)
            }
        }
    }
}
