/*
 * Runs one of many small actions chosen by caseId against a single captured target, so one
 * Function0 class can serve as the callback for many call sites. Each branch casts target to the
 * type that branch expects, so a caseId paired with the wrong kind of target throws
 * ClassCastException. The branches check state, resolve parent-scoped view models, inflate
 * bindings, report metrics, and tear down cameras, overlays, buffer pools and renderers.
 * Side-effect branches return Unit, and some return null when an optional dependency is absent.
 * Any caseId that no branch matches returns the target itself. (The first commit's cases 6, 11, 12
 * and 17, 27 and its FrameDispatcher fallback need classes that exist nowhere in the build:
 * kotlinx-serialization internals, an overlay-image holder, the screenshot analyzer's
 * test plugin and the Camera2 frame dispatcher.)
 */
package unnamed

import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.jiangdg.uvc.UVCCamera
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.yycampro.baselib.framework.webview.method.UIMethod
import com.yy.yycampro.baselib.utils.ext.copyToClipboard
import com.yy.yycampro.home.impl.thunder.texture.api.VideoMaterialOverlayApi
import com.yy.yycampro.home.impl.thunder.texture.processor.OverlayImageProcessor
import com.yy.yycampro.home.impl.thunder.texture.screenrecord.composite.ScreenRecordOverlayImageController
import com.yy.yycampro.home.main.resourcelibrary.text.TextEditFragment
import com.yy.yycampro.home.main.screenrecord.ScreenRecordSetupFragment
import com.yy.yycampro.home.main.ui.bottom.VideoFormatFragment
import com.yy.yycampro.home.main.ui.debug.ui.OverlayControlFragment
import com.yy.yycampro.home.main.ui.startway.StartModeChooseViewModel
import com.yy.yycampro.home.main.ui.startway.StartModeRepo
import com.yy.yycampro.home.main.ui.startway.PCLiveState
import com.yy.yycampro.home.main.ui.startway.pc.PcLiveManager
import com.yy.yycampro.home.main.ui.startway.pc.PcLiveRecordFragment
import com.yy.yycampro.home.main.ui.startway.pc.PcLiveWifiFragment
import com.yy.yycampro.person.databinding.ActivityPersonBinding
import com.yy.yycampro.person.databinding.ActivityScanLoginBinding
import com.yy.yycampro.person.main.person.PersonActivity
import com.yy.yycampro.person.main.person.PersonBaseActivity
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
            // The join-group dialog's confirm: copies the group contact and says so.
            5 -> {
                (target as PersonBaseActivity).copyToClipboard((target as PersonBaseActivity).getString(
                    2131886642),
                    (target as PersonBaseActivity).getString(2131886138))
                return Unit
            }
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
                (target as ScreenRecordSetupFragment).stopRecording()
                AnalyticsReporter.report("60142367", null)
                // timerElapsed is scaled by 1000, so 12 gives 12000. The number of connected
                // outputs comes from the channel list size and is sent as a string.
                MetricsReportUtils.reportReturnCodeWithDefaults(2,
                    "sliv/end",
                    (target as ScreenRecordSetupFragment).timerElapsed * 1000L,
                    null as String?,
                    hashMapOf(Pair("connectedOutputCount",
                        StartModeRepo.holder.getInstance().channelListState.value.channels.size.toString())))
                return Unit
            }
            // Gives the classifier of the first KType in the list. An empty list throws
            // IndexOutOfBoundsException.
            13 -> return ((target as ArrayList<*>)[0] as KType).classifier
            14 -> {
                val binding = (target as TextEditFragment).binding
                // Gives the seven option buttons in order, or null when the fragment has no
                // binding.
                return if (binding != null) {
                    listOf(
                        binding.textButton1,
                        binding.textButton2,
                        binding.textButton3,
                        binding.textButton4,
                        binding.textButton5,
                        binding.textButton6,
                        binding.textButton7
                    )
                } else {
                    null
                }
            }
            15 -> return (target as ValueHolder).value
            16 -> {
                val fragment = target as OverlayControlFragment
                KLog.i(fragment.logTag, "unbindProcessor")
                // The listener is cleared before the reference is dropped, so the old processor no
                // longer calls back into this fragment.
                fragment.boundProcessor?.setListener(null)
                fragment.processor = null
                fragment.clearControlViews()
                return Unit
            }
            18 -> {
                (target as OverlayImageProcessor).release()
                return Unit
            }
            19 -> {
                (target as ScreenRecordOverlayImageController).release()
                return Unit
            }
            20 -> {
                val api = target as VideoMaterialOverlayApi
                val jobs = api.syncJobs
                val sources = api.sourceIds
                // Loops over a copy of the keys, so removeVideo can change sourceIds while the
                // loop runs.
                for (id in sources.keys.toList()) {
                    api.removeVideo(id)
                }
                // Sources are removed first, then the jobs are cancelled, and then every map is
                // emptied.
                for (job in jobs.values) {
                    job.cancel()
                }
                jobs.clear()
                api.localPreviews.clear()
                api.pendingLocalPreview.clear()
                api.materials.clear()
                sources.clear()
                return Unit
            }
            21 -> {
                (target as VideoTextureExporter).onReleaseRequested()
                return Unit
            }
            22 -> return UIMethod.notifyAlertFirstButtonClicked(target as IApiModule.JsCallback)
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
            28 -> {
                val fragment = target as VideoFormatFragment
                // The listener is detached before the programmatic check(), so restoring the
                // previous resolution does not fire it. The resolution listener is attached
                // afterwards.
                fragment.binding?.secondGroup?.setOnCheckedChangeListener(null)
                LogUtil.logWithValue(
                    fragment.selectedResolution.value,
                    "back to lastResolution: ",
                    VideoFormatFragment.TAG
                )
                fragment.binding?.secondGroup?.check(fragment.selectedResolution.resourceId)
                val binding = fragment.binding
                // Returns null when the binding is gone after the restore. In that case no
                // listener is attached.
                return if (binding != null) {
                    binding.secondGroup.setOnCheckedChangeListener(fragment.resolutionCheckListener)
                    Unit
                } else {
                    null
                }
            }
        }
        // Only reached when caseId matches no branch, because every branch returns.
        return target
    }
}
