/*
 * Keeps the camera zoom state for the beauty preview. Pinch events from the lazily built scale
 * listener and direct calls both end in performCameraZoom, which rounds the value, sends it to the
 * camera API and updates the zoom and gear flows. A coroutine started in init combines the
 * preview, front-camera and PK-state flows to enable or disable zoom, reset the zoom values and
 * show or hide the gear view. One replaceable job hides the gear view five seconds after it is
 * shown. The mutable vars are shared by the listener, the collector and outside callers.
 */
package tv.athena.live.beauty.ui.zoom

import android.view.ScaleGestureDetector
import android.view.ScaleGestureDetector.SimpleOnScaleGestureListener
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.focus.FocusComponentViewModel
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.CommonHelpers
import unnamed.LogFormatter
import unnamed.LogUtil
import unnamed.PlaybackModeHolder

class CameraZoomRepository(
    private val cameraModule: BeautyManager,
    private val scope: CoroutineScope,
    private val focusComponent: FocusComponentViewModel
) {

    /**
     * Holds the pending auto-hide timer so that a new show request can cancel it; at most one
     * timer is alive at a time.
     */
    private var delayHideJob: Job? = null

    // 相机的缩放的级别
    enum class ZoomGear(val gear: Float, val gearName: String) {
        GEAR1(1.0f, "1"), GEAR2(3.0f, "3"), GEAR3(5.0f, "5")
    }

    // 缩放是否可用(UI状态)
    val zoomEnabled = MutableStateFlow(false)

    // 相机的缩放是否支持
    val zoomSupported = true

    // 档位状态的管理: 初始是gear1
    val zoomGear = MutableStateFlow(ZoomGear.GEAR1)

    /**
     * Last zoom accepted by performCameraZoom after rounding to one decimal. It is stored even
     * when the camera call fails, and both pinch directions start from it.
     */
    var currentZoom = 1.0f

    /**
     * Scale factor of the previous handled pinch event. It is reset to 1 at each gesture start and
     * when zoom becomes disabled, and it is updated only when the factor differs.
     */
    var lastScaleFactor = 1.0f

    /**
     * Zoom at the start of the current pinch; onScaleEnd compares it with the final zoom to tell a
     * zoom-in from a zoom-out.
     */
    var scaleStartZoom: Float? = null

    // 当前缩放值
    val zoomFlow = MutableStateFlow(1.0f)

    /**
     * Built on the first access of value, so no listener exists until a caller asks for one.
     */
    val scaleGestureListener = lazy {
        createScaleGestureListener(this)
    }

    // 档位视图是否显示
    val gearViewVisible = MutableStateFlow(true)

    init {
        scope.launch { listenerCameraStatus() }
    }

    /**
     * force skips only the same-value check, and the MAX_ZOOM check always applies. Returns true
     * only when a camera API exists and setZoom returns zero or more.
     */
    fun performCameraZoom(scale: Float, force: Boolean): Boolean {
        // Runs before any early return, so even an ignored request restarts the five-second hide
        // timer.
        showZoomGearView(true)
        // Rounds to one decimal, so 2.34 becomes 2.3; a result that cannot be parsed falls back to
        // 1.
        val zoomScale = String.format(Locale.US, "%.1f", scale).toFloatOrNull() ?: 1f
        if (zoomScale > MAX_ZOOM) {
            BeautyLog.logInfo(TAG, "performCameraZoom: ignore, outOf max[${MAX_ZOOM}], set=$zoomScale")
            return false
        }
        if (zoomScale == currentZoom && !force) {
            BeautyLog.logInfo(
                TAG,
                "performCameraZoom: ignore, hitOutside[${MIN_ZOOM}, ${cameraModule.store.getYlkCameraApi()?.getMaxZoom() ?: MIN_ZOOM}], set=$zoomScale"
            )
            return false
        }
        // 没有相机时不算成功
        val ret = cameraModule.store.getYlkCameraApi()?.setZoom(zoomScale)
        // A null result means there is no camera; it counts as failure but is not logged here.
        val isSuc = ret != null && ret >= 0f
        if (ret != null && !isSuc) {
            LogFormatter.logWithBoolean(
                LogFormatter.floatPairMessage("setCameraZoom: setValue=", zoomScale, ", returnValue=", ret, ", isSuc="),
                isSuc,
                TAG
            )
        }

        BeautyLog.logInfo(TAG, "performCameraZoom: zoomScale=$zoomScale, ret=$isSuc")

        // 根据缩放值更新档位
        when {
            // Gear boundaries by example: 2.9 gives GEAR1, 3.0 and 4.9 give GEAR2, and 5.0 and
            // above give GEAR3. The second branch only sees values of 3 or more, because smaller
            // ones are caught first.
            zoomScale < ZoomGear.GEAR2.gear -> {
                zoomGear.tryEmit(ZoomGear.GEAR1)
            }
            zoomScale >= ZoomGear.GEAR1.gear && zoomScale < ZoomGear.GEAR3.gear -> {
                zoomGear.tryEmit(ZoomGear.GEAR2)
            }
            else -> {
                zoomGear.tryEmit(ZoomGear.GEAR3)
            }
        }
        // State is updated even when setZoom failed, so the UI follows the requested value.
        currentZoom = zoomScale
        zoomFlow.tryEmit(zoomScale)

        return isSuc
    }

    // 显示和隐藏档位
    fun showZoomGearView(toShow: Boolean) {
        LogUtil.logWithBoolean("showZoomGearView: ", TAG, toShow)
        if (toShow) {
            gearViewVisible.tryEmit(true)
            delayHideJob?.cancel()
            delayHideJob = scope.launch {
                delay(5000)
                BeautyLog.logInfo(TAG, "delayHideZoomGearView: done")
                gearViewVisible.tryEmit(false)
            }
        } else {
            delayHideJob?.cancel()
            delayHideJob = null
            gearViewVisible.tryEmit(false)
        }
    }

    private fun createScaleGestureListener(repository: CameraZoomRepository) = object : SimpleOnScaleGestureListener() {

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val sca = detector.scaleFactor
            val lastScaleValue = repository.lastScaleFactor
            // An equal factor is skipped, and lastScaleFactor is left unchanged.
            val changed: Boolean = if (sca == lastScaleValue) {
                BeautyLog.logInfo(TAG, "handleCameraZoom: ignore the same scale value $sca")
                false
            } else {
                val startZoom = repository.currentZoom
                if (lastScaleValue < sca) {
                    // Growing: the new zoom comes from CommonHelpers.scaleAndOffset using the
                    // current zoom. It is then capped at the camera's max zoom, or at MIN_ZOOM
                    // when there is no camera.
                    val value = CommonHelpers.scaleAndOffset(sca, lastScaleValue, ZOOM_OFFSET_RATE, startZoom)
                    val maxZoom = cameraModule.store.getYlkCameraApi()?.getMaxZoom() ?: MIN_ZOOM
                    val ret = if (value > maxZoom) {
                        cameraModule.store.getYlkCameraApi()?.getMaxZoom() ?: MIN_ZOOM
                    } else {
                        value
                    }
                    repository.performCameraZoom(ret, false)
                } else {
                    // Shrinking: each unit the factor drops below the last one costs five zoom
                    // units. For example, zoom 3, last factor 1.0 and factor 0.9 give 3 - 0.1 * 5
                    // = 2.5. The result is floored at MIN_ZOOM.
                    var value = startZoom - (lastScaleValue - sca) * ZOOM_OFFSET_RATE
                    if (value < MIN_ZOOM) {
                        value = MIN_ZOOM
                    }
                    repository.performCameraZoom(value, false)
                }
            }
            if (changed) {
                repository.lastScaleFactor = sca
            }
            return super.onScale(detector)
        }

        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            BeautyLog.logInfo(TAG, "--- onScaleBegin: ${detector.scaleFactor}")
            // Resets the baseline to 1 so the first onScale compares against a neutral factor, and
            // records the starting zoom for onScaleEnd.
            repository.lastScaleFactor = MIN_ZOOM
            repository.scaleStartZoom = repository.currentZoom
            return super.onScaleBegin(detector)
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            BeautyLog.logInfo(TAG, "--- onScaleEnd: ${detector.scaleFactor}")
            // Reports only when a gesture start was recorded and a preview repository exists.
            // trgr_gest is 1 when the final zoom is above the start and 2 otherwise, including no
            // change, and the zoom is sent with one decimal.
            repository.scaleStartZoom?.let {
                focusComponent.previewRepo?.let { statistics ->
                    val zoomFactor = repository.currentZoom
                    // 两指放大
                    val big = zoomFactor > it

                    BeautyLog.logDebug(
                        "CameraFillingLightStatistics",
                        "reportCameraZoomScaleGestureStop: isZoomBig=$big, zoomFactor=$zoomFactor"
                    )
                    val sceneType = statistics.sceneTypeParams()
                    statistics.provider.config.statisticsReportProvider.reportEvent(
                        "60132413",
                        "n2212",
                        mapOf(
                            "trgr_scene_type" to sceneType.toString(),
                            "trgr_gest" to (if (big) 1 else 2).toString(),
                            "zoom_mult" to String.format("%.1f", zoomFactor)
                        )
                    )
                }
            }

            super.onScaleEnd(detector)
        }
    }

    private suspend fun listenerCameraStatus() {
        // Each flow change recomputes a flag that is true when the camera is not previewing, is
        // the front camera, or is in the JoyPk mode instance. distinctUntilChanged makes the
        // collector run only when that flag flips.
        combine(
            cameraModule.store.getEffectDataSource().cameraPreviewedFlow(),
            cameraModule.store.getEffectDataSource().frontCameraFlow(),
            cameraModule.store.getEffectDataSource().pkStateFlow()
        ) { isPreview, isFrontCamera, pkState ->
            // 非预览 or 前置 => 都不处于支持状态
            val enable = !isPreview || isFrontCamera || (pkState == PlaybackModeHolder.JoyPkMode)
            BeautyLog.logInfo(TAG, "listenerCameraStatus: isPreview=$isPreview, isFrontCamera=$isFrontCamera, pkState=$pkState")
            enable
        }.distinctUntilChanged().collect {
            BeautyLog.logInfo(TAG, "handleCameraZoomDisableStatue: disable=$it")
            // UI状态为反
            zoomEnabled.tryEmit(!it)
            // 需要重置时强制回到1档
            if(cameraModule.store.getEffectDataSource().zoomResetState().value == true ) {
                // Forced so that the reset reaches the camera even when currentZoom is already 1.
                performCameraZoom(MIN_ZOOM, true)
            }
            showZoomGearView(!it)
            if (it) {
                // 不可用时重置为1档
                this@CameraZoomRepository.lastScaleFactor = MIN_ZOOM
                this@CameraZoomRepository.currentZoom = MIN_ZOOM
            } else {
                printCameraInfo()
            }
        }
    }

    private fun printCameraInfo() {
        BeautyLog.logInfo(
            TAG,
            "printCameraInfo: isZoomSupport=$zoomSupported, min.maxZoom=[$MIN_ZOOM, ${cameraModule.store.getYlkCameraApi()?.getMaxZoom()
                ?: MIN_ZOOM}], zoomGear=${zoomGear.value.gearName}" + ", isFrontCamera=${cameraModule.store.getEffectDataSource().currentCameraApi()?.isFrontCamera()}"
        )
    }

    companion object {
        const val	TAG	= "CameraZoomRepository"
        /**
         * MAX_ZOOM bounds every request, while the camera's own max zoom only caps pinch zoom-in.
         */
        const val	MIN_ZOOM	= 1.0f
        const val	MAX_ZOOM	= 10f
        const val	ZOOM_OFFSET_RATE		= 5f // zoom偏移率
    }
}
