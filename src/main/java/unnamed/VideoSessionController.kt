package unnamed

import android.content.Context
import java.util.concurrent.CompletableFuture

interface VideoSessionController {
    fun setCaptureFormatAsync(
        format: CameraCaptureFormat
    ): CompletableFuture<Unit>

    fun initializeVideoSessionAsync(
        context: Context,
        config: CameraCaptureConfig
    ): CompletableFuture<Unit>
}

/** The video capability session names a camera backend that takes session configs so. */
typealias VideoSessionCamera = VideoSessionController
