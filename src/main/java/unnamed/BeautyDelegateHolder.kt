/*
 * Holds a beauty delegate as a BeautyListener that ignores every update; the YUV delegate and
 * timestamp arguments are not kept.
 */
package unnamed

import com.yy.yycampro.camera.integration.beauty.CameraBeautyDelegate

/**
 * 美颜 Delegate 持有者
 *
 */
class BeautyDelegateHolder(
    val beautyDelegate: CameraBeautyDelegate,
    cameraYuvDelegate: CameraYuvDelegate,
    timestamp: Long
) : BeautyListener {
    override fun onUpdate(update: BeautyUpdate) {
        // 不做处理
    }
}
