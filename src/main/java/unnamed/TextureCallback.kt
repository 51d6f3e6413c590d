/*
 * A consumer of the GL producer's texture frames that can also record them: told when the
 * producer's texture is set up, resized, drawn each frame and destroyed, and asked to start a
 * recording session or let the current one end. recordingState is true while a session runs.
 */
package unnamed

import com.yy.yycampro.home.impl.thunder.texture.export.IVideoExportListener
import java.nio.FloatBuffer
import kotlinx.coroutines.flow.StateFlow

interface TextureCallback {
    val recordingState: StateFlow<Boolean>

    fun onTextureInit(textureId: Int, width: Int, height: Int)

    fun onTextureSizeChanged(width: Int, height: Int)

    fun onTextureFrame(
        textureId: Int, textureTarget: Int,
        transformMatrix: FloatBuffer,
        textureWidth: Int, textureHeight: Int,
        timestampNs: Long,
        frameIndex: Long
    )

    fun onTextureDestroyed()

    fun startRecording(config: VideoExportConfig, callback: IVideoExportListener)

    fun onReleaseRequested()
}
