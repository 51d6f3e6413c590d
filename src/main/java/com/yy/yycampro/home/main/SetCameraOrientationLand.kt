/*
 * Sets landscape or portrait on both Thunder capture and the beauty renderer, using the same mutex
 * as the restore path so the two cannot interleave.
 */
package com.yy.yycampro.home.main

import kotlinx.coroutines.sync.withLock
import tv.athena.klog.api.KLog

/** 切换相机/屏幕方向，同步给 Thunder 采集与 beauty 渲染；用 mutex 串行化 */
class SetCameraOrientationLand(private val model: HomeViewModel, private val isLand: Boolean) {
    internal suspend fun run() {
            model.mutex.withLock {
                KLog.i("HomeViewModel", "setCameraOrientationLand $isLand")
                if (isLand) {
                    // If thunderApi or beautyManager is null, that part is silently skipped while
                    // the other still runs.
                    model.thunderApi?.setVideoCaptureOrientation(1)
                    model.beautyManager?.beautyService?.setScreenLandScape(true)
                } else {
                    model.thunderApi?.setVideoCaptureOrientation(0)
                    model.beautyManager?.beautyService?.setScreenLandScape(false)
                }
            }
    }
}
