/*
 * Relays camera control between a connected PC and the phone's capture service. PC parameter
 * messages enter an unbounded channel through enqueueThunderMsg. A coroutine on taskScope takes
 * them one at a time under paramMutex, parsePcThunderMsg applies them to IThunderApi, and each
 * result goes back through the task's onHandled callback. Requested sizes and rates are kept as
 * target values; applyCaptureParams calibrates them against the device's supported settings, and
 * the resulting format becomes the sent values that buildCameraParamsJson reports. A camera switch
 * defers the rest of its message to a PendingSwitchTask, which consumePendingSwitchApply replays
 * later; resetPcParamCache tears down the queue, caches, pending switch and audio registration.
 */
package com.yy.yycampro.home.main.ui.startway.ultron

import android.os.Build
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.yycampro.baselib.framework.baseview.MediaPermissionActivity
import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.main.ui.bottom.VideoFPS
import com.yy.yycampro.home.main.ui.bottom.VideoResolution
import com.yy.yycampro.home.main.ui.startway.PCLiveState
import com.yy.yycampro.home.main.ui.startway.StartModeRepo
import com.yy.yycampro.home.main.ui.startway.pc.ConnectionCheck
import com.yy.yycampro.home.main.ui.startway.pc.ReconnectAction
import com.yy.yycampro.home.main.ui.startway.pc.SendAudioStreamAction
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject
import tv.athena.klog.api.KLog
import unnamed.ActivityTracker
import unnamed.AppContextHolder
import unnamed.AudioStateHolder
import unnamed.AxisCenter
import unnamed.CameraCaptureFormat
import unnamed.CoroutineScopes
import unnamed.ImageSizeNormalizer
import unnamed.ServiceAccessor
import unnamed.UrlParamUtils
import unnamed.VersionUtils
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicReference

/**
 * Keeps the mutable camera state for one PC link. Fields are written by the consumer coroutine, by
 * pending-switch replays on the IO scope and by callers of the public methods. Only the parameter
 * parsing path is serialized by paramMutex.
 */
class PcLiveMessageUtils(internal val host: SendAudioStreamAction) {
    /** 记录上一次相机参数，避免重复下发 */
    private var lastWidth: Int? = null
    /**
     * Null means nothing is recorded yet, and parsePcThunderMsg treats null as different from any
     * positive request. When validation or applying fails, all three are set back to null so that
     * resending identical values is tried again.
     */
    private var lastHeight: Int? = null
    private var lastFrameRate: Int? = null

    /** 目标采集参数（要请求的分辨率和帧率）*/
    private var targetWidth: Int = 1080
    /**
     * Starts at 1080x1920 at 30 fps until a PC message or the actual capture format overwrites it.
     * lockCameraParam pushes these values when no actual format is readable.
     */
    private var targetHeight: Int = 1920
    private var targetFrameRate: Int = 30

    /** 实际采集参数（校正后），回传给PC */
    private var sentWidth: Int = 720
    /**
     * The starting 720x1080 at 15 fps is only reported if neither syncFromActualCaptureFormat nor
     * applyCaptureParams has written these fields. applyCaptureParams keeps them unchanged when
     * setting fails and no actual format is readable.
     */
    private var sentHeight: Int = 1080
    private var sentFrameRate: Int = 15

    /**
     * PC下发的采集配置列表（缓存）。
     * 同步设备信息给PC时据此计算 enable/reason。
     */
    @Volatile
    private var captureInfoList: List<PcCaptureInfo>? = null

    /** PC音频编码回调的注册状态 */
    internal val audioState = AudioStateHolder()
    /**
     * Holds the connection that audio forwarding belongs to. It is set under audioLock each time
     * supportAudio=true passes the connection check, and cleared by clearPcAudioSendingState.
     */
    internal val pendingAudioState = AtomicReference<PcAudioSendingState?>(null)

    /**
     * Serializes audio registration in handlePcSupportAudio against the asynchronous cleanup in
     * resetPcParamCache, so the registered, token and observer fields change as one unit.
     */
    private val audioLock = Any()
    /**
     * Remembers the last auto flag the PC sent for exposure, iso, lens and temperature, where
     * non-zero means automatic. buildCameraParamsJson reports 1 for any key not yet received.
     */
    private val exposureParams = HashMap<String, Int>()
    /**
     * Lets only one parsePcThunderMsg run at a time, whether the queue consumer or a
     * pending-switch replay on the IO scope started it.
     */
    private val paramMutex = Mutex()
    /**
     * Replaced together with taskScope in resetPcParamCache. As a SupervisorJob it keeps a failing
     * child, such as the timeout job, from cancelling the consumer coroutine.
     */
    private var supervisorJob: CompletableJob = SupervisorJob()
    private var taskScope: CoroutineScope = CoroutineScope(Dispatchers.Default + supervisorJob)
    /**
     * Guards trySend against the channel swap in resetPcParamCache. Each send therefore sees
     * either the old channel or the new one, never a channel that is being replaced.
     */
    private val syncLock = Any()
    /**
     * With unlimited capacity, trySend fails only once the channel has been closed.
     */
    private var taskChannel: Channel<PcThunderParamTask> = Channel(capacity = Channel.UNLIMITED)
    /**
     * Holds at most one deferred task: a newer schedule overwrites the older one.
     * consumePendingSwitchApply takes the task with getAndSet, so it runs at most once.
     */
    internal val pendingSwitch = AtomicReference<PendingSwitchTask?>(null)
    @Volatile
    private var pendingSwitchJob: Job? = null

    /** 相机事件监听 */
    private val cameraEventHandler = CameraEventHandler(this)

    /**
     * One queued PC message. isCurrentCid lets parsing drop it once its connection is no longer
     * current, and onHandled receives parsePcThunderMsg's boolean result.
     */
    data class PcThunderParamTask(
        val cid: String,
        val traceId: Int,
        val msg: String,
        val isCurrentCid: ConnectionCheck,
        val onHandled: ReconnectAction,
    )

    /**
     * Starts the consumer before registering the camera handler. resetPcParamCache starts an
     * identical consumer on the replacement channel.
     */
    init {
        // 串行消费PC参数消息
        taskScope.launch {
            // Suspends while the channel is empty. The loop ends when the channel is closed or its
            // scope is cancelled, both of which resetPcParamCache does.
            for (task in taskChannel) {
                val handled = paramMutex.withLock {
                    // consumeOnError is false here, so a queued message may handle audio and
                    // trigger a camera switch.
                    parsePcThunderMsg(task.cid, task.traceId, task.msg, task.isCurrentCid, false)
                }
                // Called after the mutex is released, so a slow callback does not hold up the next
                // parse or a replay.
                task.onHandled(handled)
            }
        }
        // Called only from init. If the thunder service is unavailable at construction, the
        // handler is not registered and no later code retries it.
        registerCameraEventHandler()
    }

    /**
     * isCurrentCid is kept as a function, so the connection check is re-evaluated each time it is
     * called rather than fixed when the state is created.
     */
    data class PcAudioSendingState(
        val cid: String,
        val isCurrentCid: () -> Boolean,
    )

    /**
     * 清除PC音频发送状态
     */
    fun clearPcAudioSendingState(thunder: IThunderApi) {
        /**
         * Clears the pending state first, even when nothing is registered. The SDK observer is
         * unset only while registered is true, after which the flags and token are reset. The
         * method takes no lock itself; handlePcSupportAudio calls it while holding audioLock.
         */
        pendingAudioState.set(null)
        if (audioState.registered) {
            audioState.observer = null
            thunder.registerAudioEncodedFrameObserver(null)
            audioState.registered = false
            audioState.token = null
            KLog.i(TAG, "clearPcAudioSendingState: 已注销PC音频编码回调")
        }
    }

    /**
     * 首帧到达且无待切摄任务时，把实际采集参数同步给当前连接的PC
     */
    fun onCameraFirstPreviewFrameCoroutine() {
        val manager = host.liveManager
        val params = manager.pcLincParam ?: return
        if (manager.startingPc) sendAutoParamToPc(params.linkId, params.cid)
    }

    /**
     * 注册相机事件监听（初始化时调用）
     */
    private fun registerCameraEventHandler() {
        val thunder = AxisCenter.getService(IThunderApi::class.java) ?: return
        thunder.addCameraEventHandler(cameraEventHandler)
    }

    /**
     * 采集参数校验
     */
    private fun getCaptureParamError(): String? {
        // Returns a localized message when the target is not allowed, or null when it is. Example:
        // a 1920x1080 target matches 1080P in either orientation, so a missing VIP service or an
        // inactive VIP returns the first message. A 4K target with VIP but no SDK 4K setting
        // returns the second.
        val resolution = findResolutionByDimensions(targetWidth, targetHeight)
        val is4kOr1080 = resolution == VideoResolution.RESOLUTION_1080P ||
            resolution == VideoResolution.RESOLUTION_4K ||
            targetFrameRate == VideoFPS.FPS_60.value
        // Also true for 60 fps at any resolution, so that rate alone triggers the VIP check.
        if (is4kOr1080) {
            val vip = ServiceAccessor.vipService()
                ?: return UrlParamUtils.getLocalizedString(2131886246, this)
            val vipInfo = vip.vipInfo?.value
            if (vipInfo == null || !vipInfo.hasActiveVip()) {
                return UrlParamUtils.getLocalizedString(2131886246, this)
            }
        }
        // A 4K target has already passed the VIP check above, so this returns the second message
        // when the SDK lists no 4K setting.
        if (resolution == VideoResolution.RESOLUTION_4K && !is4kSupported()) {
            return UrlParamUtils.getLocalizedString(2131886245, this)
        }
        return null
    }

    /**
     * 构建相机参数 JSON 字符串
     * @param isAuto 是否附带相机参数
     */
    fun buildCameraParamsJson(isAuto: Boolean): String {
        // Starts from the device-info object. With isAuto, it first refreshes the sent, target and
        // last values from the actual capture format, so the reported size and rate follow the
        // real capture whenever that is readable.
        val json = buildDeviceInfoJson()
        if (isAuto) {
            syncFromActualCaptureFormat()
            val cameraJson = JSONObject()
            cameraJson.put("width", sentWidth)
            cameraJson.put("height", sentHeight)
            cameraJson.put("frameRate", sentFrameRate)
            val thunder = AxisCenter.getService(IThunderApi::class.java)
            if (thunder != null) {
                // Each camera block is added only when its getter does not return -10000.0f. The
                // exposure range is clamped to [0.001, 0.05], the same bounds parsePcThunderMsg
                // applies to incoming durations. Example: an SDK range of [0.0001, 0.1] is
                // reported as min 0.001 and max 0.05.
                if (thunder.cameraExposureDuration != -10000.0f) {
                    val exposure = JSONObject()
                    val duration = thunder.cameraExposureDurationRange
                    exposure.put("min", maxOf(duration[0], 0.001f))
                    exposure.put("max", minOf(duration[1], 0.05f))
                    exposure.put("auto", synchronized(exposureParams) { exposureParams["exposure"] } ?: 1)
                    cameraJson.put("exposure", exposure)
                }
                if (thunder.cameraExposureISO != -10000.0f) {
                    val iso = JSONObject()
                    val l = thunder.cameraExposureISORange
                    iso.put("min", l[0])
                    iso.put("max", l[1])
                    iso.put("value", thunder.cameraExposureISO)
                    iso.put("auto", synchronized(exposureParams) { exposureParams["iso"] } ?: 1)
                    cameraJson.put("iso", iso)
                }
                if (thunder.cameraExposureCompensation != -10000.0f) {
                    // SDK取值[0,1]映射为PC的[-24,24]
                    val exposureCompensation = JSONObject()
                    exposureCompensation.put("min", -24)
                    exposureCompensation.put("max", 24)
                    // Example: an SDK value of 0.25 is reported as 0.25 * 48 - 24 = -12. A value
                    // of 1.3 is first clamped to 1 and reported as 24.
                    exposureCompensation.put(
                        "value", (thunder.cameraExposureCompensation.coerceIn(0.0f, 1.0f) *
                                (24 - (-24)) + (-24))
                    )
                    cameraJson.put("exposure_compensation", exposureCompensation)
                }
                if (thunder.cameraTemperature != -10000.0f) {
                    val temperature = JSONObject()
                    temperature.put("value", thunder.cameraTemperature)
                    temperature.put("auto", synchronized(exposureParams) { exposureParams["temperature"] } ?: 1)
                    cameraJson.put("temperature", temperature)
                }
                if (thunder.cameraLensPosition != -10000.0f) {
                    val lens = JSONObject()
                    lens.put("min", 0)
                    lens.put("max", 1)
                    lens.put("value", thunder.cameraLensPosition)
                    lens.put("auto", synchronized(exposureParams) { exposureParams["lens"] } ?: 1)
                    cameraJson.put("lens", lens)
                }
                if (thunder.isCameraZoomSupported) {
                    val zoom = JSONObject()
                    zoom.put("min", 0)
                    // The zoom range always starts at 0; its upper bound comes from the SDK's
                    // maximum zoom factor.
                    zoom.put("max", thunder.cameraMaxZoomFactor)
                    zoom.put("value", thunder.cameraZoomFactor)
                    cameraJson.put("zoom_factor", zoom)
                }
                if (thunder.isCameraTorchSupported) {
                    // 1 means the torch is on and 0 that it is off, the same encoding
                    // parsePcThunderMsg reads for flash_mode.
                    cameraJson.put("flash_mode", if (thunder.isCameraTorchOpen) 1 else 0)
                }
                // 2 means the front camera and 1 the back camera, the encoding parsePcThunderMsg
                // compares against when deciding whether to switch.
                cameraJson.put("position", if (thunder.isFrontCamera) 2 else 1)
            }
            json.put("camera", cameraJson)
        }
        return json.toString()
    }

    /**
     * 处理PC发来的supportAudio参数，控制手机音频发送
     */
    fun handlePcSupportAudio(thunder: IThunderApi, supportAudio: Boolean, cid: String, isCurrentCid: () -> Boolean) {
        // Checks the connection twice: once before the permission probe and again inside
        // audioLock, since the link can drop in between. Either failed check returns without
        // touching audio registration or microphone volume.
        KLog.i(TAG, "handlePcSupportAudio: supportAudio=$supportAudio, cid=$cid")
        val stateSnapshot = StartModeRepo.holder.getInstance().pcLiveController.liveState.value
        if (stateSnapshot != PCLiveState.Connected || !isCurrentCid()) {
            KLog.w(TAG, "handlePcSupportAudio: PC连接已失效，忽略supportAudio参数, cid=$cid")
            return
        }

        if (supportAudio) {
            val activity = ActivityTracker.currentActivity
            // A missing audio permission is only logged; registration still goes ahead.
            if (activity !is MediaPermissionActivity || !activity.hasAudioPermissions()) {
                KLog.i(TAG, "handlePcSupportAudio: 缺少录音权限，currentActivity=$activity")
            }
            synchronized(audioLock) {
                if (StartModeRepo.holder.getInstance().pcLiveController.liveState.value != PCLiveState.Connected || !isCurrentCid()) {
                    KLog.w(TAG, "handlePcSupportAudio: PC连接已失效，停止注册PC音频回调, cid=$cid")
                    return
                }
                // Set before the registration checks, so the pending state names this connection
                // even when an earlier request already registered the observer.
                pendingAudioState.set(PcAudioSendingState(cid, isCurrentCid))
                // Throws IllegalStateException when registered is true but observer is null. A
                // registration call that threw earlier leaves exactly that state behind.
                check(!audioState.registered || audioState.observer != null) { "旧PC音频部分注册尚未完成清理" }
                if (!audioState.registered) {
                    check(!audioState.registered) { "旧PC音频observer尚未完成注销" }
                    // A fresh token identifies this registration. The forwarder receives the same
                    // token, and resetPcParamCache unregisters only while the token it captured
                    // still matches.
                    val token = Any()
                    // State is marked registered before the SDK call. If the call throws, only
                    // observer is cleared and the exception propagates; parsePcThunderMsg catches
                    // it and returns false.
                    audioState.registered = true
                    audioState.token = token
                    audioState.observer = token
                    try {
                        thunder.registerAudioEncodedFrameObserver(AudioEncodedFrameForwarder(this, token))
                    } catch (t: Throwable) {
                        audioState.observer = null
                        throw t
                    }
                    KLog.i(TAG, "handlePcSupportAudio: 已注册PC音频编码回调, cid=$cid")
                } else {
                    KLog.i(TAG, "handlePcSupportAudio: PC音频编码回调已注册，仅更新发送态, cid=$cid")
                }
                // 设置麦克风音量为100（打开麦克风）
                thunder.setMicVolume(100)
                KLog.i(TAG, "handlePcSupportAudio: supportAudio=true，麦克风音量设置为100")
            }
        } else {
            synchronized(audioLock) {
                if (StartModeRepo.holder.getInstance().pcLiveController.liveState.value != PCLiveState.Connected || !isCurrentCid()) {
                    KLog.w(TAG, "handlePcSupportAudio: PC连接已失效，忽略supportAudio=false, cid=$cid")
                    return
                }
                // Unregisters while still holding audioLock, then mutes the microphone.
                clearPcAudioSendingState(thunder)
                // 设置麦克风音量为0（关闭麦克风）
                thunder.setMicVolume(0)
                KLog.i(TAG, "handlePcSupportAudio: supportAudio=false，麦克风音量设置为0")
            }
        }
    }

    /**
     * 锁定相机参数：能拿到实际采集格式时直接以其为准，否则按目标参数重新设置采集参数。
     */
    fun lockCameraParam(cid: String) {
        // When the actual format is readable, it overwrites the target, sent and last values and
        // nothing is applied. Otherwise the current target goes through applyCaptureParams, and
        // its boolean result is discarded.
        if (syncFromActualCaptureFormat()) return
        KLog.i(TAG, "lockCameraParam: 锁定相机参数,width=$targetWidth, height=$targetHeight, frameRate=$targetFrameRate")
        applyCaptureParams(targetWidth, targetHeight, targetFrameRate, cid)
    }

    /**
     * 从 SDK 实际采集格式同步更新参数（sent + target + 记录字段），不调用 setVideoCaptureParameters。
     * @return false 表示拿不到实际采集格式
     */
    private fun syncFromActualCaptureFormat(): Boolean {
        val thunder = AxisCenter.getService(IThunderApi::class.java)
        // A null from either the service or normalize returns false and leaves every field
        // unchanged. On success, all nine fields receive the same width, height and frame rate, so
        // a later PC request for exactly that format counts as no change.
        val format = ImageSizeNormalizer.normalize(thunder?.actualCameraCaptureFormat) ?: return false
        sentWidth = format.width
        sentHeight = format.height
        sentFrameRate = format.fps
        targetWidth = format.width
        targetHeight = format.height
        targetFrameRate = format.fps
        lastWidth = format.width
        lastHeight = format.height
        lastFrameRate = format.fps
        return true
    }

    /**
     * 登记一个待切摄完成后补处理的任务（不带PC参数消息）。
     */
    fun scheduleSwitchWithCallback(cid: String, traceId: Int, isCurrentCid: () -> Boolean) {
        // msg is null, so the replay only locks camera parameters for the connection instead of
        // reparsing a message.
        val task = PendingSwitchTask(cid, traceId, null, isCurrentCid)
        schedulePendingSwitchApply(task)
    }

    /**
     * 将 PC 传来的 thunder 参数消息放入队列，由消费协程串行处理。
     */
    fun enqueueThunderMsg(cid: String, traceId: Int, msg: String, isCurrentCid: ConnectionCheck, onHandled: ReconnectAction) {
        val task = PcThunderParamTask(cid, traceId, msg, isCurrentCid, onHandled)
        // If the send fails because the channel is closed, the failure is only logged and
        // onHandled is not called for this task.
        val emitResult = synchronized(syncLock) { taskChannel.trySend(task) }
        if (emitResult.isFailure) {
            KLog.e(TAG, "parsePcThunderMsg: PC参数消息入队失败, cid=$cid, msg=$msg")
        }
    }

    /**
     * 解析 PC 传来的 thunder 参数消息并应用。
     * @param consumeOnError 切摄完成后补处理时为 true：不再处理音频和切摄，并在设置采集参数后锁定相机参数
     * @return true 成功（含切摄像头等待结果）; false 解析失败或采集参数设置失败
     */
    private fun parsePcThunderMsg(cid: String, traceId: Int, msg: String, isCurrentCid: () -> Boolean, consumeOnError: Boolean): Boolean {
        // Steps run in order: cache the capture-info list, handle audio, then switch camera and
        // return early. Only without a switch are size and rate applied, followed by the per-key
        // camera controls. isCurrentCid is checked again before each group of side effects,
        // because the connection can drop while parsing.
        KLog.i(TAG, "parsePcThunderMsg: 解析pc传来的thunder参数, cid=$cid, msg=$msg")
        val thunder = AxisCenter.getService(IThunderApi::class.java) ?: return false
        return try {
            val jsonObj = JSONObject(msg)
            // Parameters may be nested under camera or sent at the top level; both forms are read
            // the same way.
            val cameraJson = jsonObj.optJSONObject("camera") ?: jsonObj
            if (!isCurrentCid()) return false
            // Runs before the connection-dependent steps, and also on replays.
            updatePcCaptureInfoList(jsonObj)
            if (!consumeOnError && cameraJson.has("supportAudio") && isCurrentCid()) {
                KLog.i(TAG, "parsePcThunderMsgInternal: 切摄前先处理音频")
                handlePcSupportAudio(thunder, cameraJson.optBoolean("supportAudio", false), cid, isCurrentCid)
            }
            // 1 requests the back camera and 2 the front; 0 or any other value means no switch
            // request.
            val targetPosition = cameraJson.optInt("position", 0)
            // Example: position 2 while the back camera is active switches to the front, stores
            // the whole message as a pending task and returns true immediately. Size and exposure
            // keys in the same message wait for the replay, which runs with consumeOnError=true
            // and so neither switches again nor handles audio.
            if (!consumeOnError && targetPosition in 1..2 &&
                targetPosition != (if (thunder.isFrontCamera) 2 else 1) && isCurrentCid()) {
                thunder.switchFrontCamera(targetPosition == 2)
                schedulePendingSwitchApply(PendingSwitchTask(cid, traceId, msg, isCurrentCid))
                KLog.i(TAG, "parsePcThunderMsg: 只切换摄像头，其余参数等首帧回调补处理, position=$targetPosition")
                return true
            }
            var shouldAdjustParams = false
            if (cameraJson.has("frameRate")) {
                val newFrameRate = cameraJson.optInt("frameRate", 0)
                // A frame rate counts only if it is positive and differs from the last one
                // recorded. Example: with lastFrameRate 30, a request for 30 leaves
                // shouldAdjustParams false, and capture is not reset.
                if (newFrameRate > 0 && (lastFrameRate == null || newFrameRate != lastFrameRate)) {
                    lastFrameRate = newFrameRate
                    targetFrameRate = newFrameRate
                    shouldAdjustParams = true
                }
            }
            if (cameraJson.has("width") && cameraJson.has("height")) {
                val newWidth = cameraJson.optInt("width", 0)
                val newHeight = cameraJson.optInt("height", 0)
                // Width and height are compared as a pair, so a change in either one replaces
                // both. Zero values, or a missing key, leave the target untouched.
                if (newWidth > 0 && newHeight > 0 &&
                    (lastWidth == null || newWidth != lastWidth || lastHeight == null || newHeight != lastHeight)) {
                    lastWidth = newWidth
                    lastHeight = newHeight
                    targetWidth = newWidth
                    targetHeight = newHeight
                    shouldAdjustParams = true
                }
            }
            var result = true
            if (shouldAdjustParams && isCurrentCid()) {
                KLog.i(TAG, "parsePcThunderMsg: 重设相机参数")
                val errorMsg = getCaptureParamError()
                // On a validation error nothing is applied. The last values are cleared so a
                // repeated identical request is checked again, and the PC user gets a warn toast
                // carrying the message.
                if (errorMsg != null) {
                    lastFrameRate = null
                    lastWidth = null
                    lastHeight = null
                    sendUserToast(traceId, cid, errorMsg)
                    result = false
                } else if (!applyCaptureParams(targetWidth, targetHeight, targetFrameRate, cid)) {
                    lastFrameRate = null
                    lastWidth = null
                    lastHeight = null
                    KLog.i(TAG, "parsePcThunderMsgInternal: 相机参数设置失败")
                    result = false
                }
            }
            // During a replay this runs even when size and rate did not change, so the target and
            // sent values follow the new camera's actual capture format.
            if (consumeOnError && isCurrentCid()) {
                lockCameraParam(cid)
            }
            // Keys are applied in the JSONObject's iteration order. An exception on any key
            // returns false at once: later keys are skipped, while earlier ones stay in effect.
            // Otherwise the method returns result, which the key loop itself never changes.
            for (key in cameraJson.keys()) {
                try {
                    when (key) {
                        "exposure" -> {
                            val obj = cameraJson.optJSONObject(key)
                            if (obj != null) {
                                val value = obj.optDouble("value")
                                val autoParam = obj.optInt("auto", 0)
                                synchronized(exposureParams) { exposureParams[key] = autoParam }
                                // A non-zero auto unlocks exposure and ignores value. auto 0 with
                                // a number sets a manual duration clamped to [0.001, 0.05], so 0.2
                                // becomes 0.05. A missing value reads as NaN, and only the auto
                                // flag is stored.
                                if (autoParam != 0) {
                                    thunder.setCameraExposureLocked(false)
                                } else if (!value.isNaN()) {
                                    thunder.setCameraExposureDuration(value.toFloat().coerceIn(0.001f, 0.05f))
                                }
                                KLog.i(TAG, "parsePcThunderMsg: 曝光度 $key , value=$value, auto=$autoParam")
                            }
                        }
                        "flash_mode" -> {
                            if (thunder.isCameraTorchSupported) {
                                // Only 1 turns the torch on; any other number, or a missing value,
                                // turns it off.
                                val flashModeParam = cameraJson.optInt(key, 0) == 1
                                thunder.setCameraTorchOn(flashModeParam)
                                KLog.i(TAG, "parsePcThunderMsg: 闪光灯 $key , on=$flashModeParam")
                            }
                        }
                        "iso" -> {
                            val obj = cameraJson.optJSONObject(key)
                            if (obj != null) {
                                val value = obj.optDouble("value")
                                val autoParam = obj.optInt("auto", 0)
                                synchronized(exposureParams) { exposureParams[key] = autoParam }
                                if (autoParam != 0) {
                                    thunder.setCameraExposureLocked(false)
                                } else if (!value.isNaN()) {
                                    // ISO is passed through without clamping.
                                    thunder.setCameraExposureISO(value.toFloat())
                                }
                                KLog.i(TAG, "parsePcThunderMsg: 感光度 $key , value=$value, auto=$autoParam")
                            }
                        }
                        "zoom_factor" -> {
                            if (thunder.isCameraZoomSupported) {
                                val obj = cameraJson.optJSONObject(key)
                                if (obj != null) {
                                    val value = obj.optDouble("value")
                                    // A missing or non-numeric value reads as NaN and leaves zoom
                                    // unchanged.
                                    if (!value.isNaN()) thunder.setZoom(value.toFloat())
                                    KLog.i(TAG, "parsePcThunderMsg: 缩放倍数 $key , value=$value")
                                }
                            }
                        }
                        "focus" -> {
                            val obj = cameraJson.optJSONObject(key)
                            if (obj != null) {
                                val x = obj.optDouble("x")
                                val y = obj.optDouble("y")
                                // Both coordinates are required and are passed as given. If either
                                // is missing, only the log line runs.
                                if (!x.isNaN() && !y.isNaN()) thunder.setCameraFocusPositionInPreview(x.toFloat(), y.toFloat())
                                KLog.i(TAG, "parsePcThunderMsg: 焦点 $key , x=$x, y=$y")
                            }
                        }
                        "lens" -> {
                            val obj = cameraJson.optJSONObject(key)
                            if (obj != null) {
                                val value = obj.optDouble("value")
                                val autoParam = obj.optInt("auto", 0)
                                synchronized(exposureParams) { exposureParams[key] = autoParam }
                                if (autoParam != 0) {
                                    // Auto for lens unlocks focus rather than exposure.
                                    thunder.setCameraFocusLocked(false)
                                } else if (!value.isNaN()) {
                                    thunder.setCameraLensPosition(value.toFloat())
                                }
                                KLog.i(TAG, "parsePcThunderMsg: 焦距$key , value=$value, auto=$autoParam")
                            }
                        }
                        "temperature" -> {
                            val obj = cameraJson.optJSONObject(key)
                            if (obj != null) {
                                val value = obj.optDouble("value")
                                val autoParam = obj.optInt("auto", 0)
                                synchronized(exposureParams) { exposureParams[key] = autoParam }
                                if (autoParam != 0) {
                                    // Auto for temperature unlocks white balance.
                                    thunder.setCameraAWBLocked(false)
                                } else if (!value.isNaN()) {
                                    thunder.setCameraTemperature(value.toFloat())
                                }
                                KLog.i(TAG, "parsePcThunderMsg: 白平衡 $key , value=$value, auto=$autoParam")
                            }
                        }
                        "exposure_compensation" -> {
                            // Reads the iso auto flag from this same message first, so the check
                            // below does not depend on whether iso came before or after this key.
                            val iso = cameraJson.optJSONObject("iso")
                            if (iso != null) {
                                synchronized(exposureParams) { exposureParams["iso"] = iso.optInt("auto", 0) }
                            }
                            // A null flag means no iso auto flag has been received yet, and it
                            // counts as automatic.
                            val isAutoIso = synchronized(exposureParams) { exposureParams["iso"] }
                            // 手动感光度（auto=0）时不能设置曝光补偿
                            if (isAutoIso == null || isAutoIso != 0) {
                                val obj = cameraJson.optJSONObject(key)
                                if (obj != null) {
                                    val value = obj.optDouble("value")
                                    if (!value.isNaN()) {
                                        // Inverse of the mapping in buildCameraParamsJson: the PC
                                        // value is clamped to -24..24, shifted by 24 and divided
                                        // by 48. Example: 12 becomes (12 + 24) / 48 = 0.75.
                                        thunder.setCameraExposureCompensation((value.toFloat().coerceIn(-24.0f, 24.0f) - (-24)) / (24 - (-24)) + 0)
                                    }
                                    KLog.i(TAG, "parsePcThunderMsg: 曝光补偿 $key , value=${(value.toFloat().coerceIn(-24.0f, 24.0f) - (-24)) / (24 - (-24)) + 0}")
                                }
                            } else {
                                KLog.i(TAG, "parsePcThunderMsg: 曝光补偿： 手动感光度时不能设置曝光补偿")
                            }
                        }
                    }
                } catch (ex: Exception) {
                    KLog.e(TAG, "parsePcThunderMsg: ", ex)
                    return false
                }
            }
            result
        } catch (ex: Exception) {
            // Catches malformed JSON and exceptions thrown by audio handling or camera switching,
            // reporting them as false.
            KLog.e(TAG, "parsePcThunderMsg: ", ex)
            false
        }
    }

    /**
     * 实际设置采集参数（被串行消费任务调用）。
     * @return true=成功, false=YYThunder API 返回错误码
     */
    private fun applyCaptureParams(width: Int, height: Int, frameRate: Int, cid: String): Boolean {
        // Calibrates downward only. Without SDK 4K support, 2160x3840 drops to 1080x1920; without
        // 1080P support, 1080x1920 drops to 720x1280. A 4K request on a device with neither
        // support therefore ends at 720x1280. Other sizes pass through unchanged and are capped by
        // the 720P frame-rate list.
        KLog.i(
            TAG, "realSetCaptureParams: cid=$cid, "
                    + "w=$width, h=$height, f=$frameRate"
        )
        val thunder = AxisCenter.getService(IThunderApi::class.java) ?: return false
        val supportedResolutions = thunder.supportVideoResolutionSettings
        var calibratedWidth = width
        var calibratedHeight = height
        // res selects the SDK frame-rate list that caps the frame rate. It stays 720P unless 4K or
        // 1080P is confirmed as supported.
        var res = VideoResolution.RESOLUTION_720P // 默认
        if (calibratedWidth == 2160 && calibratedHeight == 3840) {
            if (supportedResolutions.containsKey(VideoResolution.RESOLUTION_4K)) {
                res = VideoResolution.RESOLUTION_4K
            } else {
                calibratedWidth = 1080
                calibratedHeight = 1920
            }
        }
        if (calibratedWidth == 1080 && calibratedHeight == 1920) {
            if (supportedResolutions.containsKey(VideoResolution.RESOLUTION_1080P)) {
                res = VideoResolution.RESOLUTION_1080P
            } else {
                calibratedWidth = 720
                calibratedHeight = 1280
            }
        }
        val fpsList = supportedResolutions[res]
        // Treats the last entry of that list as the maximum, or 60 when the resolution is not
        // listed. Example: if the 1080P list ends in a 30 fps entry, a 60 fps request becomes 30.
        val maxFrameRate = fpsList?.last()?.value ?: 60
        // Rates at or below the maximum pass through unchanged. For example, 20 stays 20 and gets
        // its table's default bit rate.
        val calibratedFrameRate = if (frameRate > maxFrameRate) maxFrameRate else frameRate

        // 按连接方式（cid 中含 wifi / usb）、帧率和分辨率选择码率
        val bitRate = if (cid.contains("wifi")) {
            // WIFI:
            when (calibratedFrameRate) {
                // The cid is checked for wifi first, then for usb; a cid containing neither gets
                // 4000. Example: a wifi cid at 1080x1920 and 30 fps yields 10000. Rates other than
                // 15, 24, 30 and 60 fall to the table's default.
                15 -> when {
                    calibratedWidth == 720 && calibratedHeight == 1280 -> 4000
                    calibratedWidth == 1080 && calibratedHeight == 1920 -> 6000
                    calibratedWidth == 2160 && calibratedHeight == 3840 -> 10000
                    else -> 4000
                }

                24 -> when {
                    calibratedWidth == 720 && calibratedHeight == 1280 -> 5000
                    calibratedWidth == 1080 && calibratedHeight == 1920 -> 8000
                    calibratedWidth == 2160 && calibratedHeight == 3840 -> 12000
                    else -> 5000
                }

                30 -> when {
                    calibratedWidth == 720 && calibratedHeight == 1280 -> 6000
                    calibratedWidth == 1080 && calibratedHeight == 1920 -> 10000
                    calibratedWidth == 2160 && calibratedHeight == 3840 -> 16000
                    else -> 6000
                }

                60 -> when {
                    calibratedWidth == 720 && calibratedHeight == 1280 -> 9000
                    calibratedWidth == 1080 && calibratedHeight == 1920 -> 15000
                    calibratedWidth == 2160 && calibratedHeight == 3840 -> 24000
                    else -> 9000
                }

                else -> 4000
            }
        } else {
            // USB:
            if (cid.contains("usb")) {
                // Example: a usb cid at 720x1280 and 24 fps yields 10000. A cid containing both
                // wifi and usb uses the wifi table, since wifi is checked first.
                when (calibratedFrameRate) {
                    15 -> when {
                        calibratedWidth == 720 && calibratedHeight == 1280 -> 6000
                        calibratedWidth == 1080 && calibratedHeight == 1920 -> 9000
                        calibratedWidth == 2160 && calibratedHeight == 3840 -> 15000
                        else -> 6000
                    }

                    24 -> when {
                        calibratedWidth == 720 && calibratedHeight == 1280 -> 10000
                        calibratedWidth == 1080 && calibratedHeight == 1920 -> 12000
                        calibratedWidth == 2160 && calibratedHeight == 3840 -> 20000
                        else -> 10000
                    }

                    30 -> when {
                        calibratedWidth == 720 && calibratedHeight == 1280 -> 12000
                        calibratedWidth == 1080 && calibratedHeight == 1920 -> 15000
                        calibratedWidth == 2160 && calibratedHeight == 3840 -> 24000
                        else -> 12000
                    }

                    60 -> when {
                        calibratedWidth == 720 && calibratedHeight == 1280 -> 18000
                        calibratedWidth == 1080 && calibratedHeight == 1920 -> 22000
                        calibratedWidth == 2160 && calibratedHeight == 3840 -> 36000
                        else -> 18000
                    }

                    else -> 6000
                }
            } else {
                4000
            }
        }
        KLog.i(
            TAG, "realSetCaptureParams: 校正后的参数：" +
                    " w=$calibratedWidth, h=$calibratedHeight, f=$calibratedFrameRate, bitRatee=$bitRate"
        )
        // 0 is the only SDK result treated as success; it decides both the fallback below and the
        // return value.
        val result = thunder.setVideoCaptureParameters(calibratedWidth, calibratedHeight, calibratedFrameRate, bitRate)
        KLog.i(TAG, "realSetCaptureParams: Thunder设置结果=$result")

        // 优先使用SDK实际采集格式；拿不到时，设置成功则用校正后的参数，否则保持原值
        val returnedFormat = ImageSizeNormalizer.normalize(thunder.actualCameraCaptureFormat)
            ?: if (result == 0) {
                CameraCaptureFormat(calibratedWidth, calibratedHeight, calibratedFrameRate)
            } else {
                CameraCaptureFormat(sentWidth, sentHeight, sentFrameRate)
            }
        sentWidth = returnedFormat.width
        sentHeight = returnedFormat.height
        sentFrameRate = returnedFormat.fps

        return result == 0
    }

    /**
     * 重置PC参数缓存（清除参数记忆并重建参数消费队列）。
     * 返回的 CompletableFuture 在异步清理完成后完成。
     */
    fun resetPcParamCache(): CompletableFuture<Unit> {
        // The channel swap happens under syncLock. Concurrent enqueues therefore reach either the
        // closed old channel, where they are rejected, or the new one. Cancelling the old consumer
        // drops tasks still queued, and their onHandled is not called.
        val resetFuture = CompletableFuture<Unit>()
        synchronized(syncLock) {
            taskChannel.close()
            supervisorJob.cancelChildren()
            supervisorJob = SupervisorJob()
            taskScope = CoroutineScope(Dispatchers.Default + supervisorJob)
            taskChannel = Channel(capacity = Channel.UNLIMITED)
            // 串行消费PC参数消息
            taskScope.launch {
                for (task in taskChannel) {
                    val handled = paramMutex.withLock {
                        parsePcThunderMsg(task.cid, task.traceId, task.msg, task.isCurrentCid, false)
                    }
                    task.onHandled(handled)
                }
            }
        }
        // Cleared synchronously, before the returned future completes. Audio unregistration and
        // the exposure flags are cleared later on the IO scope.
        lastWidth = null
        lastHeight = null
        lastFrameRate = null
        captureInfoList = null
        pendingSwitch.set(null)
        pendingSwitchJob?.cancel()
        pendingSwitchJob = null
        // Captured now so the asynchronous cleanup skips unregistering when a newer registration
        // has replaced this one, because that one carries a different token.
        val token = audioState.token
        CoroutineScopes.ioScope.launch {
            synchronized(audioLock) {
                if (audioState.registered && audioState.token === token) {
                    audioState.observer = null
                    AxisCenter.getService(IThunderApi::class.java)?.registerAudioEncodedFrameObserver(null)
                    audioState.registered = false
                    audioState.token = null
                }
            }
            // Cleared after audio, and only then is the future completed.
            synchronized(exposureParams) { exposureParams.clear() }
            resetFuture.complete(Unit)
        }
        KLog.i(TAG, "resetPcParamCache")
        // thenApply returns a dependent future, so cancelling or completing the returned one does
        // not affect resetFuture.
        return resetFuture.thenApply { }
    }

    /**
     * Keeps the PC's original entry as text so sendSyncClientInfoToPc can echo it back with enable
     * and reason added. frameRate is read from the entry's fps key.
     */
    data class PcCaptureInfo(val rawJson: String, val width: Int, val height: Int, val frameRate: Int)

    /**
     * Replaces any previous pending task and its job. The new job calls consumePendingSwitchApply
     * with reason timeout right away, without delay, on taskScope, so resetPcParamCache cancels it
     * along with the consumer.
     */
    private fun schedulePendingSwitchApply(task: PendingSwitchTask) {
        pendingSwitch.set(task)
        pendingSwitchJob?.cancel()
        pendingSwitchJob = taskScope.launch { consumePendingSwitchApply("timeout") }
    }

    /**
     * 切摄像头期间的"尾巴补处理"。
     * 当 reason=timeout 且已拿到采集格式、仍处于切摄中时跳过，等切摄完成后再补处理。
     */
    fun consumePendingSwitchApply(reason: String) {
        // With reason timeout, the task is kept while the SDK reports a readable format and a
        // switch still in progress, which leaves it for a later call with another reason.
        // Otherwise getAndSet takes the task, so it is consumed once even if calls race. Example:
        // the timeout job starts right after switchFrontCamera and returns while isCameraSwitching
        // is still true; a later non-timeout call then replays the message.
        val thunder = AxisCenter.getService(IThunderApi::class.java)
        if (reason == "timeout" && thunder != null && thunder.actualCameraCaptureFormat != null &&
            thunder.isCameraSwitching) {
            return
        }
        val task = pendingSwitch.getAndSet(null) ?: return
        // Dropping the job reference after cancelling keeps a stale timeout job from being
        // cancelled again by later schedules.
        pendingSwitchJob?.cancel()
        pendingSwitchJob = null
        // A task whose connection is no longer current is dropped without replay.
        if (task.isCurrentCid()) {
            KLog.i(TAG, "consumePendingSwitchApply: 切摄完成，补处理采集参数, reason=$reason, cid=${task.cid}")
            CoroutineScopes.ioScope.launch {
                // Takes the same mutex as the queue consumer, so a replay does not overlap a
                // queued parse. consumeOnError=true rules out another switch or audio handling.
                paramMutex.withLock {
                    val msg = task.msg
                    if (msg != null) {
                        parsePcThunderMsg(task.cid, task.traceId, msg, task.isCurrentCid, true)
                    } else if (task.isCurrentCid()) {
                        lockCameraParam(task.cid)
                    }
                }
            }
        }
    }

    /**
     * 把当前相机参数同步给PC
     */
    fun sendAutoParamToPc(traceId: Int, cid: String) {
        // Building with isAuto=true also refreshes the stored sent, target and last values from
        // the actual capture format.
        val msg = buildCameraParamsJson(true)
        // Kotlin encodes as UTF-8, so len is the byte count, which exceeds the character count for
        // non-ASCII text such as some device names.
        val msgBytes = msg.toByteArray()
        KLog.i(TAG, "sendAutoParamToPc: len=${msgBytes.size}, msg=$msg")
        sendVirtualCameraMessage(cid, traceId, MSG_TYPE_SYNC_PARAM, msgBytes, msgBytes.size)
    }

    /**
     * 同步手机设备信息给PC，包含按当前设备能力和会员状态计算 enable/reason 的 captureInfoList
     */
    fun sendSyncClientInfoToPc(traceId: Int, cid: String) {
        // Without a cached list, only device info is sent, with no camera object.
        val json = buildDeviceInfoJson()
        val list = captureInfoList
        if (list != null) {
            val thunder = AxisCenter.getService(IThunderApi::class.java)
            val supportedResolutions = thunder?.supportVideoResolutionSettings ?: emptyMap()
            val vipInfo = ServiceAccessor.vipService()?.vipInfo?.value
            val isVip = vipInfo?.hasActiveVip() == true
            val arr = JSONArray()
            for (info in list) {
                val reason = mutableListOf<String>()
                val resolution = findResolutionByDimensions(info.width, info.height)
                val is15fps = info.frameRate == 15
                val targetFps = VideoFPS.entries.firstOrNull { it.value == info.frameRate }
                val fpsList = if (resolution != null) supportedResolutions[resolution] else null
                // Example: an entry of 1920x1080 at 24 fps matches 1080P and is SDK-supported only
                // if the 1080P list contains FPS_24, while 15 fps passes whenever the resolution
                // is listed at all. An unmatched size, or a rate that is neither 15 nor a listed
                // VideoFPS, is always unsupported.
                val isThunderSupport = fpsList != null && (is15fps || targetFps != null && fpsList.contains(targetFps))
                // Reasons are collected independently, so one entry can carry both disable4K and
                // no_vip. enable is true only when the SDK supports the entry and no reason was
                // added.
                if (resolution == VideoResolution.RESOLUTION_4K &&
                    !supportedResolutions.containsKey(VideoResolution.RESOLUTION_4K)) {
                    reason.add("disable4K")
                }
                if (!isVip) {
                    // Same VIP rule as getCaptureParamError: 1080P, 4K or 60 fps.
                    val needsVip = resolution == VideoResolution.RESOLUTION_1080P ||
                        resolution == VideoResolution.RESOLUTION_4K ||
                        info.frameRate == VideoFPS.FPS_60.value
                    if (needsVip) {
                        reason.add("no_vip")
                    }
                }
                // rawJson came from JSONObject.toString, so parsing it back restores the PC's
                // fields, and any existing enable or reason is overwritten.
                val jsonObj = JSONObject(info.rawJson)
                jsonObj.put("enable", isThunderSupport && reason.isEmpty())
                jsonObj.put("reason", JSONArray(reason))
                arr.put(jsonObj)
            }
            val cameraJson = JSONObject()
            cameraJson.put("captureInfoList", arr)
            json.put("camera", cameraJson)
        }
        val msg = json.toString()
        val msgBytes = msg.toByteArray()
        KLog.i(TAG, "sendSyncClientInfoToPc: len=${msgBytes.size}, msg=$msg")
        sendVirtualCameraMessage(cid, traceId, MSG_TYPE_DEVICE_INFO, msgBytes, msgBytes.size)
    }

    /** 按宽高查找分辨率档位（横竖均可匹配），找不到返回 null */
    private fun findResolutionByDimensions(width: Int, height: Int): VideoResolution? {
        // Example: 1080x1920 and 1920x1080 both match an entry whose w and h are those two numbers
        // in either order. The first match in enum order wins.
        return VideoResolution.entries.find {
            (it.w == width && it.h == height) ||
            (it.w == height && it.h == width)
        }
    }

    /** 缓存 PC 下发的采集配置列表，用于反馈支持与禁用原因 */
    private fun updatePcCaptureInfoList(json: JSONObject) {
        // The cached list is replaced only when the captureInfoList key is present. A present but
        // non-array value yields an empty list, and non-object items become entries with zero
        // width, height and fps.
        val camera: JSONObject = json.optJSONObject("camera") ?: json
        if (!camera.has("captureInfoList")) return
        val arr = camera.optJSONArray("captureInfoList") ?: JSONArray()
        val list = mutableListOf<PcCaptureInfo>()
        for (i in 0 until arr.length()) {
            val item = arr.optJSONObject(i) ?: JSONObject()
            list.add(PcCaptureInfo(item.toString(), item.optInt("width", 0), item.optInt("height", 0), item.optInt("fps", 0)))
        }
        captureInfoList = list
        KLog.i(TAG, "updatePcCaptureInfoList: size=${captureInfoList?.size}")
    }

    /**
     * 检测设备是否支持 4K 视频采集上报。
     * 判断逻辑：
     * 1. 是否为会员
     * 2. 通过 SDK 支持的分辨率设置来判断
     * 3. 若不满足条件，则不允许 4K
     */
    private fun is4kSupported(): Boolean {
        // A non-VIP user gets false before the SDK is queried. The result feeds both capture
        // validation and the is4kSupporttedDevice flag in device info.
        val vip = ServiceAccessor.vipService()
        val vipInfo = vip?.vipInfo?.value
        if (vipInfo == null || !vipInfo.hasActiveVip()) {
            KLog.i(TAG, "is4kSupporttedDevice: 非会员，不允许使用4K")
            return false
        }
        val thunder = AxisCenter.getService(IThunderApi::class.java)
        val has4k = thunder?.supportVideoResolutionSettings?.containsKey(VideoResolution.RESOLUTION_4K) == true
        KLog.v(TAG, "is4kSupporttedDevice: isMobileVip=true, has4KCapability=$has4k")
        return has4k
    }

    /** 构建设备信息 JSON */
    private fun buildDeviceInfoJson(): JSONObject {
        // Builds a new object on every call, used as the base for both parameter-sync and
        // device-info messages. uid falls back to 0 without a login service, and both VIP flags
        // are false when VIP info is unavailable.
        val vip = ServiceAccessor.vipService()
        val vipInfo = vip?.vipInfo?.value
        val json = JSONObject()
        json.put("name", Build.MODEL)
        json.put(
            "hdid",
            HiidoSDK.instance().getHdidSync(AppContextHolder.getAppContext())
        )
        json.put("os", "android")
        json.put("is4kSupporttedDevice", if (is4kSupported()) 1 else 0)
        json.put("protocolVersion", 2)
        json.put(
            "clientVersion",
            VersionUtils.getVersionName(AppContextHolder.getAppContext())
        )
        json.put("package", AppContextHolder.getAppContext().packageName)
        json.put(
            "uid",
            ServiceAccessor.loginService()?.getUid() ?: 0L
        )
        json.put("isMobileVip", vipInfo?.hasActiveVip() == true)
        json.put("isRealMobileVip", vipInfo?.hasFreeAccess() == true)
        return json
    }

    /**
     * 显示一条toast信息到PC端用户面前（级别固定为 warn）
     */
    private fun sendUserToast(traceId: Int, cid: String, message: String) {
        val levelValue = "warn"
        // Any level outside info, warn and error falls back to info; with the fixed value, warn is
        // sent.
        val toastLevel = setOf("info", "warn", "error").let { if (levelValue in it) levelValue else "info" }
        val json = JSONObject()
        json.put("type", "toast")
        json.put("level", toastLevel)
        json.put("message", message)
        val msg = json.toString()
        val msgBytes = msg.toByteArray()
        KLog.i(TAG, "sendUserToastToPc: len=${msgBytes.size}, msg=$msg")
        sendVirtualCameraMessage(cid, traceId, MSG_TYPE_USER, msgBytes, msgBytes.size)
    }


    companion object {
        /* ── 虚拟摄像头消息类型 ── */
        private const val MSG_TYPE_SYNC_PARAM = 5
        private const val MSG_TYPE_DEVICE_INFO = 10
        private const val MSG_TYPE_USER = 11

        private const val TAG = "PcLiveMessageUtils"
        /**
         * Returns immediately and sends on the IO scope. The message is dropped with no error when
         * the thunder service is unavailable, and callers get no result.
         */
        fun sendVirtualCameraMessage(cid: String?, traceId: Int, msgType: Int, data: ByteArray?, len: Int) {
            CoroutineScopes.ioScope.launch {
                KLog.i(
                    TAG, "sendVirtualCameraMessage: cid=" + cid + ", traceId=" + traceId +
                            ", msgType=" + msgType + ", len=" + len
                )
                val thunder = AxisCenter.getService(
                    IThunderApi::class.java
                )
                thunder?.sendVirtualCameraMessage(cid, traceId, msgType, data, len)
            }
        }
    }

    /**
     * A null msg marks a lock-only replay scheduled by scheduleSwitchWithCallback; a non-null msg
     * holds the full PC message to reparse after the switch.
     */
    class PendingSwitchTask(
        val cid: String,
        val traceId: Int,
        val msg: String?,
        val isCurrentCid: () -> Boolean,
    )

}
