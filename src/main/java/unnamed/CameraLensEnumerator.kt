/*
 * Reads camera2 characteristics from the system CameraManager, either to describe every lens or to
 * test whether one camera id faces front. Both public methods get the manager from the application
 * context and give an empty list or false when the service is missing. Errors are contained at two
 * levels: a lens whose read throws is logged and left out, and a failure listing the ids gives an
 * empty list.
 */
package unnamed

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import com.yy.yycampro.camera.api.CameraLensFacing
import com.yy.yycampro.camera.log.CameraLog
import tv.athena.klog.api.KLog

/**
 * 镜头枚举工具
 */
object CameraLensEnumerator {

    private val log = CameraLog.logger(CameraLog.Category.CAPTURE, "CameraLensEnumerator")

    /**
     * 列出 CameraManager 下所有镜头，返回结构化信息。
     */
    fun listCameras(context: Context): List<CameraLensInfo> {
        val manager = context.applicationContext.getSystemService(Context.CAMERA_SERVICE) as? CameraManager ?: return emptyList()
        return runCatching {
            val ids = manager.cameraIdList
            // Each id is read in its own runCatching, so one broken lens drops only that entry,
            // not the whole list.
            ids.mapNotNull { id ->
                runCatching { readCameraInfo(manager, id) }
                    .onFailure {
                        KLog.w(log.category.tag, CameraLog.formatMessage(log.component, "镜头 $id 读取失败 ${it.message}"))
                    }
                    .getOrNull()
            }
        }.getOrElse { emptyList() }
    }

    /**
     * 便捷方法：根据 ID 判断是否为前置。
     */
    fun isFrontCamera(context: Context, cameraId: String): Boolean {
        val manager = context.applicationContext.getSystemService(Context.CAMERA_SERVICE) as? CameraManager ?: return false
        val facing = runCatching {
            // An unknown id or any other thrown error becomes UNKNOWN, so the method answers false
            // instead of throwing.
            toLensFacing(manager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.LENS_FACING))
        }.getOrElse { CameraLensFacing.UNKNOWN }
        return facing == CameraLensFacing.FRONT
    }

    /**
     * Null, when the key is absent, and unrecognised values both map to UNKNOWN.
     */
    private fun toLensFacing(facing: Int?): CameraLensFacing {
        return when (facing) {
            CameraCharacteristics.LENS_FACING_FRONT -> CameraLensFacing.FRONT
            CameraCharacteristics.LENS_FACING_BACK -> CameraLensFacing.BACK
            CameraCharacteristics.LENS_FACING_EXTERNAL -> CameraLensFacing.EXTERNAL
            else -> CameraLensFacing.UNKNOWN
        }
    }

    private fun readCameraInfo(manager: CameraManager, id: String): CameraLensInfo {
        val characteristics = manager.getCameraCharacteristics(id)
        // A missing key yields an empty list rather than null.
        val focalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)?.toList()?.orEmpty()
            ?: emptyList()
        val capabilities = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)?.toSet() ?: emptySet()
        val physicalIds = characteristics.physicalCameraIds?.toList() ?: emptyList()
        // Sensor orientation falls back to 0 when the key is absent.
        return CameraLensInfo(
            cameraId = id,
            facing = toLensFacing(characteristics.get(CameraCharacteristics.LENS_FACING)),
            focalLengths = focalLengths,
            // 11: 逻辑多摄能力
            logicalMultiCamera = capabilities.contains(11),
            physicalCameraIds = physicalIds,
            sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
        )
    }
}
