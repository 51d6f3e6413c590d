/*
 * Launches a cloud push for the targets, then releases the run, settles the owner through
 * settleRejectedCloud, or stores it on the selection view model and refreshes the fragment. The
 * token is checked against exitWatcher.currentRun before committing, so a run that has been
 * replaced never keeps its owner. Whatever the outcome, the finally block clears cloudLaunching
 * and the loading UI.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import com.yy.yycampro.baselib.api.home.screenrecord.ScreenCaptureRun
import com.yy.yycampro.baselib.utils.ext.showMessage
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemData
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.data.NewRtmpLaunchMode

import java.util.concurrent.CancellationException

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

import tv.athena.klog.api.KLog

/**
 * Starts a cloud push for the selected targets under the given run and
 * settles the acquired cloud owner on rejection, failure or cancellation.
 */
internal class CloudLaunchTask(
    private val targets: List<RtmpItemData>,
    private val run: ScreenCaptureRun,
    private val fragment: NewRtmpLiveFragment,
    private val token: RunHandle
) {
    suspend operator fun invoke() {
        // Declared outside the try so each catch can tell whether an owner was already acquired
        // and must be cleaned up, not merely the run released.
        var cloud: CloudPushOwner? = null
        try {
            val result = NewRtmpCloudLauncher.launch(targets, run)
            cloud = result.getOrNull()
            val owner = cloud
            // A null owner means the launch failed, so only the run is released and the error
            // shown while the fragment is attached.
            if (owner == null) {
                fragment.selectionViewModel.releaseRun(token)
                if (fragment.isAdded) {
                    showMessage(
                        errorMessage = fragment.resolveErrorMessage(result.exceptionOrNull()),
                        isSuccess = false
                    )
                }
            } else if (fragment.selectionViewModel.exitWatcher.currentRun != token ||
                !fragment.rtmpViewModel.startCloudPush(owner)
            ) {
                // Reached when the run was replaced or the view model refused the push.
                fragment.settleRejectedCloud(owner, token)
            } else {
                val model = fragment.selectionViewModel
                val ids = targets.map { it.id }
                // Only commit the cloud start while this run is still the current one
                val accepted = if (model.exitWatcher.currentRun == token) {
                    model.liveCloudOwner = owner
                    model.liveTargetIds = ids
                    // If beginLaunch returns false, the owner is stopped below instead of kept.
                    model.beginLaunch(NewRtmpLaunchMode.CLOUD, token)
                } else {
                    false
                }
                if (!accepted) {
                    NewRtmpCloudLauncher.stopCloud(owner)
                } else if (fragment.isAdded) {
                    fragment.refreshLivePanel()
                    fragment.refreshItems()
                }
            }
        } catch (cancellation: CancellationException) {
            // Cleanup runs under NonCancellable so it can still suspend in a cancelled coroutine,
            // then the cancellation is rethrown to the caller.
            cloud?.let { owned ->
                withContext(NonCancellable) { cleanupCloud(owned) }
            }
            if (cloud == null) {
                withContext(NonCancellable) { fragment.selectionViewModel.releaseRun(token) }
            }
            throw cancellation
        } catch (exception: Exception) {
            KLog.e(
                fragment.logTag,
                "cloud upstream start failed; retaining precise cleanup ownership",
                exception
            )
            val owner = cloud
            if (owner == null) {
                fragment.selectionViewModel.releaseRun(token)
            } else {
                fragment.settleRejectedCloud(owner, token)
            }
            if (fragment.isAdded)
                showMessage(
                    errorMessage = fragment.resolveErrorMessage(exception),
                    isSuccess = false
                )
        } finally {
            // Runs on success, failure and cancellation alike.
            fragment.cloudLaunching = false
            fragment.dismissLoadingDialog()
            fragment.refreshBottomBar()
        }
    }
}
