/*
 * A reserved media-record export: started once with a config and an export listener, stopped once.
 * isRecording follows the recording renderer.
 */
package unnamed

import com.yy.yycampro.home.impl.thunder.texture.export.IVideoExportListener
import kotlinx.coroutines.flow.StateFlow

interface ScreenRecorder {
    val isRecording: StateFlow<Boolean>

    fun start(config: VideoExportConfig, listener: IVideoExportListener)

    fun stop()
}
