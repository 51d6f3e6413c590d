/*
 * Runs small deferred actions, where each integer id picks one operation that casts the stored
 * receiver and argument to the types it expects and then acts on them. Some ids detach listeners
 * or observers, clear cached session state or complete futures. Others build log strings, start or
 * stop live publishing, or edit RTMP list items. The class is itself a no-argument function, so
 * callers can pass an instance wherever a lambda is expected and run it later. A receiver or
 * argument of the wrong type for the chosen id fails at once with a ClassCastException.
 */
package unnamed

import android.opengl.EGLSurface
import com.pelmezo.livesdk.ThunderVideoEncoderConfiguration
import com.yy.yycampro.baselib.api.home.IStartWayService
import com.yy.yycampro.baselib.api.home.screenrecord.IScreenRecordService
import com.yy.yycampro.baselib.api.home.screenrecord.ScreenCaptureRun
import com.yy.yycampro.egl.core.EglCore
import com.yy.yycampro.home.impl.camera.LegacyThunderCameraAdapter
import com.yy.yycampro.home.impl.platformauth.PlatformAuthService
import com.yy.yycampro.home.impl.screenrecord.ScreenRecordServiceImpl
import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.impl.thunder.texture.api.CanvasSize
import com.yy.yycampro.home.impl.thunder.texture.api.TextureFrameFacade
import com.yy.yycampro.home.main.ui.bottom.VideoFPS
import com.yy.yycampro.home.main.ui.startway.pc.PcLiveManager
import com.yy.yycampro.home.main.ui.startway.rtmp.PublishOwner
import com.yy.yycampro.home.main.ui.startway.rtmp.RtmpLiveManager
import com.yy.yycampro.home.main.ui.startway.rtmp.RtmpLiveViewModel
import com.yy.yycampro.home.main.ui.startway.rtmp.RtmpPublishEvent
import com.yy.yycampro.home.main.ui.startway.rtmp.RtmpSettingDialogFragment
import com.yy.yycampro.home.main.ui.startway.rtmp.data.PublishProtocol
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemData
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpPushState
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.CloudLaunchController
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.NewRtmpLiveFragment
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.NewRtmpTargetEditDialog
import com.yy.yycampro.video.pipeline.DefaultVideoSession
import com.yy.yycampro.video.sdk.DefaultVideoCapabilitySession
import java.util.concurrent.CompletableFuture
import kotlin.jvm.internal.Ref
import kotlinx.serialization.json.JsonNames
import kotlinx.serialization.json.internal.JsonException
import tv.athena.klog.api.KLog

/**
 * Runs one of several small deferred actions, chosen by [switchId], against [receiver] with [argument].
 */
class ActionDispatcher(
    val switchId: Int,
    val receiver: Any?,
    val argument: Any?,
) : () -> Any? {

    /**
     * The result depends on the id. Side-effect branches give Unit, some give a future or a status
     * code, and the log branches give a String. Branch 22 returns straight out of invoke with an
     * Int code: 0 for success and -1 for refusal or failure.
     */
    override fun invoke(): Any? = when (switchId) {
        0 -> {
            (receiver as DefaultVideoCapabilitySession).listener = argument as SessionListener
            Unit
        }
        1 -> {
            (receiver as DefaultVideoCapabilitySession).frameSource?.removeFrameObserver(argument as FrameSubscriber)
            Unit
        }
        2 -> {
            val session = receiver as DefaultVideoSession
            val configGroups = argument as List<CacheKey>
            // Turns each key into its own future through futureFor, then passes all of them as
            // varargs to combineFutures, so the result covers the whole list. An empty list passes
            // zero futures.
            session.combineFutures(*(configGroups.map(session::futureFor).toTypedArray()))
        }
        3 -> {
            val session = receiver as DefaultVideoSession
            val group = argument as CacheKey
            // Removes the key from all four per-key collections. Only the two maps are locked,
            // each on itself, while it is changed.
            session.activeKeys.remove(group)
            session.pendingKeys.remove(group)
            synchronized(session.keyFutures) { session.keyFutures.remove(group) }
            synchronized(session.keyResults) { session.keyResults.remove(group) }
            Unit
        }
        4 -> {
            val session = receiver as DefaultVideoSession
            session.handleFailure(argument as Throwable, true)
            Unit
        }
        5 -> {
            val session = receiver as DefaultVideoSession
            val previewTarget = argument as VideoPreviewTarget
            val output = session.pipeline
            output.submit(false, PreviewSurfaceProvider(previewTarget, output, 2))
        }
        6 -> {
            // Destructures the first two ints of the array, so the array must hold at least two
            // elements.
            val (version, revision) = receiver as IntArray
            "EGL 初始化成功 version=$version.$revision context=${(argument as EglCore).context}"
        }
        7 -> {
            val core = receiver as EglCore
            val targets = argument as Array<EGLSurface>
            "释放 EGL 环境 ready=${core.initialized} windowSurfaces=${core.windowSurfaces.size} requested=${targets.size}"
        }
        8 -> {
            (receiver as IllegalStateException).message ?: argument as String
        }
        9 -> {
            val serializer = receiver as f61
            e61(argument as String, serializer.a.size).apply {
                // Calls j once for each entry of the receiver's list, passing the entry name and
                // false, on the object just created.
                serializer.a.forEach { entry ->
                    j(entry.name, false)
                }
            }
        }
        10 -> {
            val scheduler = receiver as TrackScheduler
            val listener = argument as SessionListener
            scheduler.release().thenApply(ApplyTransform(21, SchedulerAction(24, scheduler, listener)))
        }
        11 -> {
            "着色器程序创建成功 name=${receiver as String} program=${(argument as Ref.IntRef).element}"
        }
        12 -> {
            val session = receiver as CaptureSessionCoordinator
            val task = argument
            session.executor.execute(SessionTask(6, session, task))
        }
        13 -> {
            val serialDescriptor = receiver as zb4
            val json = argument as kg2
            // Records, for each suggested name, the index of the element that claimed it first.
            val builder = LinkedHashMap<String, Int>()
            oh2.f(json, serialDescriptor)
            for (i in 0 until serialDescriptor.d()) {
                // An element counts only when exactly one JsonNames annotation is found on it.
                // Zero or several count as no names.
                for (name in (serialDescriptor.f(i).filterIsInstance<JsonNames>().singleOrNull())
                    ?.names ?: emptyArray()) {
                    val siblingKind =
                        if (serialDescriptor.kind == lc4.b.a) "enum value" else "property"
                    // The same suggested name on two elements is rejected. For example, if
                    // elements 0 and 2 both list "id", then element 2 throws and the message names
                    // both elements.
                    if (name in builder) {
                        throw JsonException("The suggested name '$name' for $siblingKind ${
                            serialDescriptor.e(i)
                        } is already one of the names for $siblingKind ${
                            serialDescriptor.e(builder.getValue(name))
                        } in $serialDescriptor")
                    }
                    builder[name] = i
                }
            }
            // When no names were found, an empty map is returned instead of the builder.
            builder.ifEmpty { emptyMap() }
        }
        14 -> {
            val camera = receiver as LegacyThunderCameraAdapter
            val future = argument as CompletableFuture<Int>
            future.complete(runCatching {
                camera.notifyListeners(false)
            }.fold({ 0 }, { LegacyThunderCameraAdapter.logAndMapFailure(it) }))
            Unit
        }
        15 -> {
            val camera = receiver as ReleasableCamera
            val config = argument as ThunderEncoderConfig
            VideoResultWrapper.wrap(camera.state.output.run {
                // Holds the output's lock while both configure steps run, so another locked caller
                // cannot interleave with them.
                synchronized(lock) {
                    runAction(
                        "configure",
                        ConfigureAction(this, config, 0),
                        ConfigureAction(this, config, 1),
                    )
                }
            })
        }
        16 -> {
            val fragment = receiver as NewRtmpLiveFragment
            val item = argument as RtmpItemData
            KLog.i(fragment.logTag, "unbindPlatform: ${item.id}")
            fragment.getSelectionViewModel().removeSelection(item.id)
            // The platform unbind is skipped when no auth service is available, but the selection
            // is still removed.
            ServiceAccessor.getPlatformAuthService()?.let { service ->
                service.unbindPlatform(item.id)
                Unit
            }
        }
        17 -> {
            val dialog = receiver as NewRtmpTargetEditDialog
            val item = argument as RtmpItemData
            val isPreset = item.preset
            val viewModel = dialog.viewModelLazy.value as RtmpLiveViewModel
            // Preset items are kept and only cleared: url, stream key, nickname and avatar become
            // empty and the push state becomes None. Other items are deleted.
            if (isPreset) {
                viewModel.updateRtmpItem(
                    item.copy(
                        url = "",
                        streamKey = "",
                        rtmpState = RtmpPushState.None,
                        nickName = "",
                        avatarUrl = "",
                    )
                )
            } else {
                viewModel.deleteRtmpItem(item.id)
            }
            val onDone = dialog.sheetHelper
            // Calls the optional callback with the item id before the dialog closes.
            onDone?.invoke(item.id)
            dialog.dismissAllowingStateLoss()
            Unit
        }
        18 -> {
            (receiver as CloudLaunchController).stopSession(argument as CloudLaunchController.CloudSession)
        }
        19 -> {
            val run = receiver as ScreenCaptureRun
            val manager = argument as PcLiveManager
            KLog.i("PcLiveManager", "awaitRecordScanReady: 录屏源已READY，重新开始扫码 run=${run.id}")
            manager.startRecordScanQR(run.id)
            Unit
        }
        20 -> {
            val manager = receiver as PcLiveManager
            val expectedJob = argument
            synchronized(manager.scanLock) {
                // Clears the scan fields only when the current token is this exact object. A late
                // callback from an earlier scan therefore cannot reset a newer one.
                if (manager.scanToken === expectedJob) {
                    manager.scanJobActive = false
                    manager.scanJob = null
                    manager.scanToken = null
                }
            }
            Unit
        }
        21 -> {
            PlatformAuthService.handleAuthResult(receiver as PlatformAuthService, argument as String)
        }
        22 -> {
            val manager = receiver as RtmpLiveManager
            val url = argument as String
            KLog.i("RtmpLiveManager", "startSrtPublish mSrtPublishId=${manager.srtPublishId}, url=$url")
            val protocol = PublishProtocol.SRT
            if (manager.canStartPublish(protocol)) {
                // A value other than -1 means an SRT publish is already running. The url is then
                // either skipped as already publishing, or added to that running publish.
                if (manager.srtPublishId != -1) {
                    if (manager.publishInfoState.value.publishInfoMap[url]?.protocol == protocol) {
                        KLog.i("RtmpLiveManager", "startSrtPublish url already publishing, skip addUrl, url=$url")
                        return 0
                    } else {
                        manager.addPublishUrl(url, protocol, PublishOwner.RTMP)
                        val result = manager.getUltronManager()?.addSrtPublishUrl(manager.srtPublishId, true, url)
                            ?: -1
                        // A non-zero result from the add call, or -1 when no manager exists,
                        // removes the publish info that was just recorded, so the url is not left
                        // marked as publishing.
                        if (result != 0) {
                            manager.removePublishInfo(url)
                        }
                        KLog.i("RtmpLiveManager", "startSrtPublish addUrl result=$result, url=$url")
                        return result
                    }
                }
                val providers = manager.providers
                val videoMetaData: VideoMeta.Dimensions
                val startWayService = providers.startWayServiceProvider() as IStartWayService?
                if (startWayService != null && startWayService.getCurrentStartLiveType()?.value == 1) {
                    val canvasSize = (providers.screenRecordServiceProvider() as IScreenRecordService?)
                        ?.takeIf { it.isScreenRecordLandscape() }
                        ?.let { CanvasSize.LANDSCAPE }
                        ?: CanvasSize.DEFAULT_PORTRAIT
                    KLog.i("RtmpLiveManager", "createSrtPublishConfiguration screen record mode, canvasSize=$canvasSize")
                    videoMetaData = VideoMeta.Dimensions(
                        width = canvasSize.width,
                        height = canvasSize.height,
                        bitrate = 4000,
                        fps = 20,
                    )
                } else {
                    val currentParams = manager.getThunderApi()?.getVideoEncoderParam(ThunderVideoEncoderConfiguration())
                    val currentFps = manager.getThunderApi()?.getCurrentFps()
                    val currentVideoResolution = manager.getThunderApi()?.getCurrentVideoResolution()
                    val videoCaptureOrientation = manager.getThunderApi()?.getVideoCaptureOrientation() ?: 0
                    val width = currentVideoResolution?.getActualWidth(videoCaptureOrientation)
                    val height = currentVideoResolution?.getActualHeight(videoCaptureOrientation)
                    KLog.i("RtmpLiveManager", "createSrtPublishConfiguration camera mode, resolution=${width}x$height")
                    // Each dimension falls back from the orientation-adjusted resolution, to the
                    // encoder parameters, to a fixed value. For example, with no Thunder API the
                    // size becomes 720x1280 and the fps becomes VideoFPS.DEFAULT.
                    videoMetaData = VideoMeta.Dimensions(
                        width = width ?: currentParams?.width ?: 720,
                        height = height ?: currentParams?.height ?: 1280,
                        bitrate = 4000,
                        fps = currentFps?.value ?: VideoFPS.DEFAULT.value,
                    )
                }
                val configuration = VideoMeta(
                    audio = VideoMeta.AudioParams(128, 2, 44100),
                    video = videoMetaData,
                )
                // A missing manager gives -1. Any negative id is stored back as -1 below, which is
                // the value the branch above treats as no publish running.
                manager.srtPublishId = manager.getUltronManager()
                    ?.startSrtPublish(url, configuration) ?: -1
                if (manager.srtPublishId >= 0) {
                    if (manager.publishers.containsKey(protocol)) {
                        // The new id is stored as pending only when a publisher for SRT is already
                        // registered.
                        manager.pendingIds[protocol] = manager.srtPublishId
                    }
                } else {
                    KLog.e("RtmpLiveManager", "startSrtPublish failed to get publishId")
                    manager.srtPublishId = -1
                }
                return if (manager.srtPublishId < 0) {
                    -1
                } else {
                    manager.statsListener = videoMetaData
                    manager.addPublishUrl(url, protocol, PublishOwner.RTMP)
                    val publishId = manager.srtPublishId
                    runCatching {
                        // If observing encode data throws, the failure is reported with the id
                        // captured before the call, and -1 is returned before any event listener
                        // is registered.
                        manager.startObservingThunderEncodeData()
                    }.onFailure { error ->
                        manager.onEncodeConnectFailed(PublishProtocol.SRT, publishId, url, error)
                        return -1
                    }
                    KLog.i("RtmpLiveManager", "registerEventListener")
                    manager.getUltronManager()?.addUltronEventListener(manager.ultronEventListener)
                    KLog.i("RtmpLiveManager", "startSrtPublish success publishId=${manager.srtPublishId}, videoMetaData=$videoMetaData")
                    0
                }
            } else {
                return -1
            }
        }
        23 -> {
            val viewModel = receiver as RtmpLiveViewModel
            val status = argument as RtmpPublishEvent.PublishStatus
            viewModel.getRepository().removeUrl(status.url)
            Unit
        }
        24 -> {
            val viewModel = receiver as RtmpLiveViewModel
            val warning = argument as RtmpPublishEvent.PublishWarning
            viewModel.getRepository().removeUrl(warning.url)
            Unit
        }
        25 -> {
            val viewModel = receiver as RtmpLiveViewModel
            val url = argument as String
            viewModel.getRepository().markFailed(url)
            Unit
        }
        26 -> {
            val dialog = receiver as RtmpSettingDialogFragment
            val item = argument as RtmpItemData
            // Deletion returns false when the item cannot be removed. The dialog closes whether or
            // not it succeeded.
            val res = dialog.getViewModel().deleteRtmpItem(item.id)
            val tag = dialog.logTag
            if (res) {
                KLog.i(tag, "删除item成功: ${item.streamName}, id: ${item.id}")
            } else {
                KLog.w(tag, "删除item失败: 预设项目不能删除或项目不存在, id: ${item.id}")
            }
            dialog.dismiss()
            Unit
        }
        27 -> {
            val api = receiver as IThunderApi
            val sessionCallback = argument as ScreenRecordServiceImpl
            ScreenRecordServiceImpl.startScreenCaptureRunFuture(api, sessionCallback)
        }
        28 -> {
            val facade = receiver as TextureFrameFacade
            val processor = argument as FrameCompositor
            val chain = facade.bridge.processorChain
            // Removes the processor from both the pending and the active lists and logs each
            // outcome, so a processor that was never attached logs false twice.
            val removedFromPending = chain.pendingProcessors.remove(processor)
            val removedProcessor = chain.processors.remove(processor)
            KLog.i("ProcessorChain", buildString {
                append("detachProcessor: ")
                append(FrameCompositor::class.java.simpleName)
                append(" removed=")
                append(removedProcessor)
                append(" removedPending=")
                append(removedFromPending)
            })
            Unit
        }
        else -> {
            (receiver as TextureFrameFacade).bridge.exportObservers.remove(argument as VideoTextureExporter)
            Unit
        }
    }

}
