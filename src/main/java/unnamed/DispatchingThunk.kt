/*
 * Runs one of many small actions chosen by caseId against a single captured target, so one
 * Function0 class can serve as the callback for many call sites. Each branch casts target to the
 * type that branch expects, so a caseId paired with the wrong kind of target throws
 * ClassCastException. The branches check state, resolve parent-scoped view models, inflate
 * bindings, report metrics, and tear down cameras, overlays, buffer pools and renderers.
 * Side-effect branches return Unit, and some return null when an optional dependency is absent.
 * Any caseId that no branch matches returns the target itself.
 */
package unnamed

import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.jiangdg.uvc.UVCCamera
import com.yy.yycampro.home.impl.thunder.texture.processor.OverlayImageProcessor
import com.yy.yycampro.home.impl.thunder.texture.screenrecord.composite.ScreenRecordOverlayImageController
import com.yy.yycampro.home.main.screenrecord.ScreenRecordFragment2
import com.yy.yycampro.home.main.ui.startway.StartModeChooseViewModel
import com.yy.yycampro.home.main.ui.startway.StartModeRepo
import com.yy.yycampro.home.main.ui.startway.PCLiveState
import com.yy.yycampro.home.main.ui.startway.pc.PcLiveManager
import com.yy.yycampro.home.main.ui.startway.pc.PcLiveRecordFragment
import com.yy.yycampro.home.main.ui.startway.pc.PcLiveWifiFragment
import com.yy.yycampro.person.databinding.ActivityPersonBinding
import com.yy.yycampro.person.databinding.ActivityScanLoginBinding
import com.yy.yycampro.person.main.person.PersonActivity
import com.yy.yycampro.person.main.person.ScanLoginActivity
import tv.athena.klog.api.KLog
import kotlin.reflect.KType

class DispatchingThunk(val target: Any?, val caseId: Int) : Function0<Any?> {

    // Drops one reference to the shared renderer and releases the shared holder when the last one goes.
    private fun releaseSharedRenderer(): Any {
        // A null target skips the whole release and still returns Unit, but a non-null target of
        // another type throws.
        if (target as SurfaceRenderer? != null) {
            // refCount, wasFirstCreated and sharedHolder are read and written together under
            // SurfaceRenderer.lock, so concurrent releases cannot both see a count of 1.
            synchronized(SurfaceRenderer.lock) {
                val count = SurfaceRenderer.refCount
                // Fails with IllegalStateException when the count is already zero, so an extra
                // release cannot push it negative.
                check(count > 0)
                // Only the last reference tears down. With a count of 3, this call only lowers it
                // to 2.
                if (count == 1) {
                    if (SurfaceRenderer.wasFirstCreated) {
                        val instance = SdkHolder.instance
                        val shared = SurfaceRenderer.sharedHolder
                        // The shared holder is released only while it is still the very instance
                        // SdkHolder.instance points to, compared by identity.
                        if (instance === shared && shared != null) {
                            shared.release()
                        }
                    }
                    SurfaceRenderer.sharedHolder = null
                    SurfaceRenderer.wasFirstCreated = false
                }
                // The decrement follows the teardown, so a count of 1 clears the shared state and
                // then ends at 0.
                SurfaceRenderer.refCount--
            }
        }
        return Unit
    }

    override fun invoke(): Any? {
        when (caseId) {
            // True only for the Connected state. Any other state gives false.
            0 -> return (target as PcLiveManager).liveState.value == PCLiveState.Connected
            1 -> {
                val callback = target as Function0<*>?
                val executor = PcLiveManager.singleThreadExecutor
                KLog.i("PcLiveManager", "startPcLink: 点击取消连接")
                // Returns Unit after running the callback, or null when no callback was given.
                return if (callback != null) {
                    callback.invoke()
                    Unit
                } else {
                    null
                }
            }
            2 -> {
                val fragment = (target as PcLiveRecordFragment).requireParentFragment()
                // viewModels() on the parent fragment scopes the view model to that parent, so
                // sibling fragments under it get the same instance.
                val viewModel: StartModeChooseViewModel by fragment.viewModels()
                return viewModel
            }
            3 -> {
                // Goes up two levels, so the view model is owned by the grandparent fragment
                // rather than the direct parent.
                val fragment = (target as PcLiveWifiFragment).requireParentFragment().requireParentFragment()
                val viewModel: StartModeChooseViewModel by fragment.viewModels()
                return viewModel
            }
            // Inflates with no parent and without attaching, so the caller decides where the root
            // view goes.
            4 -> return ActivityPersonBinding.inflate((target as PersonActivity).layoutInflater,
                null as ViewGroup?,
                false)
            // Cases 7 and 8 behave the same and only run the ResourceTask.
            7 -> {
                (target as ResourceTask).invoke()
                return Unit
            }
            8 -> {
                (target as ResourceTask).invoke()
                return Unit
            }
            9 -> return ActivityScanLoginBinding.inflate((target as ScanLoginActivity).layoutInflater,
                null, false)
            10 -> {
                // The action metric is sent before recording stops. The end metric is sent after
                // it.
                MetricsReportUtils.reportReturnCodeWithDefaults(14, "sliv/end_dialog/action", 0L, null, null)
                (target as ScreenRecordFragment2).stopRecording()
                AnalyticsReporter.report("60142367", null)
                // timerElapsed is scaled by 1000, so 12 gives 12000. The number of connected
                // outputs comes from the channel list size and is sent as a string.
                MetricsReportUtils.reportReturnCodeWithDefaults(2,
                    "sliv/end",
                    (target as ScreenRecordFragment2).timerElapsed * 1000L,
                    null as String?,
                    hashMapOf(Pair("connectedOutputCount",
                        StartModeRepo.holder.getInstance().channelListState.value.channels.size.toString())))
                return Unit
            }
            // Gives the classifier of the first KType in the list. An empty list throws
            // IndexOutOfBoundsException.
            13 -> return ((target as ArrayList<*>)[0] as KType).classifier
            15 -> return (target as ValueHolder).value
            18 -> {
                (target as OverlayImageProcessor).release()
                return Unit
            }
            19 -> {
                (target as ScreenRecordOverlayImageController).release()
                return Unit
            }
            23 -> {
                (target as UVCCamera?)?.destroy()
                return Unit
            }
            24 -> {
                val pool = target as FrameBufferPool?
                if (pool != null) {
                    // With 5 pendingReturns and 3 free buffers, pendingReturns drops to 2 and the
                    // free list is emptied. The closed flag is set under the pool's own monitor.
                    synchronized(pool) {
                        pool.closed = true
                        pool.pendingReturns -= pool.freeBuffers.size
                        pool.freeBuffers.clear()
                    }
                }
                return Unit
            }
            25 -> {
                (target as SurfaceRenderer.RenderSurface?)?.release()
                return Unit
            }
            26 -> return releaseSharedRenderer()
        }
        // Only reached when caseId matches no branch, because every branch returns.
        return target
    }
}
