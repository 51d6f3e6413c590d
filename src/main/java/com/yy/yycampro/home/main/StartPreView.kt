/*
 * Waits for the camera-open result, then does the rest of preview start-up under the view model's
 * mutex. While holding the lock it asks previewSessionManager whether to go on, lines the camera's
 * facing up with the saved preference, restores the microphone and applies one-key camera
 * properties. Before each later step it checks that the intent is still current, and it stops as
 * soon as a check fails.
 */
package com.yy.yycampro.home.main

import com.yy.yycampro.baselib.framework.baseview.MediaPermissionActivity
import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.main.ui.bottom.ICameraProSetService
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.sync.withLock
import tv.athena.klog.api.KLog
import unnamed.ActivityTracker
import unnamed.CommonPrefs
import unnamed.ServiceCenter
import kotlinx.coroutines.future.await

internal suspend fun HomeViewModel.startPreView(
    completion: CompletableFuture<Int>?,
    api: IThunderApi?,
    owner: Long,
    intent: PreviewRestoreGate.Entry,
    force: Boolean,
) {
    // If either input is missing, the call returns without logging, taking the mutex or changing
    // camera state.
    if (completion == null || api == null) {
        return
    }
    // A failed await is logged and turned into -1, so requestStop still gets a result to judge.
    val cameraIdLong = try {
        completion.await()
    } catch (ce: CancellationException) {
        // Cancellation is rethrown before the Throwable catch can turn it into -1, so a cancelled
        // coroutine stops here.
        throw ce
    } catch (t: Throwable) {
        KLog.e("HomeViewModel", "startPreView owner=$owner failed", t)
        -1
    }
    // Holding the mutex keeps these session checks and camera calls from interleaving with another
    // holder of the same lock.
    mutex.withLock {
        if (!previewSessionManager.requestStop(intent, cameraIdLong, HomeViewModel.isStartWayNotLive())) {
            return
        }
        KLog.i("HomeViewModel", "startPreView ready owner=$owner result=$cameraIdLong force=$force")
        if (!previewSessionManager.stopped) {
            return
        }

        // The preference counts as front when there are no prefs or no stored value. cameraState
        // records the facing from before any switch. A switch is asked for only when the two
        // differ and no switch is already under way.
        val isFrontCameraSP = CommonPrefs.get()?.getValue("SP_CAMERA_IS_FRONT", true) ?: true
        cameraState.setState(api.isFrontCamera())
        if (isFrontCameraSP != api.isFrontCamera()) {
            if (!api.isCameraSwitching()) {
                api.switchCamera()
            }
        }

        // Each later step rechecks isCurrent, so work stops once this intent is no longer the
        // current one.
        if (!previewSessionManager.isCurrent(intent, HomeViewModel.isStartWayNotLive())) {
            return
        }
        // The mic is restored only when the current activity is a MediaPermissionActivity that
        // reports audio permission. A null or other activity skips this step.
        val activity = ActivityTracker.getCurrentActivity() as? MediaPermissionActivity
        if (activity?.hasAudioPermissions() == true) {
            api.restoreMicState()
        }

        if (!previewSessionManager.isCurrent(intent, HomeViewModel.isStartWayNotLive())) {
            return
        }
        ServiceCenter.getService(ICameraProSetService::class.java)
            ?.oneKeySetCameraProperties()
    }
}
