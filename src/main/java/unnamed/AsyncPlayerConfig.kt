/*
 * Declares setters for a file audio sink and a video output spec, each returning a future.
 */
package unnamed

import java.util.concurrent.CompletableFuture

interface AsyncPlayerConfig {

    fun setFileAudioSinkAsync(sink: FileAudioSink?): CompletableFuture<Unit>

    fun setVideoOutputConfigAsync(config: FrameSpec): CompletableFuture<Unit>
}
