/*
 * A Runnable that fits the focus overlay of a LiveCameraFocusFragment to the current size of its
 * root view. First it picks a compact or a full-screen set of sizes for the focus icon, the seek
 * bar and the tip text. Then it builds a PreviewInfo from the root size and the width of the focus
 * icon and passes it to the focus helper. If the view model holds a last focus position along with
 * the preview it came from, that point is mapped into the new preview and replayed as a touch. If
 * the fragment has no view or no flRoot, nothing happens. The root reports width and height of 0
 * until it has been laid out.
 */
package tv.athena.live.beauty.ui.focus

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import tv.athena.live.beauty.R
import tv.athena.live.beauty.ui.widget.VerticalSeekBar
import unnamed.BeautyLog
import unnamed.ScreenUtils
import unnamed.displayMetrics
import unnamed.dpIntToPx

internal class FocusViewLayoutUpdater(private val fragment: LiveCameraFocusFragment) : Runnable {

    override fun run() {
        val root = fragment.view?.findViewById<FrameLayout>(R.id.flRoot)
        if (root != null) {
            BeautyLog.logInfo(
                "EntShowLiveCameraFocusFragment",
                "updateViewSize: root.width=${root.width}, height=${root.height}"
            )
            val previewWidth = root.width
            val previewHeight = root.height
            val screenWidth = displayMetrics.widthPixels
            val screenHeight = displayMetrics.heightPixels
            // This value is only logged. At a density of 3, 70dp is 210 px, so on a screen 1080 px
            // wide the ratio is about 0.194.
            val scaleRatio = 70.dpIntToPx().toFloat() / screenWidth
            // The root must be narrower than the screen and more than 150 px shorter than it. On a
            // 1080x2340 screen a 540x960 root is compact, while a root 1080 px wide never is.
            val isSmallPreview = previewWidth < screenWidth && previewHeight < (screenHeight - 150)
            /**
             * 首先是不是全屏
             */
            if (isSmallPreview) {
                //focusViewRect 直接使用width
                val ivFocus = fragment.view?.findViewById<ImageView>(R.id.view_iv_focus)
                ivFocus?.apply {
                    val layoutParams = this.layoutParams as ViewGroup.LayoutParams
                    // The compact icon is 45dp and the full-screen icon is 70dp. This width is
                    // reused below as the side of the square focusViewRect.
                    layoutParams.width = 45.dpIntToPx()
                    layoutParams.height = 45.dpIntToPx()
                    // Assigning layoutParams again is what makes the view request a new layout.
                    // Changing the existing object alone does not do that.
                    this.layoutParams = layoutParams
                }
                val seekBar = fragment.view?.findViewById<VerticalSeekBar>(R.id.view_seek_bar)
                seekBar?.apply {
                    // This cast needs the seek bar's parent to be a ConstraintLayout. The tip
                    // text's cast below needs a FrameLayout parent.
                    val layoutParams = this.layoutParams as ConstraintLayout.LayoutParams
                    // The compact seek bar is 120dp tall with a 16dp start margin and a 1dp
                    // stroke. The full-screen one uses 140dp, 12dp and 2dp.
                    layoutParams.height = 120.dpIntToPx()
                    layoutParams.marginStart = 16.dpIntToPx()
                    fragment.view?.findViewById<VerticalSeekBar>(R.id.view_seek_bar)?.let {
                        it.strokeWidth = 1.dpIntToPx().toFloat()
                    }
                    this.layoutParams = layoutParams
                }

                fragment.view?.findViewById<TextView>(R.id.view_desc)?.apply {
                    val layoutParams = this.layoutParams as FrameLayout.LayoutParams
                    // In a compact preview the tip text sits at a fixed 30dp from the bottom.
                    layoutParams.bottomMargin = 30.dpIntToPx()
                    this.layoutParams = layoutParams
                }
            } else {
                val ivFocus = fragment.view?.findViewById<ImageView>(R.id.view_iv_focus)
                ivFocus?.apply {
                    val layoutParams = this.layoutParams as ViewGroup.LayoutParams
                    layoutParams.width = 70.dpIntToPx()
                    layoutParams.height = 70.dpIntToPx()
                    this.layoutParams = layoutParams
                }
                val seekBar = fragment.view?.findViewById<VerticalSeekBar>(R.id.view_seek_bar)
                seekBar?.apply {
                    val layoutParams = this.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.height = 140.dpIntToPx()
                    layoutParams.marginStart = 12.dpIntToPx()
                    fragment.view
                        ?.findViewById<VerticalSeekBar>(R.id.view_seek_bar)?.let {
                            it.strokeWidth = 2.dpIntToPx().toFloat()
                        }
                    this.layoutParams = layoutParams
                }
                fragment.view?.findViewById<TextView>(R.id.view_desc)?.apply {
                    val layoutParams = this.layoutParams as FrameLayout.LayoutParams
                    val defaultPadding = 250.dpIntToPx()
                    // 提示文字放到当前拖动区域的上方
                    val padding = fragment.hostComponent?.store?.let { store ->
                        store.cameraController?.let { controller ->
                            if (controller.isEnabled()) store.makeupManager else store.makeupController
                        }
                    }?.let {
                        val screenHeight = ScreenUtils.getScreenHeight()
                        // endY is the bottom edge of the drag area in px. The margin puts the
                        // tip's bottom 20 px above that edge. For a screen 2000 px high with
                        // yPosRatio 0.2 and heightRatio 0.5, endY is 1400 and the margin is 620.
                        // toInt truncates the fraction. A result of 0 or less falls back to 250dp.
                        val endY = (screenHeight * it.yPosRatio) + (it.heightRadio * screenHeight)
                        val endValue = screenHeight - endY.toInt() + 20
                        if (endValue <= 0) defaultPadding else endValue
                    } ?: defaultPadding
                    BeautyLog.logInfo(
                        "EntShowLiveCameraFocusFragment",
                        "updateLayoutParams: getFocusTipViewMarginBottomWhenFullScreen=$padding"
                    )
                    layoutParams.bottomMargin = padding
                    this.layoutParams = layoutParams
                }
            }
            if (fragment.view?.findViewById<FrameLayout>(R.id.flRoot) != null) {
                // previewRect starts at the origin and takes the root's current size.
                // focusViewRect is a square whose side is the icon width set above, not a measured
                // width. The !! throws if view_iv_focus is not found.
                val previewRect =
                    Rect(0, 0, fragment.view?.findViewById<FrameLayout>(R.id.flRoot)!!.width, fragment.view?.findViewById<FrameLayout>(R.id.flRoot)!!.height)
                val focusViewRect =
                    Rect(
                        0,
                        0,
                        fragment.view?.findViewById<ImageView>(R.id.view_iv_focus)!!.layoutParams.width,
                        fragment.view?.findViewById<ImageView>(R.id.view_iv_focus)!!.layoutParams.width
                    )
                BeautyLog.logInfo(
                    "EntShowLiveCameraFocusFragment",
                    "updateViewSize: rootWidth=$previewWidth, rootHeight=$previewHeight," +
                            " previewRect=$previewRect, focusViewRect=$focusViewRect, " +
                            "scaleRatio=$scaleRatio, seekBarScaleRatio=2.5, " +
                            "lastFocusPositionInPreview=${fragment.viewModel?.lastFocusPositionInPreview?.value}, " +
                            "isSmallPreview=$isSmallPreview, this=${fragment.hashCode()}"
                )
                val currentPreviewInfo = CameraFocusResumeHelper.PreviewInfo(previewRect, focusViewRect)
                // Any null link in this chain skips the update, and the helper then keeps its
                // previous PreviewInfo.
                fragment.viewModel
                    ?.focusComponent
                    ?.repoFlow
                    ?.value
                    ?.focusHelper
                    ?.setPreviewRect(currentPreviewInfo)


                // lastFocusPosition holds x, y and the PreviewInfo those coordinates were taken
                // in. A point is replayed only when that PreviewInfo is not null.
                fragment.viewModel
                    ?.lastFocusPositionInPreview
                    ?.value
                    ?.value
                    ?.let {
                        val lastFocusX = it.first
                        val lastFocusY = it.second
                        val previewInfo = it.third
                        if (previewInfo != null) {
                            BeautyLog.logInfo(
                                "EntShowLiveCameraFocusFragment",
                                "resetDefaultFocusPoint: last=$previewInfo, toNew=$currentPreviewInfo"
                            )
                            // The result is a nullable pair that is destructured into x and y.
                            // When it is null, no touch is replayed.
                            val f = fragment.getCameraFocusPositionIfNeedCorrect(
                                lastFocusX,
                                lastFocusY,
                                previewInfo,
                                currentPreviewInfo
                            )
                            f?.let { (x, y) ->
                                val event = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, x, y, 0)
                                fragment.view?.findViewById<ConstraintLayout>(R.id.fiv_focus)?.let { focusView ->
                                    focusView.visibility = View.INVISIBLE
                                    focusView.post {
                                        focusView.dispatchTouchEvent(event)
                                        event.recycle()
                                    }
                                } ?: event.recycle()
                            }
                        }
                    }
            }

        }
    }
}
