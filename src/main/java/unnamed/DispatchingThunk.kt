/*
 * Runs one of many small actions chosen by caseId against a single captured target, so one
 * Function0 class can serve as the callback for many call sites. Each branch casts target to the
 * type that branch expects, so a caseId paired with the wrong kind of target throws
 * ClassCastException. The branches check state, resolve parent-scoped view models, inflate
 * bindings, report metrics, and tear down cameras, overlays, buffer pools and renderers.
 * Side-effect branches return Unit, and some return null when an optional dependency is absent.
 * Any caseId that no branch matches falls through to the final cast.
 */
package unnamed

import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.jiangdg.uvc.UVCCamera
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.yycampro.baselib.framework.webview.method.UIMethod
import com.yy.yycampro.baselib.utils.ext.showMessage
import com.yy.yycampro.home.impl.thunder.texture.api.VideoMaterialOverlayApi
import com.yy.yycampro.home.impl.thunder.texture.processor.OverlayImageProcessor
import com.yy.yycampro.home.impl.thunder.texture.screenrecord.composite.ScreenRecordOverlayImageController
import com.yy.yycampro.home.main.beauty.user.UserScreenShotAnalyzer
import com.yy.yycampro.home.main.beauty.user.test.TestAnalyzer
import com.yy.yycampro.home.main.resourcelibrary.text.TextEditFragment
import com.yy.yycampro.home.main.screenrecord.ScreenRecordFragment2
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
        if (target as NativeApiSoftHolder? != null) {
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
                        val instance = NativeApiSoftHolder.instance
                        val shared = SurfaceRenderer.sharedHolder
                        // The shared holder is released only while it is still the very instance
                        // NativeApiSoftHolder.instance points to, compared by identity.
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
            5 -> {
                (target as PersonBaseActivity).showMessage((target as PersonBaseActivity).getString(
                    2131886642),
                    (target as PersonBaseActivity).getString(2131886138))
                return Unit
            }
            6 -> {
                val serializer = target as zn3
                return zi0(hc4.b("kotlinx.serialization.Polymorphic",
                    vn3.a.a,
                    arrayOf<zb4>(),
                    kn3(serializer, 1)),
                    serializer.a)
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
                (target as ScreenRecordFragment2).stopRecording()
                AnalyticsReporter.report("60142367", null)
                // timerElapsed is scaled by 1000, so 12 gives 12000. The number of connected
                // outputs comes from the channel list size and is sent as a string.
                MetricsReportUtils.reportReturnCodeWithDefaults(2,
                    "sliv/end",
                    (target as ScreenRecordFragment2).timerElapsed * 1000L,
                    null as String?,
                    hashMapOf(Pair("connectedOutputCount",
                        StartModeRepo.holder.getInstance().channelListState.value.items.size.toString())))
                return Unit
            }
            11 -> return hc4.b("com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem",
                vn3.b.a,
                arrayOf<zb4>(),
                sa4(target as ua4, 0))
            12 -> {
                val descriptor = target as bc4
                return ln3.a(descriptor, descriptor.k)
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
                        binding.optionButton1,
                        binding.optionButton2,
                        binding.optionButton3,
                        binding.optionButton4,
                        binding.optionButton5,
                        binding.optionButton6,
                        binding.optionButton7
                    )
                } else {
                    null
                }
            }
            15 -> return (target as ValueHolder).value
            16 -> {
                val fragment = target as OverlayControlFragment
                KLog.i(fragment.TAG, "unbindProcessor")
                // The listener is cleared before the reference is dropped, so the old processor no
                // longer calls back into this fragment.
                fragment.boundProcessor?.setListener(null)
                fragment.boundProcessor = null
                fragment.clearControlViews()
                return Unit
            }
            17 -> {
                val holder = target as SdkHolder
                // lock1 is always taken before lock2. The released flag makes every call after the
                // first a no-op that returns null.
                val list: List<String>? = synchronized(holder.lock1) {
                    val pair = synchronized(holder.lock2) {
                        if (holder.released) {
                            null
                        } else {
                            holder.active = false
                            holder.released = true
                            // The keys and layouts are copied before the maps are cleared, so
                            // their release and the removal callbacks can run after lock2 is given
                            // up.
                            val keys = holder.overlays.keys.toList()
                            val layouts = holder.layouts.values.toList()
                            holder.overlays.clear()
                            holder.layouts.clear()
                            holder.ids.clear()
                            keys to layouts
                        }
                    }
                    if (pair != null) {
                        val (keys, layouts) = pair
                        // Camera and screen-record failures are logged and caught, so the layouts
                        // are still released afterwards.
                        try {
                            holder.camera.release()
                        } catch (e: Throwable) {
                            KLog.e("OverlayImageController", "release camera failed", e)
                        }
                        try {
                            holder.screenRecord.release()
                        } catch (e: Throwable) {
                            KLog.e("OverlayImageController", "release screenRecord failed", e)
                        }
                        for (layout in layouts) {
                            layout.release()
                        }
                        keys
                    } else {
                        null
                    }
                }
                if (list != null) {
                    // The listener is taken and cleared under listenerLock, and listenerReleased
                    // is set. The callbacks then run outside that lock.
                    val listener = synchronized(holder.listenerLock) {
                        val current = holder.listener
                        holder.listenerReleased = true
                        holder.listener = null
                        current
                    }
                    if (listener != null) {
                        // One try surrounds the whole loop, so an exception from one
                        // onImageRemoved call skips the keys left after it.
                        try {
                            for (key in list) {
                                listener.onImageRemoved(key)
                            }
                        } catch (e: Throwable) {
                            KLog.e("OverlayImageController", "release image listeners failed", e)
                        }
                    }
                    TaggedLog.withValue(list.size, "release overlayCount=", "OverlayImageController")
                }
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
                val jobs = api.enabled
                val sources = api.sourceIds
                // Loops over a copy of the keys, so removeSource can change sourceIds while the
                // loop runs.
                for (id in sources.keys.toList()) {
                    api.removeSource(id)
                }
                // Sources are removed first, then the jobs are cancelled, and then every map is
                // emptied.
                for (job in jobs.values) {
                    job.cancel()
                }
                jobs.clear()
                api.loadedTextures.clear()
                api.layerStates.clear()
                api.map.clear()
                sources.clear()
                return Unit
            }
            21 -> {
                (target as VideoTextureExporter).onDetach()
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
                (target as NativeApiSoftHolder.RenderSurface?)?.release()
                return Unit
            }
            26 -> return releaseSharedRenderer()
            27 -> {
                (target as UserScreenShotAnalyzer).pluginLoader.value
                return TestAnalyzer()
            }
            28 -> {
                val fragment = target as VideoFormatFragment
                // The listener is detached before the programmatic check(), so restoring the
                // previous resolution does not fire it. fpsCheckListener is attached afterwards.
                fragment.binding?.group1?.setOnCheckedChangeListener(null)
                TaggedLog.withValue(
                    fragment.selectedResolution.value,
                    "back to lastResolution: ",
                    fragment.TAG
                )
                fragment.binding?.group1?.check(fragment.selectedResolution.resourceId)
                val binding = fragment.binding
                // Returns null when the binding is gone after the restore. In that case no
                // listener is attached.
                return if (binding != null) {
                    binding.group1.setOnCheckedChangeListener(fragment.fpsCheckListener)
                    Unit
                } else {
                    null
                }
            }
        }
        // Only reached when caseId matches no branch, because every branch returns. A target that
        // is not a FrameDispatcher throws.
        return target as FrameDispatcher
    }
}
