/*
 * Starts a cloud multi-platform push session for a list of RTMP/SRT targets: start converts the
 * targets, asks the push service for the session and pushes this phone's stream to the session's
 * upstream. stopCloud ends both; the running launch is kept in store.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import com.yy.yycampro.baselib.api.home.platformauth.IMultiPushStreamService
import com.yy.yycampro.baselib.api.home.screenrecord.ScreenCaptureRun
import com.yy.yycampro.home.main.ui.startway.StartModeRepo
import com.yy.yycampro.home.main.ui.startway.rtmp.PublishOwner
import com.yy.yycampro.home.main.ui.startway.rtmp.data.PublishProtocol
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemData
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import tv.athena.klog.api.KLog
import unnamed.AxisCenter
import unnamed.StreamTarget

/**
 * 新版多平台RTMP「云开播」入口：按推流目标启动云推流会话，并把本机流推到会话的上行地址。
 */
object NewRtmpCloudLauncher {

    /**
     * SupervisorJob keeps one failed task from cancelling the scope or other tasks launched on it.
     */
    @JvmField
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** The cloud launch running now. */
    @JvmField
    val store = CloudLaunchStore()

    /**
     * Starts the cloud session for the targets and pushes this phone's stream to its upstream.
     * Throws when the service is missing, the session is refused or the upstream push fails; a
     * failed upstream stops the session again.
     */
    suspend fun start(
        targets: List<RtmpItemData>,
        run: ScreenCaptureRun?,
    ): CloudLaunchStore.Launch {
        require(targets.isNotEmpty()) { "targets is empty" }

        val streamTargets = targets.map { t ->
            if (t.isRemote) StreamTarget.Platform(t.id) else StreamTarget.Custom(
                name = t.displayName,
                endpoint = t.streamUrl,
                streamKey = t.streamKey,
                protocol = when (t.resolvedProtocol()) {
                    // The when expression must cover every PublishProtocol value, so a new
                    // protocol fails to compile until it is mapped here.
                    PublishProtocol.RTMP -> "RTMP"; PublishProtocol.SRT -> "SRT"
                },
            )
        }

        // With no service registered, this fails before any session is started.
        val service = AxisCenter.serviceLookup
            .getService(IMultiPushStreamService::class.java)
            ?: throw IllegalStateException("multi push service unavailable")
        val info = service.startMultiPush(streamTargets).getOrThrow()
        // The session's stream address and key make the upstream the way a target's do.
        val upstream = RtmpItemData(
            "cloud_${info.sessionId}", RtmpItemType.Normal, false, false, 0,
            info.streamName.orEmpty(), info.streamKey.orEmpty(), 0L, info.streamUrl.orEmpty(),
        ).liveKey
        val launch = CloudLaunchStore.Launch(run, info.sessionId, upstream)
        store.current = launch
        val code = withContext(Dispatchers.IO) {
            StartModeRepo.instance.rtmpLiveController.startPublish(PublishProtocol.RTMP, upstream, PublishOwner.RTMP)
        }
        if (code != 0) {
            stopCloud(launch)
            throw IllegalStateException("cloud upstream publish failed, code=$code")
        }
        return launch
    }

    /** Stops the upstream push and the cloud session; a second call does nothing. */
    suspend fun stopCloud(launch: CloudLaunchStore.Launch) {
        if (launch.finished) return
        launch.finished = true
        withContext(Dispatchers.IO) {
            StartModeRepo.instance.rtmpLiveController.stopRtmpPublish(launch.upstreamUrl)
            AxisCenter.serviceLookup.getService(IMultiPushStreamService::class.java)?.stopMultiPush()
        }
        if (store.current === launch) store.current = null
    }

    /** The upstream of a launch failed for good: the cloud session ends with it. */
    suspend fun notifyPublishFatalError(launch: CloudLaunchStore.Launch, source: String) {
        KLog.w("NewRtmpCloudLauncher", "upstream fatal error from $source, session=${launch.sessionId}")
        stopCloud(launch)
    }
}
