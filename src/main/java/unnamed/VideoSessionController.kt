package unnamed

import android.content.Context
import java.util.concurrent.CompletableFuture

interface VideoSessionController {
    fun setCaptureFormatAsync(
        format: CameraCaptureFormat
    ): CompletableFuture<Any>

    fun initializeVideoSessionAsync(
        context: Context,
        config: CameraCaptureConfig
    ): CompletableFuture<Any>
}
