package tv.athena.live.beauty.innovation.adapter.api

import java.nio.FloatBuffer

/**
 * Processes camera frames on the GPU: set up with the input texture, then drawn frame by frame.
 */
interface IAthGPUProcess {
    fun onInit(textureId: Int, width: Int, height: Int)

    fun onDraw(textureId: Int, cubeBuffer: FloatBuffer?, textureCords: ByteArray?, time: Long)

    fun onOutputSizeChanged(width: Int, height: Int)

    fun onDestroy()
}
