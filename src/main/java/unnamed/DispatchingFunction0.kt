/*
 * Runs one of a few small tasks, picked by caseId, against the captured target and two
 * arguments, and returns whatever that task yields: a future, a binding, a debug string, or Unit.
 * The tasks cover the Thunder source binding, a permission card, update install, NDI permission,
 * pipeline debug strings and GL snapshot settings. The binding task takes the lock of
 * the object it changes, so the same state can be touched safely from other threads. The three
 * captured values are cast by position, so each caseId expects exactly the types its branch casts
 * to.
 */
package unnamed

import android.util.Size
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.duowan.appupdatelib.bean.UpdateEntity
import com.pelmezo.livesdk.ThunderCustomVideoSource
import com.yy.yycampro.baselib.framework.baseview.MediaPermissionActivity
import com.yy.yycampro.egl.core.GlFramebuffer
import com.yy.yycampro.home.main.ui.startway.ndi.NdiOutputConnection
import com.yy.yycampro.home.main.ui.startway.ndi.StartModeNdiFragment
import com.yy.yycampro.person.main.appupdate.DefaultUpgradeStrategy
import com.yy.yycampro.person.main.appupdate.UpgradeApkDialog
import com.yy.yycampro.video.adapter.thunder.ThunderVideoSourceOwner
import com.yy.yycampro.video.api.VideoInputMode
import com.yy.yycampro.video.api.VideoScaleMode
import com.yy.yycampro.video.pipeline.VideoGlPipeline

import java.io.File

// Runs one of several small tasks, chosen by caseId, on the captured target and arguments.
class DispatchingFunction0: Function0<Any?> {
    /**
     * Picks the branch in invoke; any value other than 1, 4, 12, 18, 19 or 20 runs the final
     * snapshot-settings branch.
     */
    @JvmField
    val caseId: Int
    /**
     * Object the chosen branch acts on; it is cast to a different type in each branch, and a
     * mismatch throws ClassCastException inside invoke.
     */
    @JvmField
    val target: Any?
    @JvmField
    val firstArg: Any?
    @JvmField
    val secondArg: Any?

    constructor(target: Any?, caseId: Int, firstArg: Any?, secondArg: Any?) {
        // Stores the values only; nothing runs until invoke, so the same instance can be built now
        // and run later, or more than once.
        this.caseId = caseId
        this.target = target
        this.firstArg = firstArg
        this.secondArg = secondArg
    }

    /**
     * Each branch casts its inputs and yields the value of its when arm, or returns early, as the
     * result of the call.
     */
    override fun invoke(): Any? {
        return when (caseId) {
            1 -> {
                val b: ThunderVideoSourceController = target as ThunderVideoSourceController
                // The expected current binding; null means the caller does not care which binding
                // is installed now.
                val c: ThunderVideoSourceBinding? = firstArg as ThunderVideoSourceBinding?
                val d: ThunderCustomVideoSource = secondArg as ThunderCustomVideoSource
                val d1: ThunderVideoSourceController.Entry? = synchronized(b.lock) { b.current }
                // A non-null c that no longer matches the installed binding marks a stale request,
                // so the call returns null and changes nothing.
                if (c != null && d1?.binding != c) {
                    return null
                }

                val kv: ThunderVideoSourceBinding = synchronized(b.lock) {
                    // The sequence is bumped even if the attach below fails, so each attempt gets
                    // a distinct number and a failed one uses a number up.
                    b.sequence += 1L
                    ThunderVideoSourceBinding("video-framework-camera", b.sequence, ThunderVideoSourceOwner.BASE)
                }

                val b1: ThunderCustomVideoSource? = synchronized(b.lock) { b.pending?.source }
                // A pending override's source takes precedence, so d is attached only when there
                // is none; a nonzero attach result returns null and leaves current as it
                // was.
                if (b1 == null && b.replaceSource(d) != 0) {
                    return null
                }

                synchronized(b.lock) {
                    b.current = ThunderVideoSourceController.Entry(kv, d)
                }

                // The old source is stopped only when it is neither the new source nor the
                // external one. For example, old A, new B and no external source stops A; old B
                // and new B stops nothing.
                if (d1 != null) {
                    val b2: ThunderCustomVideoSource = d1.source
                    val b3: ThunderCustomVideoSource? = if (b2 !== d && b2 !== b1) b2 else null
                    if (b3 != null) {
                        ThunderVideoSourceController.stopSource(b3)
                    }
                }

                // Callers get the new binding handle, which they can pass back as c later to prove
                // they still own the source.
                return kv
            }
            4 -> {
                val b: ((Boolean) -> Unit)? = target as ((Boolean) -> Unit)?
                val c: MediaPermissionActivity = firstArg as MediaPermissionActivity
                val d: String = secondArg as String
                // The callback is told false first, then the card keyed by d is removed; a null
                // callback skips only the first step.
                if (b != null) {
                    b.invoke(false)
                }

                c.removeCard(d)
                Unit
            }
            12 -> {
                val b: DefaultUpgradeStrategy = target as DefaultUpgradeStrategy
                val c: UpdateEntity = firstArg as UpdateEntity
                val d: File = secondArg as File
                val dialog: UpgradeApkDialog? = b.dialogFragment
                // The dialog is told the download finished, if one is showing, before the install
                // starts; a null dialog skips only that step.
                if (dialog != null) {
                    dialog.onDownloadComplete()
                }
                DefaultUpgradeStrategy.installApk(c, d)
                Unit
            }
            18 -> {
                val b: FragmentActivity = target as FragmentActivity
                val c: View = firstArg as View
                val d: StartModeNdiFragment = secondArg as StartModeNdiFragment
                // The view action is built now but runs only inside the audio permission callback;
                // target must be a MediaPermissionActivity or the cast throws. The action flips the
                // switch and hands its new state to the fragment and the NDI connection.
                val onGranted = {
                    c.isSelected = !c.isSelected
                    d.onNdiSwitchChanged(c.isSelected)
                    NdiOutputConnection.getInstance().setNdiEnabled(c.isSelected)
                }
                (b as MediaPermissionActivity).checkAudioPermissions {
                    onGranted.invoke()
                }
                Unit
            }
            19 -> {
                val b: String = target as String
                val c: VideoGlPipeline = firstArg as VideoGlPipeline
                val d: FloatArray = secondArg as FloatArray
                val ultronMirrorH: Boolean = c.config.mirrorEnabled
                val previewMirrorH: Boolean? = c.preview?.mirrorHorizontally
                // Takes entries 0, 1, 4 and 5; if d is a column-major 4x4 matrix as GL uses, these
                // are the upper-left 2x2 block that holds rotation and mirroring, and d needs at
                // least six entries.
                val f1: Float = d[0]
                val f2: Float = d[1]
                val f3: Float = d[4]
                val f4: Float = d[5]
                // The string is built and returned, not logged here.
                StringBuilder("render 方向 ").append(b).append(" mirror=").append(ultronMirrorH).append(" previewMirror=").append(previewMirrorH).append(" mtx=[").append(f1).append(",").append(f2).append(",").append(f3).append(",").append(f4).append("]").toString()
            }
            20 -> {
                val b: VideoInputToken = target as VideoInputToken
                val c: VideoSourceInfo = firstArg as VideoSourceInfo
                val d: VideoGlPipeline = secondArg as VideoGlPipeline
                val sourceId: String = b.sourceId
                val sourceEpoch: Long = b.sourceEpoch
                val inputMode: VideoInputMode = c.inputMode
                val physicalWidth: Int = c.width
                val physicalHeight: Int = c.height
                val fps: Int = c.fps
                val rotation: Int = c.rotationDegrees
                val outputWidth: Int = d.config.width
                val outputHeight: Int = d.config.height
                val outputFps: Int = d.config.fps
                // The pipeline always crops its input to the output size.
                val scaleMode: VideoScaleMode = VideoScaleMode.CENTER_CROP
                // Preview fields are null when no preview is set and then print as "null" in the
                // string.
                val previewWidth: Int? = d.preview?.width
                val previewHeight: Int? = d.preview?.height
                val previewScaleMode: VideoScaleMode? = d.preview?.scaleMode
                StringBuilder().append("准备输入 source=").append(sourceId).append(" epoch=").append(sourceEpoch).append(" mode=").append(inputMode).append(" physical=").append(physicalWidth).append("x").append(physicalHeight).append("@").append(fps).append(" rotation=").append(rotation).append(" output=").append(outputWidth).append("x").append(outputHeight).append("@").append(outputFps).append(" scale=").append(scaleMode).append(" preview=").append(previewWidth).append("x").append(previewHeight).append(" previewScale=").append(previewScaleMode).toString()
            }
            else -> {
                // Also reached by any caseId without its own branch.
                val b: VideoGlPipeline = target as VideoGlPipeline
                val c = firstArg as ((VideoTextureFrame) -> Unit)?
                val d = secondArg as Size?
                b.snapshotSink = c
                b.snapshotPolicy = d
                // Resetting the last snapshot time means no earlier snapshot time carries over
                // into the new settings.
                b.lastSnapshotNs = Long.MIN_VALUE
                // With no sink, the framebuffer is released and the size set to 0 by 0, so a later
                // sink starts from no target at all.
                if (c == null) {
                    val n1: GlFramebuffer? = b.snapshotTarget
                    if (n1 != null) {
                        n1.release()
                    }
                    b.snapshotTarget = null
                    b.snapshotSize = Size(0, 0)
                }
                // Stats are refreshed after every change, whether a sink was set or cleared.
                b.updateStats()
                Unit
            }
        }
    }
}
