/*
 * Checks camera input: whether it comes from camera2, and whether an OES transform matrix mirrors
 * the image.
 */
package unnamed

import android.opengl.GLES11Ext

object TextureUtils {
    /**
     * 判断输入是否来自 camera2，sourceId 为空时视为是
     */
    @JvmStatic
    fun isCamera2Texture(cameraInput: CameraProcessInput): Boolean {
        val sourceId = cameraInput.sourceId
        return sourceId?.startsWith("camera2:") ?: true
    }

    /**
     * 判断 camera2 的 OES 纹理变换矩阵是否带有左右对称变换
     */
    @JvmStatic
    fun isRotatedTexture(cameraInput: CameraProcessInput): Boolean {
        return when {
            cameraInput.textureTarget != GLES11Ext.GL_TEXTURE_EXTERNAL_OES -> false
            !isCamera2Texture(cameraInput) -> false
            cameraInput.transform.size != 16 -> false
            // Determinant of the upper-left 2x2 block of the column-major 4x4 matrix. A negative
            // value means one axis is mirrored, e.g. m0 = -1, m5 = 1, m1 = m4 = 0 gives -1.
            cameraInput.transform[0] * cameraInput.transform[5] - cameraInput.transform[4] * cameraInput.transform[1] < 0 -> true
            else -> false
        }
    }
}
