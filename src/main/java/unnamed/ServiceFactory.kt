/*
 * Supplies a value chosen by an integer id. Each invoke runs the branch for id and returns a new
 * object, a service lookup, a timestamp, or Unit after a side effect. Nothing is cached, so every
 * call builds fresh instances or repeats the side effect. Several ids have identical branches, and
 * any id without a branch falls through to a new Gson. The companion hands callers the services
 * they look up by name: the RTMP live manager (which also publishes), the thunder api and other
 * registered services.
 */
package unnamed

import android.os.Build
import android.os.SystemClock
import com.google.gson.Gson
import com.tencent.tauth.Tencent
import com.yy.yycampro.baselib.api.home.IStartWayService
import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService
import com.yy.yycampro.baselib.api.home.screenrecord.IScreenRecordService
import com.yy.yycampro.home.impl.resourcelibrary.RemoteWidgetServiceImpl
import com.yy.yycampro.home.impl.resourcelibrary.ResourceLibraryServiceImpl
import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.main.HomeActivity
import com.yy.yycampro.home.main.beauty.BeautyFileDownloadProvider
import com.yy.yycampro.home.main.beauty.adapter.StartLiveStateProvider
import com.yy.yycampro.home.main.resourcelibrary.gestureevent.GestureEventCenter
import com.yy.yycampro.home.main.ui.bottom.IMediaRecordService
import com.yy.yycampro.home.main.ui.startway.StartModeRepo
import com.yy.yycampro.home.main.ui.startway.rtmp.RtmpLiveManager
import com.yy.yycampro.home.main.ui.startway.ultron.IUltronManager
import com.yy.yycampro.login.main.TencentLoginManager
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.PlayInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.core.api.IFileDownloadProvider

/**
 * Value provider; [id] selects which value [invoke] produces.
 */
class ServiceFactory(val id: Int): () -> Any? {
    override fun invoke(): Any? {
        // This is read on every call whatever the id, though only ids 10 and 21 use it.
        val repoHolder = StartModeRepo.holder
        return when (id) {
            0 -> PlayInfo()
            // Milliseconds since boot including deep sleep, so the value only increases and
            // ignores wall-clock changes.
            2 -> SystemClock.elapsedRealtime()
            3 -> {
                val manager = TencentLoginManager()
                val context = AppContext.get()
                KLog.i("QQManager", "qq init")
                // Setup runs only when the new manager has no context yet. It stores the
                // application context rather than an activity, marks permission as granted, then
                // creates the SDK instance with that context.
                if (manager.context == null) {
                    KLog.i("QQManager", "qq init")
                    manager.context = context.applicationContext
                    Tencent.setIsPermissionGranted(true)
                    Tencent.setIsPermissionGranted(true, Build.MODEL)
                    manager.tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.applicationContext)
                }
                manager
            }
            4 -> RemoteWidgetServiceImpl()
            // The SupervisorJob keeps one failed child from cancelling its siblings. Each call
            // returns a separate scope that the caller must cancel.
            5 -> CoroutineScope(SupervisorJob() + Dispatchers.Default)
            6 -> GestureEventCenter()
            8 -> ResourceLibraryServiceImpl()
            // These lookups return whatever ServiceCenter holds, possibly null, and create
            // nothing.
            9 -> ServiceCenter.getService(IResourceLibraryService::class.java)
            10 -> repoHolder.getInstance().rtmpLiveController
            11 -> ServiceCenter.getService(IThunderApi::class.java)
            12 -> ServiceCenter.getService(IThunderApi::class.java)
            13 -> ServiceCenter.getService(IUltronManager::class.java)
            14 -> ServiceCenter.getService(IStartWayService::class.java)
            15 -> ServiceCenter.getService(IScreenRecordService::class.java)
            16 -> {
                val service = ServiceAccessor.getPlatformAuthService()
                // The safe call makes this a no-op when no service is registered; the result is
                // Unit either way.
                service?.stopAllPlatformStream()
                Unit
            }
            17 -> Unit
            18 -> {
                StatReporter.report(12, "sliv/end_dialog/action", 0L, "-2", null)
                KLog.i("ScreenRecordFragment2", "cancel end live")
                Unit
            }
            19 -> SystemClock.elapsedRealtime()
            20 -> StartLiveStateProvider()
            21 -> {
                // Does nothing unless the tracked current activity is a HomeActivity. When the
                // start-live type is 1, landscape is restored only if the screen-record service
                // reports landscape; otherwise it is restored when the activity wants landscape or
                // the repo flag is set. A null switcher silently skips the change.
                val activity = ActivityTracker.currentActivity as? HomeActivity
                if (activity != null) {
                    val service = ServiceCenter.getService(IStartWayService::class.java)
                    if (service?.currentStartLiveType?.value == 1) {
                        val screenRecordService = ServiceCenter.getService(IScreenRecordService::class.java)
                        if (screenRecordService != null && screenRecordService.isScreenRecordLandscape()) {
                            KLog.i("StartModeChooseFragment", "回到录屏开播，切回横屏")
                            ActivityTracker.orientationSwitcher?.setPortrait(false)
                        }
                    } else if (activity.shouldUseLandscape() || repoHolder.getInstance().landscapeRequested) {
                        ActivityTracker.orientationSwitcher?.setPortrait(false)
                    }
                }
                Unit
            }
            22 -> {
                val service = ServiceCenter.getService(IMediaRecordService::class.java)
                // Returns Unit after stopping when the service exists and null otherwise, so the
                // caller can tell whether a stop was issued.
                if (service != null) {
                    service.stopRecord()
                    Unit
                } else {
                    null
                }
            }
            else -> Gson()
        }
    }

    companion object {
        /** The process-wide RTMP/SRT live manager; it also runs the publishers. */
        val rtmpLiveManager: RtmpLiveManager get() = StartModeRepo.getInstance().rtmpLiveController
        val pub: RtmpLiveManager get() = rtmpLiveManager
        val rtcEngineApi: RtmpLiveManager get() = rtmpLiveManager
        val thunderApi: IThunderApi? get() = ServiceCenter.getService(IThunderApi::class.java)

        fun <T> getService(service: Class<T>): T? = ServiceCenter.getService(service)

        /** Builds the host's own file download provider. */
        fun makeService(service: Class<IFileDownloadProvider>): IFileDownloadProvider = BeautyFileDownloadProvider()
    }
}
