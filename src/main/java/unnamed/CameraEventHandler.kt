/*
 * Receives engine callbacks through the base event handler and logs them. Camera events go out to
 * every registered CameraEventCallback, while audio capture and error events go to optional single
 * callbacks. Timing marks from System.nanoTime feed five VideoMetricsCollector instances: progress
 * events update a sample, and failure events complete it. The handler lists are
 * CopyOnWriteArrayList, so each dispatch loop iterates a snapshot, and adding or removing handlers
 * from another thread does not disturb a loop already running. Every override calls super before
 * doing its own work.
 */
package unnamed

import com.pelmezo.livesdk.ThunderEventHandler
import com.yy.yycampro.home.impl.thunder.AudioRecordStateListener
import java.util.concurrent.CopyOnWriteArrayList
import tv.athena.klog.api.KLog

class CameraEventHandler : ThunderEventHandler() {
    private val TAG = "AbsThunderEventHandler"

    private val cameraHandlers = CopyOnWriteArrayList<CameraEventCallback>()
    private val audioRecordListeners = CopyOnWriteArrayList<AudioRecordStateListener>()

    /**
     * Replaced whole by each onLocalVideoStats report; until the first report it holds a default
     * LocalVideoStats.
     */
    var localVideoStats: LocalVideoStats = LocalVideoStats()

    /**
     * Volatile, so a callback set on one thread is seen by whichever thread delivers engine
     * events; while it is null, MIC state changes are only logged.
     */
    @Volatile
    var audioCaptureCallback: AudioCaptureStatusCallback? = null

    /**
     * Receives the raw error code from onError; runCatching there swallows anything it throws.
     */
    @Volatile
    var errorCallback: ((Int) -> Unit)? = null

    fun addCameraHandler(handler: CameraEventCallback) {
        KLog.i(TAG, "addCameraEventHandler: handler=$handler")
        // Checking contains first means registering the same handler again leaves the list
        // unchanged.
        if (!cameraHandlers.contains(handler)) {
            cameraHandlers.add(handler)
        }
        KLog.i(TAG, "addCameraEventHandler: current handlers count=${cameraHandlers.size}")
    }

    fun addAudioRecordListener(listener: AudioRecordStateListener) {
        audioRecordListeners.addIfAbsent(listener)
    }

    fun removeAudioRecordListener(listener: AudioRecordStateListener) {
        audioRecordListeners.remove(listener)
    }

    fun notifySwitchCamera(front: Boolean) {
        KLog.i(TAG, "notifySwitchCamera $front")
        cameraHandlers.forEach {
            it.onCameraSwitchEvent(front)
        }
    }

    fun removeCameraHandler(handler: CameraEventCallback) {
        KLog.i(TAG, "removeCameraEventHandler: handler=$handler")
        cameraHandlers.remove(handler)
        KLog.i(TAG, "removeCameraEventHandler: current handlers count=${cameraHandlers.size}")
    }

    override fun onVideoSizeChanged(cameraId: String?, width: Int, height: Int, rotation: Int) {
        super.onVideoSizeChanged(cameraId, width, height, rotation)
        KLog.i(TAG, "onVideoSizeChanged $cameraId, width = $width, height = $height, rotation = $rotation")
    }

    override fun onCameraFirstPreviewFrame() {
        super.onCameraFirstPreviewFrame()
        KLog.i(TAG, "onCameraFirstPreviewFrame")
        val currentTimeNanos = System.nanoTime()
        // Only the arrival time of the first preview frame is recorded, as an update rather than a
        // completed sample.
        firstFrameStats.updateSample(VideoBoundaryMark(currentTimeNanos))
        cameraHandlers.forEach { it.onCameraFirstPreviewFrame() }
    }

    override fun onCameraOpenSuccess() {
        super.onCameraOpenSuccess()
        KLog.i(TAG, "onCameraOpenSuccess")
        cameraHandlers.forEach {
            it.onCameraReady()
        }
    }

    override fun onCameraParameterChanged(paramName: String, storeKey: Int, cameraId: Int) {
        super.onCameraParameterChanged(paramName, storeKey, cameraId)
        cameraHandlers.forEach {
            it.onParameterChanged(paramName, storeKey, cameraId)
        }
    }

    override fun onVideoCaptureStatus(status: Int) {
        super.onVideoCaptureStatus(status)
        cameraHandlers.forEach {
        }
    }

    override fun onAudioCaptureStatus(state: Int) {
        super.onAudioCaptureStatus(state)
        KLog.i(TAG, "onAudioCaptureStatus status=$state")
        try {
            // Exceptions from the host callback are caught and logged, so they do not propagate
            // back into the engine's callback.
            audioCaptureCallback?.invoke(state)
        } catch (e: Exception) {
            KLog.e(TAG, "宿主MIC状态通知失败", e)
        }
    }

    override fun onAudioRecordState(state: Int, duration: Int) {
        super.onAudioRecordState(state, duration)
        val size = audioRecordListeners.size
        KLog.i(TAG, "onAudioRecordState errorCode=$state, duration=$duration, listeners=$size")
        for (listener in audioRecordListeners) {
            listener.onAudioRecordState(state, duration)
        }
    }

    override fun onFirstLocalVideoFrameSent(code: Int) {
        super.onFirstLocalVideoFrameSent(code)
        sentFrameStats.updateSample(VideoBoundaryMark(System.nanoTime()))
    }

    override fun onLocalVideoStats(stats: LocalVideoStats) {
        super.onLocalVideoStats(stats)
        KLog.i(TAG, "onLocalVideoStats $stats")
        localVideoStats = stats
    }

    override fun onLocalVideoStatusChanged(state: Int, errorReason: Int) {
        super.onLocalVideoStatusChanged(state, errorReason)
        // A zero errorReason records nothing; any other value completes the sample with that
        // reason as its error code, e.g. reason 5 gives errorCode "5".
        if (errorReason != 0) {
            videoStatusStats.completeSample(
                VideoBoundaryMark(System.nanoTime(), errorCode = errorReason.toString()))
        }
    }

    override fun onPublishStreamToCDNStatus(cdnUrl: String?, status: Int) {
        super.onPublishStreamToCDNStatus(cdnUrl, status)
        val mark = VideoBoundaryMark(System.nanoTime(), errorCode = status.toString())
        // Status 0 updates the CDN sample and any other status completes it, e.g. status 3
        // completes it with errorCode "3".
        if (status == 0) {
            cdnStatusStats.updateSample(mark)
        } else {
            cdnStatusStats.completeSample(mark)
        }
    }

    override fun onError(error: Int) {
        super.onError(error)
        KLog.i(TAG, "onError $error")
        // The metric is recorded before the callback runs, so a failing callback cannot skip it.
        errorStats.completeSample(VideoBoundaryMark(System.nanoTime(), errorCode = error.toString()))
        runCatching {
            errorCallback?.invoke(error)
        }
    }

    /**
     * One collector per event kind: first preview frame, errors, first sent frame, CDN publish
     * status and local video status.
     */
    private val firstFrameStats = VideoMetricsCollector()
    private val errorStats = VideoMetricsCollector()
    private val sentFrameStats = VideoMetricsCollector()
    private val cdnStatusStats = VideoMetricsCollector()
    private val videoStatusStats = VideoMetricsCollector()
}
