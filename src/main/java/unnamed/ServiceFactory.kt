/*
 * Restores landscape on the home screen when the start-mode chooser goes away (the chooser's
 * destroy callback), and, in its companion, hands callers the services they look up by name: the
 * RTMP live manager (which also publishes), the thunder api and other registered services.
 */
package unnamed

import com.yy.yycampro.baselib.api.home.IStartWayService
import com.yy.yycampro.baselib.api.home.screenrecord.IScreenRecordService
import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.main.HomeActivity
import com.yy.yycampro.home.main.beauty.BeautyFileDownloadProvider
import com.yy.yycampro.home.main.ui.startway.StartModeRepo
import com.yy.yycampro.home.main.ui.startway.rtmp.RtmpLiveManager
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.core.api.IFileDownloadProvider

/**
 * [id] is the chooser's code (21); invoke always runs the landscape restore.
 */
class ServiceFactory(val id: Int): () -> Any? {
    override fun invoke(): Any? {
        val repoHolder = StartModeRepo.holder
        // Does nothing unless the tracked current activity is a HomeActivity. When the
        // start-live type is 1, landscape is restored only if the screen-record service
        // reports landscape; otherwise it is restored when the activity wants landscape or
        // the repo flag is set. A null switcher silently skips the change.
        val activity = ActivityTracker.currentActivity as? HomeActivity
        if (activity != null) {
            val service = ServiceCenter.instance.getService(IStartWayService::class.java)
            if (service?.currentStartLiveType?.value == 1) {
                val screenRecordService = ServiceCenter.instance.getService(IScreenRecordService::class.java)
                if (screenRecordService != null && screenRecordService.isScreenRecordLandscape()) {
                    KLog.i("StartModeChooseFragment", "回到录屏开播，切回横屏")
                    ActivityTracker.orientationSwitcher?.setPortrait(false)
                }
            } else if (activity.shouldUseLandscape() || repoHolder.getInstance().landscapeRequested) {
                ActivityTracker.orientationSwitcher?.setPortrait(false)
            }
        }
        return Unit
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
