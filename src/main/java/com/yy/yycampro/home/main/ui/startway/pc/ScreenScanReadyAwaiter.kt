/*
 * Holds the single pending wait for a screen recording to become ready before a PC QR scan
 * starts. lock guards current; each Pending carries the recording id it waits for and its job.
 */
package com.yy.yycampro.home.main.ui.startway.pc

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class ScreenScanReadyAwaiter(val scope: CoroutineScope) {
    val lock = Any()

    /** 当前等待中的录屏就绪任务，为 null 表示没有等待 */
    var current: Pending? = null

    class Pending(val id: Long) {
        lateinit var job: Job
    }
}
