package unnamed

import java.util.concurrent.CompletableFuture

/** A camera service that can play the audio of file sources and hand it to a sink. */
interface FileAudioControl {
    fun setFileAudioEnabled(enabled: Boolean): CompletableFuture<Unit>

    fun setFileAudioSinkAsync(sink: FileAudioSink?): CompletableFuture<Unit>
}
