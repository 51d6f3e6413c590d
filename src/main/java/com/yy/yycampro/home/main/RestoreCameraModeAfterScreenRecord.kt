/*
 * Restores camera capture orientation after screen recording for one preview-session entry, in
 * three steps. Under the mutex it checks that the entry is still current and applies the
 * orientation to capture and beauty. Outside the lock it awaits the restore, then takes the mutex
 * again to pass the result to requestStop. The lock is not held during the await, so other users
 * of the mutex are not blocked while the restore runs.
 */
package com.yy.yycampro.home.main

import com.yy.yycampro.home.impl.thunder.IThunderApi
import kotlinx.coroutines.sync.withLock
import tv.athena.klog.api.KLog
import java.util.concurrent.CancellationException
import kotlinx.coroutines.future.await

class RestoreCameraModeAfterScreenRecord(
    private val model: HomeViewModel,
    private val intent: PreviewRestoreGate.Entry,
    private val isUiLandscape: Boolean,
    private val api: IThunderApi
) {
    internal suspend fun run() {
            val ready =
                model.mutex.withLock {
                    if (!model.previewSessionManager.isCurrent(intent, HomeViewModel.isStartWayNotLive())) return@withLock false
                    KLog.i("HomeViewModel", "restoreCameraModeAfterScreenRecord owner=${intent.owner} isUiLandscape=$isUiLandscape")
                    // 1 means landscape and 0 portrait, the same mapping that
                    // SetCameraOrientationLand uses.
                    api.setVideoCaptureOrientation(if (isUiLandscape) 1 else 0)
                    // The entry is checked again after the capture call. If it is no longer
                    // current, the beauty orientation is left alone and the restore is skipped.
                    if (!model.previewSessionManager.isCurrent(intent, HomeViewModel.isStartWayNotLive())) return@withLock false
                    model.beautyManager?.beautyService?.setScreenLandScape(isUiLandscape)
                    true
                }
            if (!ready) return
            val result =
                try {
                    model.previewSessionManager.restore(intent, HomeViewModel.isStartWayNotLive()).await() as? Int ?: -1
                } catch (e: CancellationException) {
                    throw e
                } catch (throwable: Throwable) {
                    KLog.e("HomeViewModel", "restoreCameraModeAfterScreenRecord owner=${intent.owner} failed", throwable)
                    -1
                }
            model.mutex.withLock {
                if (model.previewSessionManager.requestStop(intent, result, HomeViewModel.isStartWayNotLive())) {
                    KLog.i("HomeViewModel", "restoreCameraModeAfterScreenRecord ready owner=${intent.owner} result=$result")
                }
            }
    }
}
