/*
 * Contract for a GPU render filter. A filter is initialized with vertex, texture-coordinate and
 * matrix lengths, resized through onOutputSizeChanged and updateTargets, drawn from a texture id
 * with an optional matrix, and finally destroyed. drawWithTransform falls back to drawBuffer, so
 * an implementation overrides it only when it uses the geometry.
 */
package unnamed

import java.nio.FloatBuffer

/**
 * 滤镜接口，负责渲染。
 */
interface GpuFilter {
    fun onInit(vertexCount: Int, texCoordLen: Int, matrixLen: Int)

    /**
     * 当输出尺寸发生变化时调用
     */
    fun onOutputSizeChanged(width: Int, height: Int)

    /**
     * 具体的绘制方法
     */
    fun drawBuffer(
        textureId: Int,
        matrix: FloatBuffer?,
        vertexCount: Int,
        texCoordLen: Int
    )

    /**
     * 默认忽略 geometry，直接调用 drawBuffer
     */
    fun drawWithTransform(
        textureId: Int,
        matrix: FloatBuffer?,
        vertexCount: Int,
        texCoordLen: Int,
        geometry: CameraProcessOutputGeometry
    ) = drawBuffer(textureId, matrix, vertexCount, texCoordLen)

    /**
     * 当需要销毁时调用
     */
    fun onDestroy()

    /**
     * Get the init status of the filter.
     * 判断是或否已初始化
     *
     * @return `true` if the filter has been initialized, `false` otherwise
     */
    val isInitialized: Boolean

    /**
     * 更新渲染目标及尺寸
     */
    fun updateTargets(targets: Set<*>, width: Int, height: Int)

    /**
     * Returns a Boolean result for a named parameter whose value is passed as an Int.
     */
    fun setBoolParam(paramKey: Int, value: Int, paramName: String): Boolean
}
