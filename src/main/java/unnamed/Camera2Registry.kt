/*
 * Finds camera IDs through CameraManager, remembers the first front and first back ID, and caches
 * CameraCharacteristics per ID. resolveCameraId enumerates lazily on first use under the instance
 * lock, then prefers the requested facing and falls back to the other; getCameraIndex records that
 * ID as current and maps it to 0 or 1. Enumeration errors are passed to errorHandler outside the
 * lock, while getCharacteristics reads through the cache.
 */
package unnamed

import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import com.yy.yycampro.camera.log.CameraLog
import java.util.concurrent.ConcurrentHashMap

/**
 * 枚举与解析 CameraDevice ID，并按 ID 读取并缓存摄像头静态能力。
 *
 * @property cameraManager Android 系统摄像头管理器
 * @property errorHandler 错误上报处理器
 */
internal class Camera2Registry(
    private val cameraManager: CameraManager,
    private val errorHandler: CaptureAction,
) {
    private val logger: CameraLog.Logger =
        CameraLog.logger(CameraLog.Category.CAPTURE, "Camera2CameraRegistry")

    @Volatile
    private var currentCameraId: String? = null

    /** Read by the capture session's queries (CameraSupplier); set only by enumeration here. */
    @Volatile
    var frontCameraId: String? = null
        private set

    @Volatile
    var backCameraId: String? = null
        private set

    private val characteristicsCache = ConcurrentHashMap<String, CameraCharacteristics>()

        /**
         * 枚举所有可用摄像头并缓存前后置摄像头 ID。
         *
         * @return 如果枚举过程中出现异常则返回异常实例，否则返回 null。
         */
        fun enumerateCameras(): CameraAccessException? {
        // Every listed ID's characteristics are cached here, so later getCharacteristics calls hit
        // the cache; an exception midway keeps what was already stored.
        return try {
            val ids = cameraManager.cameraIdList
            for (id in ids) {
                val chars = cameraManager.getCameraCharacteristics(id)
                characteristicsCache[id] = chars
                val facing = chars.get(CameraCharacteristics.LENS_FACING)
                when (facing) {
                    // Only the first ID of each facing is kept; other facing values are ignored.
                    CameraCharacteristics.LENS_FACING_FRONT -> if (frontCameraId == null) {
                        frontCameraId = id
                    }
                    CameraCharacteristics.LENS_FACING_BACK -> if (backCameraId == null) {
                        backCameraId = id
                    }
                }
            }
            CameraLog.logLazy(logger.category, logger.tag) {
                "摄像头枚举完成 front=$frontCameraId back=$backCameraId"
            }
            null
        } catch (e: CameraAccessException) {
            logger.error("枚举摄像头失败 message=${e.message}", e)
            e
        }
    }

    /**
     * 解析摄像头 ID 并记录为当前摄像头，返回其朝向值（0=前置，1=后置）。
     *
     * @param facing 朝向（0=前置优先，其他值=后置优先）
     * @return 0=前置，1=后置，无匹配 ID 时返回 null
     */
    fun getCameraIndex(facing: Int): Int? {
        val cameraId = resolveCameraId(facing)
        synchronized(this) {
            currentCameraId = cameraId
        }
        if (cameraId == frontCameraId) {
            return 0
        }
        if (cameraId == backCameraId) {
            return 1
        }
        return null
    }

    /**
     * 将朝向解析为对应的摄像头 ID，尚未枚举时先枚举。
     *
     * @param facing 朝向（0=前置优先，其他值=后置优先）
     * @return 摄像头 ID，未找到时返回 null
     */
    fun resolveCameraId(facing: Int): String? {
        var err: CameraAccessException? = null
        val id = synchronized(this) {
            if (frontCameraId == null && backCameraId == null) {
                err = enumerateCameras()
            }
            // For example facing 0 with only a back camera returns the back ID; any other facing
            // prefers back and falls back to front.
            if (facing == 0) frontCameraId ?: backCameraId else backCameraId ?: frontCameraId
        }
        // The error is reported after leaving the lock, so the handler never runs while holding
        // it.
        err?.let { errorHandler.invoke(it) }
        return id
    }

    /**
     * 获取指定摄像头的硬件能力特征。
     *
     * @param id 摄像头 ID
     * @return CameraCharacteristics 实例，读取失败时返回 null
     */
    fun getCharacteristics(id: String): CameraCharacteristics? {
        val abort = errorHandler
        val logger = logger
        val cached = characteristicsCache[id]
        // A cache hit skips the system call; both failure kinds are logged, reported and returned
        // as null, and nothing is cached for them, so the next call tries again.
        if (cached != null) return cached
        return try {
            cameraManager.getCameraCharacteristics(id).also { characteristicsCache[id] = it }
        } catch (e: CameraAccessException) {
            logger.error("读取摄像头能力失败 cameraId=$id message=${e.message}", e)
            abort.invoke(e)
            null
        } catch (e: IllegalArgumentException) {
            logger.error("读取摄像头能力失败：cameraId 无效 cameraId=$id", e)
            abort.invoke(e)
            null
        }
    }
}
