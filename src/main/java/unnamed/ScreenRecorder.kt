/*
 * A reserved media-record export: started once with a config and a frame listener, stopped once.
 * isRecording follows the recording renderer.
 */
package unnamed

import kotlinx.coroutines.flow.StateFlow

interface ScreenRecorder {
    val isRecording: StateFlow<Boolean>

    fun start(config: RecordConfig, listener: FrameListener2)

    fun stop()
}
