/*
 * Declares the asynchronous operations of a remote session. Each returns a CompletableFuture that
 * yields a RemoteResponse.
 */
package unnamed

import java.util.concurrent.CompletableFuture

interface RemoteSessionService {
    /**
     * The empty companion object lets extensions and factories be written as RemoteSessionService
     * members.
     */
    companion object

    fun initialize(): CompletableFuture<RemoteResponse>

    fun configure(
        input: VideoInputToken,
        source: VideoSourceInfo,
    ): CompletableFuture<RemoteResponse>

    fun seek(input: VideoInputToken, timeMs: Long): CompletableFuture<RemoteResponse>

    fun pushFrame(frame: FrameSpec): CompletableFuture<RemoteResponse>

    fun pushAudio(frame: VideoProcessor): CompletableFuture<RemoteResponse>

    fun release(): CompletableFuture<RemoteResponse>

    fun stop(): CompletableFuture<RemoteResponse>
}
