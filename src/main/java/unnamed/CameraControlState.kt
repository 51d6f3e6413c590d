package unnamed

import com.yy.yycampro.camera.api.CameraAutoExposureState
import com.yy.yycampro.camera.api.CameraAutoFocusState
import com.yy.yycampro.camera.api.CameraAutoWhiteBalanceState
import com.yy.yycampro.camera.api.CameraExposureMode
import com.yy.yycampro.camera.api.CameraFocusMode
import com.yy.yycampro.camera.api.CameraTemperatureSource

/**
 * 相机控制状态快照。
 *
 * @property cameraId 当前相机 ID。
 * @property exposureMode 当前曝光控制模式。
 * @property focusMode 当前对焦控制模式。
 * @property requestedExposureIso 请求下发的 ISO。
 * @property actualExposureIso 实际回读的 ISO。
 * @property requestedExposureDurationSeconds 请求下发的曝光时长（秒）。
 * @property actualExposureDurationSeconds 实际回读的曝光时长（秒）。
 * @property requestedLensPosition 请求下发的镜头位置。
 * @property actualLensPosition 实际回读的镜头位置。
 * @property autoExposureState AE 状态。
 * @property autoFocusState AF 状态。
 * @property autoWhiteBalanceState AWB 状态。
 * @property awbBaseline 当前白平衡基线。
 * @property observedTemperatureKelvin 当前观测到的 Kelvin 温度（如果有）。
 * @property observedTemperatureSource 温度来源。
 * @property frameNumber 最新 result 对应帧号。
 * @property sensorTimestampNs 最新 result 对应传感器时间戳。
 * @property stabilization 稳定器状态快照。
 * @property requestedExposureLocked 当前请求层面的 AE 锁定状态。
 */
data class CameraControlState(
    val cameraId: String?=null,
    val exposureMode: CameraExposureMode=CameraExposureMode.AUTO,
    val focusMode: CameraFocusMode=CameraFocusMode.CONTINUOUS_AUTO,
    val requestedExposureIso: Float=0f,
    val actualExposureIso: Float=0f,
    val requestedExposureDurationSeconds: Float=0f,
    val actualExposureDurationSeconds: Float=0f,
    val requestedLensPosition: Float=0f,
    val actualLensPosition: Float=0f,
    val autoExposureState: CameraAutoExposureState=CameraAutoExposureState.UNKNOWN,
    val autoFocusState: CameraAutoFocusState=CameraAutoFocusState.UNKNOWN,
    val autoWhiteBalanceState: CameraAutoWhiteBalanceState=CameraAutoWhiteBalanceState.UNKNOWN,
    val awbBaseline: CameraAwbBaseline?=null,
    val observedTemperatureKelvin: Float?=null,
    val observedTemperatureSource: CameraTemperatureSource=CameraTemperatureSource.NONE,
    val frameNumber: Long=-1L,
    val sensorTimestampNs: Long=0L,
    val stabilization: CameraStabilizationState=CameraStabilizationState(),
    val requestedExposureLocked: Boolean=false
)
