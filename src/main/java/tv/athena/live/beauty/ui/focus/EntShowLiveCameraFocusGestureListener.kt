/*
 * Handles the gestures on the live camera focus overlay: a single tap moves the focus box, a long
 * press toggles the focus and exposure lock, and a double tap sets a focus point and resets
 * exposure compensation. Each handler first checks that the focus rect view is cached and that the
 * view model's isNeedCameraFocus is true. It then reads the lock state and camera through the
 * fragment's view model, and draws the tip and seek bar through fragment helpers. Every path ends
 * with delayHideFocusTip, except a long press that fails, which hides the focus views at once. A
 * double tap also launches markDoubleClick, which decides whether the next double tap shows a tip.
 */
package tv.athena.live.beauty.ui.focus

import android.graphics.Rect
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.viewModelScope
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.effect.api.inner.IInnerEffectComponentApi
import tv.athena.live.beauty.innovation.adapter.api.IYLKCameraApi
import tv.athena.live.beauty.ui.widget.VerticalSeekBar
import unnamed.BeautyLog
import unnamed.CommonHelpers
import unnamed.CameraFocusRepository
import unnamed.FocusReportEvent
import unnamed.LogUtils

/**
 * bringToFrontFlag is a shared reference object, so any other holder of the same ref sees whether
 * the focus rect view has already been brought to front.
 */
class EntShowLiveCameraFocusGestureListener(
    private val fragment: LiveCameraFocusFragment,
    private val bringToFrontFlag: Ref.BooleanRef
) : GestureDetector.SimpleOnGestureListener() {

    /**
     * Reads false while the view model or its flow is null, so every gesture is ignored until the
     * view model exists.
     */
    val isNeedCameraFocus: Boolean get() = fragment.viewModel?.isNeedCameraFocus?.value ?: false

    /**
     * Returning true from onDown tells GestureDetector the gesture is wanted; otherwise it stops
     * delivering the taps and long press that follow.
     */
    override fun onDown(e: MotionEvent) = true

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        BeautyLog.logInfo("EntShowLiveCameraFocusFragment", "[onSingleTapConfirmed]: isNeedCameraFocus=${isNeedCameraFocus}, e=${e}")
        // A null cached view means the layout isn't bound, so the tap is not handled.
        fragment.getCachedView<FrameLayout>(R.id.mFocusRectView) as FrameLayout? ?: return false
        if (isNeedCameraFocus) {
            fragment.viewModel?.apply {
                // While locked, the focus box is not moved; the current compensation and a locked
                // tip are shown instead.
                if (isLocked()) {
                    fragment.focusComponent?.previewRepo?.reportManualExposure(FocusReportEvent.Locked)
                    fragment.showFocusRectTipWithSeekBar(e, getExposureCompensation(), fragment.getString(R.string.bty_manual_focus_tip_locked), showRect = true)
                } else {
                    val reporter = fragment.focusComponent?.previewRepo
                    if (reporter != null) {
                        BeautyLog.logDebug("[statistics-report]", "[singleClickExposure]")
                        reporter.provider.store.statisticsReportProvider.reportEvent("bty50009", "0001", reporter.buildReportParams())
                    }
                    val tip = fragment.getString(R.string.bty_manual_focus_exposure_tips)
                    val effectApi: IInnerEffectComponentApi? = fragment.effectApi
                    // 触屏特效生效时不展示对焦框
                    if (effectApi == null || !effectApi.isCurTouchScreenEffect()) {
                        // Cancels and drops any running tip animation before the views are shown
                        // again, so it can't act on the newly placed box.
                        fragment.focusAnimator?.cancel()
                        fragment.focusAnimator = null
                        (fragment.getCachedView(2131362329) as TextView?)?.visibility = View.GONE
                        val focusLayout = fragment.getCachedView(2131362394) as ConstraintLayout?
                        if (focusLayout != null) {
                            focusLayout.visibility = View.VISIBLE
                            // Half the box size, e.g. 60 and 60 for a 120×120 box, is passed with
                            // the event to moveFocusView.
                            val diffW = focusLayout.width / 2
                            val diffH = focusLayout.height / 2
                            val builder = StringBuilder("trans2MotionEvent: diffW=$diffW, diffH=$diffH, focusSize=")
                            val focusTarget = fragment.getCachedView<ImageView>(R.id.mFocusTarget) as ImageView?
                            LogUtils.appendAndLog(builder, focusTarget?.width, "EntShowLiveCameraFocusFragment")
                            fragment.positionFocusView(focusLayout, e, diffW, diffH)
                        }
                        val tipView = fragment.getCachedView(2131362397) as TextView?
                        if (tipView != null) {
                            // An empty tip hides the view rather than showing a blank label.
                            if (tip.isNotEmpty()) {
                                tipView.visibility = View.VISIBLE
                                tipView.text = tip
                            } else {
                                tipView.visibility = View.GONE
                            }
                            // Clears every compound drawable, so the plain exposure tip shows with
                            // no icon.
                            tipView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                        }
                        (fragment.getCachedView(2131362396) as VerticalSeekBar?)?.visibility = View.GONE
                    }
                }
                // Runs for both locked and unlocked taps, so the shown tip always gets a delayed
                // hide.
                fragment.delayHideFocusTip()
            }
            // Bringing the view to front only once keeps later taps from reordering the view tree
            // again.
            if (!bringToFrontFlag.element) {
                (fragment.getCachedView<FrameLayout>(R.id.mFocusRectView) as FrameLayout).bringToFront()
                bringToFrontFlag.element = true
            }
        }
        return false
    }

    override fun onLongPress(e: MotionEvent) {
        BeautyLog.logInfo("EntShowLiveCameraFocusFragment", "[onLongPress] e=${e}")
        fragment.getCachedView<FrameLayout>(R.id.mFocusRectView) as FrameLayout? ?: return
        if (!isNeedCameraFocus) return
        fragment.viewModel?.apply {
            val isLockedPreState = isLocked()
            val targetLockState = !isLockedPreState
            // Both rects start at the origin and use the current view sizes; with the raw touch x
            // and y they set the focus position before the lock toggles.
            val previewRect = Rect(
                0, 0,
                (fragment.getCachedView<FrameLayout>(R.id.mFocusRectView) as FrameLayout).width,
                (fragment.getCachedView<FrameLayout>(R.id.mFocusRectView) as FrameLayout).height
            )
            val focusRect = Rect(
                0, 0,
                (fragment.getCachedView<ImageView>(R.id.mFocusTarget) as ImageView).width,
                (fragment.getCachedView<ImageView>(R.id.mFocusTarget) as ImageView).height
            )
            val x = e.x
            val y = e.y
            val focusRects = CameraFocusResumeHelper.PreviewInfo(previewRect, focusRect)
            (focusComponent.repoFlow.value as CameraFocusRepository?)?.setFocusPositionInPreview(x, y, focusRects)
            BeautyLog.logInfo("EntShowLiveCameraFocusFragment", "setLockedFocusAndExposure isLock=${targetLockState}")
            val mediaRepository = fragment.viewModel?.focusComponent?.repoFlow?.value as CameraFocusRepository?
            if (mediaRepository != null) {
                val api: IYLKCameraApi? = mediaRepository.getCameraApi()
                // lockResult is null when the repository has no camera API, so confirmed is false
                // and the failure path runs.
                val lockResult = api?.setCameraFocusAndExposureModeLocked(targetLockState)
                val resultAccepted: (Boolean) -> Boolean = { lockResult == 0 }
                val lockApplied: () -> Boolean = { mediaRepository.isFocusAndExposureLocked() }
                // Confirmed only if the call returned 0 and the repository now reports the target
                // state; e.g. locking with result 0 while isFocusAndExposureLocked() is still
                // false is rejected.
                val confirmed = resultAccepted(targetLockState) && lockApplied() == targetLockState
                if (confirmed) {
                    mediaRepository.focusLockState.updateLastFocusLocked(targetLockState)
                }
                BeautyLog.logInfo("CameraFocusRepository", "setCameraFocusAndExposureModeLocked: value=${targetLockState}, result=${lockResult}")
                if (confirmed) {
                    // A previous state of unlocked means this press just locked, so the locked tip
                    // is shown at the current compensation.
                    if (!isLockedPreState) {
                        fragment.focusComponent?.previewRepo?.reportManualExposure(FocusReportEvent.Locked)
                        fragment.showFocusRectTipWithSeekBar(e, getExposureCompensation(), fragment.getString(R.string.bty_manual_focus_tip_locked), showSeekBar = false)
                        fragment.delayHideFocusTip()
                        super.onLongPress(e)
                        return
                    }

                    // Unlock path: the current repository is asked again to unlock, and its lock
                    // state is cancelled with the reason "longClick".
                    val currentRepository = focusComponent.repoFlow.value as CameraFocusRepository?
                    if (currentRepository != null) {
                        BeautyLog.logInfo("CameraFocusRepository", "cancelLockFocus , longClick")
                        currentRepository.getCameraApi()?.setCameraFocusAndExposureModeLocked(false)
                        currentRepository.focusLockState.cancelLockFocus("longClick")
                    }
                    fragment.focusComponent?.previewRepo?.reportManualExposure(FocusReportEvent.Unlocked)
                    super.onLongPress(e)
                    return
                }
            }
            // Only reached when there is no repository or the toggle was not confirmed, because
            // both confirmed branches return early.
            BeautyLog.logInfo("EntShowLiveCameraFocusFragment", "handleLongClick: lock rejected or unconfirmed target=${targetLockState}")
            fragment.hideFocusViews()
        }
        super.onLongPress(e)
    }

    override fun onDoubleTapEvent(e: MotionEvent): Boolean {
        BeautyLog.logInfo("EntShowLiveCameraFocusFragment", "[onDoubleTapEvent]: isNeedCameraFocus=${isNeedCameraFocus}, e=${e}")
        fragment.getCachedView<FrameLayout>(R.id.mFocusRectView) as FrameLayout? ?: return false
        // onDoubleTapEvent gets the down, move and up events of the second tap, so checking for
        // ACTION_DOWN makes it act once.
        if (isNeedCameraFocus && e.action == MotionEvent.ACTION_DOWN) {
            fragment.viewModel?.apply {
                if (isLocked()) {
                    fragment.focusComponent?.previewRepo?.reportManualExposure(FocusReportEvent.Locked)
                    fragment.showFocusRectTipWithSeekBar(e, getExposureCompensation(), fragment.getString(R.string.bty_manual_focus_tip_locked), showRect = true)
                } else {
                    val previewRect = Rect(
                        0, 0,
                        (fragment.getCachedView<FrameLayout>(R.id.mFocusRectView) as FrameLayout).width,
                        (fragment.getCachedView<FrameLayout>(R.id.mFocusRectView) as FrameLayout).height
                    )
                    val focusRect = Rect(
                        0, 0,
                        (fragment.getCachedView<ImageView>(R.id.mFocusTarget) as ImageView).width,
                        (fragment.getCachedView<ImageView>(R.id.mFocusTarget) as ImageView).height
                    )
                    val x = e.x
                    val y = e.y
                    val focusRects = CameraFocusResumeHelper.PreviewInfo(previewRect, focusRect)
                    (focusComponent.repoFlow.value as CameraFocusRepository?)?.setFocusPositionInPreview(x, y, focusRects)
                    // The tip comes from showTipState before markDoubleClick runs below, so each
                    // double tap uses the result that the previous one computed.
                    val tip = if (mEntShowLiveCameraFocusRepository.showTipState.value) {
                        fragment.getString(R.string.bty_manual_focus_tip)
                    } else {
                        ""
                    }
                    if (mEntShowLiveCameraFocusRepository.showTipState.value) {
                        fragment.focusComponent?.previewRepo?.reportManualExposure(FocusReportEvent.DoubleClickWithTip)
                    } else {
                        fragment.focusComponent?.previewRepo?.reportManualExposure(FocusReportEvent.DoubleClick)
                    }
                    // A double tap resets compensation to the mapper default, and the seek bar is
                    // drawn at that same value.
                    val defValue = CameraFocusResumeHelper.ExposureDefaults.defaultExposureCompensation
                    (focusComponent.repoFlow.value as CameraFocusRepository?)?.setExposureCompensation(defValue)
                    fragment.showFocusRectTipWithSeekBar(e, CameraFocusResumeHelper.ExposureDefaults.defaultExposureCompensation, tip)
                }
                // markDoubleClick suspends while it fetches config, so it runs in viewModelScope;
                // it runs for locked double taps too.
                viewModelScope.launch {
                    mEntShowLiveCameraFocusRepository.markDoubleClick()
                }
                fragment.delayHideFocusTip()
            }
        }
        return false
    }

}
