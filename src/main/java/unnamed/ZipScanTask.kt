/*
 * Performs one small action, chosen by kind, on the object held in target, and returns its result
 * as Any?. The actions are unrelated: inflating view bindings, resetting fragment state, building
 * log text, looking up services, preparing a web page's JS parameters and classifying a
 * screen-capture run. target is cast to whatever type its kind expects, so a wrong pairing fails
 * only when invoke runs.
 */
package unnamed

import android.content.Context
import android.hardware.camera2.CameraManager
import android.opengl.EGL14
import android.opengl.EGLSurface
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.yy.yycampro.baselib.api.home.platformauth.data.PlatformAuthInfo
import com.yy.yycampro.baselib.api.home.screenrecord.IScreenRecordService
import com.yy.yycampro.baselib.api.home.screenrecord.ScreenCaptureRun
import com.yy.yycampro.baselib.databinding.ActivityLabBinding
import com.yy.yycampro.baselib.framework.webview.UiJsParam
import com.yy.yycampro.baselib.utils.env.lab.LabActivity
import com.yy.yycampro.home.main.resourcelibrary.gestureevent.GestureEventCenter
import com.yy.yycampro.home.main.resourcelibrary.gestureevent.GestureFrameListener
import com.yy.yycampro.home.main.resourcelibrary.workspace.NoTouchWebView
import com.yy.yycampro.home.main.ui.displayset.DisplaySettingDialogFragment
import com.yy.yycampro.home.main.ui.startway.StartModeChooseViewModel
import com.yy.yycampro.home.main.ui.startway.pc.PcLiveHomeFragment
import com.yy.yycampro.home.main.ui.startway.pc.PcLiveManager
import com.yy.yycampro.home.main.ui.startway.pc.ScreenScanReadyStep
import com.yy.yycampro.home.main.ui.view.MediaRecordTimerView
import com.yy.yycampro.person.databinding.ActivityAboutBinding
import com.yy.yycampro.person.main.person.AboutActivity
import java.lang.ref.WeakReference
import tv.athena.klog.api.KLog

/**
 * Both fields are set once and read only by invoke. Each call redoes its work from scratch,
 * because nothing is cached between calls.
 */
class ZipScanTask(@JvmField val target: Any?, @JvmField val kind: Int) : () -> Any? {

    // The manager is not kept; only the run is checked when invoked.
    constructor(manager: PcLiveManager, run: ScreenCaptureRun) : this(run, 29)

    /**
     * Results differ by kind: a binding, a String, Unit, a Boolean or a looked-up object. Several
     * kinds return null to mean that nothing was done.
     */
    override fun invoke(): Any? {
        return when (kind) {
            1 -> ActivityAboutBinding.inflate((target as AboutActivity).layoutInflater, null, false)
            3 -> {
                // Returns Unit only when the account has an id and the auth service is available;
                // otherwise it returns null without unbinding.
                val id = (target as PlatformAuthInfo).id
                var result: Unit? = null
                if (id != null) {
                    val service = ServiceAccessor.getPlatformAuthService()
                    if (service != null) {
                        service.unbindPlatform(id)
                        result = Unit
                    }
                }
                result
            }
            // The literal is the platform's camera service name, so the result is cast straight to
            // CameraManager.
            9 -> (target as Context).getSystemService("camera") as CameraManager
            11 -> {
                val error = target as CameraError
                "\u6444\u50cf\u5934\u9519\u8bef reason=${error.reason} recoverable=${error.recoverable}" +
                    " cameraId=${error.cameraId} message=${error.message}"
            }
            16 -> {
                val fragment = target as DisplaySettingDialogFragment
                // The statistics and tracking events are sent before any reset, and they are sent
                // even if there is no display manager.
                StatReporter.report("60142175", null)
                MetricsReportUtils.reportReturnCodeWithDefaults(6, "disp/parameter/reset", 0L, null, hashMapOf("scope" to "all"))
                val manager = fragment.viewModel.displaySetManager
                if (manager != null) {
                    KLog.i("DisplaySetManager", "resetEffectParam: ")
                    // Each item's progress and its applied effect both go back to their defaults.
                    // The slider state and the rendered effect stay in step.
                    for (data in manager.displayItemsFlow.value) {
                        data.updateProgress(data.progressDefault)
                        manager.updateEffectValue(data.effectParamName, data.getDefaultEffectValue())
                    }
                }
                var result: Unit? = null
                val selected = fragment.selectedItem
                // Re-selecting the current item refreshes the panel after the reset. With no
                // selection the result is null instead of Unit.
                if (selected != null) {
                    fragment.selectItem(selected, false)
                    result = Unit
                }
                result
            }
            17 -> {
                // Success means the surface is not equal to EGL_NO_SURFACE.
                val surface = target as EGLSurface?
                "\u521b\u5efa\u7a97\u53e3 EGLSurface success=" + (surface != EGL14.EGL_NO_SURFACE)
            }
            18 -> GestureFrameListener(target as GestureEventCenter)
            // Returns target itself unchanged.
            21 -> target
            22 -> ActivityLabBinding.inflate((target as LabActivity).layoutInflater, null, false)
            23 -> (target as MediaRecordTimerView).findViewById<TextView>(2131363981)
            25 -> {
                val view = target as NoTouchWebView
                val param = UiJsParam()
                val activity = ActivityTracker.currentActivity
                // The activity is attached only if one is currently tracked. Both it and the web
                // view are held through WeakReference, so the param does not keep them from being
                // collected.
                if (activity != null) {
                    param.contextHolder = WeakReference(activity)
                }
                param.jsMethodDelegate = NoTouchWebView.ActivityJsMethodDelegate()
                param.webViewHolder = WeakReference(view)
                param
            }
            // The view model is scoped to the parent fragment, not to this one.
            // requireParentFragment throws IllegalStateException when there is no parent.
            28 -> (target as PcLiveHomeFragment).requireParentFragment()
                .viewModels<StartModeChooseViewModel>().value
            else -> {
                val run = target as ScreenCaptureRun
                // The record service is consulted only while the start type is screen recording.
                // Otherwise current stays null and the run is treated as abandoned.
                val current: ScreenCaptureRun? = if (PcLiveManager.isPcStartLiveType()) {
                    (ServiceRegistry.instance.getService(IScreenRecordService::class.java) as IScreenRecordService?)
                        ?.currentScreenCaptureRun()
                } else {
                    null
                }
                val id = run.id
                val ready = current != null && current.ready
                // A run that no longer matches the current run is Abandoned. For example, run id 7
                // against current id 8 gives Abandoned, and against id 7 with ready=true gives
                // Ready.
                if (current == null || current.id != id) {
                    ScreenScanReadyStep.Abandoned
                } else if (ready) {
                    ScreenScanReadyStep.Ready
                } else {
                    ScreenScanReadyStep.Waiting
                }
            }
        }
    }
}
