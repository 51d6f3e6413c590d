/*
 * Forwards preview start and stop to CameraBeautyDelegate.setPreviewActive with the same delegate,
 * config and token, passing true on start and false on stop.
 */
package unnamed

import com.yy.yycampro.camera.integration.beauty.CameraBeautyDelegate

/**
 * 美颜相关监听器
 */
internal class BeautyPreviewListener(
    private val delegate: CameraBeautyDelegate,
    private val beautyConfig: CameraYuvDelegate,
    private val token: Long
) : PreviewListener {
    override fun onStartPreview() {
        CameraBeautyDelegate.setPreviewActive(
            delegate,
            beautyConfig,
            token,
            true
        )
    }

    override fun onStopPreview() {
        CameraBeautyDelegate.setPreviewActive(
            delegate,
            beautyConfig,
            token,
            false
        )
    }
}
