/*
 * Turns the engine's preview start and stop callbacks into coroutine flows and a preview timer.
 * The constructor registers the service as a preview listener. onStartPreview emits true, adds the
 * camera event handler and records the start time. onStopPreview emits false and clears the time.
 * destroy emits false and removes both the preview listener and the camera event handler.
 */
package tv.athena.live.beauty.core.framewrok

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.beauty.innovation.adapter.api.IAthThunderEngineApi
import tv.athena.live.beauty.innovation.adapter.api.IYLKCameraApi
import unnamed.BaseService
import unnamed.BeautyLog
import unnamed.CameraEventHandler
import unnamed.ICameraService
import unnamed.IPreviewListener

class CameraServiceImpl(
    private val cameraApi: IYLKCameraApi?,
    private val thunderEngineApi: IAthThunderEngineApi?
) : BaseService(), ICameraService, IPreviewListener {

    /**
     * The hashCode suffix tells apart log lines from different instances.
     */
    val logTag: String
        get() = "CameraServiceImpl@${hashCode()}"

    override fun getCurrentCameraApi(): IYLKCameraApi? = cameraApi

    /**
     * The flow is created on first access, which may come from a getter or from a preview
     * callback.
     */
    private val previewStateLazy = lazy { MutableStateFlow(false) }
    override fun getPreviewState(): MutableStateFlow<Boolean> = previewStateLazy.value

    private val cameraReOpenLazy = lazy { MutableSharedFlow<Boolean>() }
    override fun getCameraReOpenEvents(): MutableSharedFlow<Boolean> = cameraReOpenLazy.value

    private val cameraSwitchLazy = lazy { MutableSharedFlow<Boolean>() }
    override fun getCameraSwitchEvents(): MutableSharedFlow<Boolean> = cameraSwitchLazy.value

    private var startTimeMillis: Long = 0
    /**
     * Measured from the last onStartPreview, which is the only place that sets a nonzero start
     * time.
     */
    override fun getPreviewDurationMillis(): Long = System.currentTimeMillis() - startTimeMillis

    override fun getPreviewingState(): MutableStateFlow<Boolean> {
        return previewingFlow
    }

    private val previewingFlow = MutableStateFlow(false)
    private val cameraEventHandler = CameraEventHandler(this)

    init {
        BeautyLog.logInfo(logTag, "new CameraServiceImpl@${hashCode()}, cameraEventHandler=$cameraEventHandler")
        // Registration happens at construction, so callbacks can arrive before any getter is used.
        thunderEngineApi?.addPreviewListener(this)
    }

    override fun destroy() {
        BeautyLog.logInfo(logTag, "destroy")
        // tryEmit on a MutableStateFlow always succeeds, because it only replaces the value.
        previewStateLazy.value.tryEmit(false)
        thunderEngineApi?.removePreviewListener(this)
        cameraApi?.removeCameraEventHandler(cameraEventHandler)
        startTimeMillis = 0
    }

    override fun onStartPreview() {
        BeautyLog.logInfo(logTag, "onStartPreview")
        previewStateLazy.value.tryEmit(true)
        // The handler is added on each start but removed only in destroy, not in onStopPreview.
        cameraApi?.addCameraEventHandler(cameraEventHandler)
        startTimeMillis = System.currentTimeMillis()
    }

    override fun onStopPreview() {
        BeautyLog.logInfo(logTag, "onStopPreview")
        previewStateLazy.value.tryEmit(false)
        startTimeMillis = 0
    }

    class EmptyMarker
}
