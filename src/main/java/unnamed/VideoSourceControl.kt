/*
 * Its default methods describe an implementation without multi-source support: initialization
 * returns -3, source selection and file audio return futures already failed with an UNSUPPORTED
 * VideoSessionException, the factory setter does nothing, and diagnostics are null. Implementers
 * override only what they support.
 */
package unnamed

import android.content.Context
import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.api.VideoSessionException
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

interface VideoSourceControl {
    /**
     * 多输入源版本的初始化入口。
     *
     * 默认不支持，返回 -3。
     */
    fun initializeVideoSession(appContext: Context, config: CameraCaptureConfig): Int {
        return -3
    }

    fun selectVideoSource(source: VideoSource): CompletableFuture<Unit> {
        // The future is already failed when returned, so callers see the exception through get,
        // join or completion handlers without waiting.
        return CompletableFuture<Unit>().apply {
            completeExceptionally(
                    VideoSessionException(VideoFailureReason.UNSUPPORTED, "当前 Camera 实现不支持多输入源")
            )
        }
    }

    fun setExternalVideoSourceFactory(resolver: ExternalVideoSourceFactory?) {
    }

    fun setFileAudioEnabled(enabled: Boolean): CompletableFuture<Unit> {
        return CompletableFuture<Unit>().apply {
            completeExceptionally(
                    VideoSessionException(VideoFailureReason.UNSUPPORTED, "当前 Camera 实现不支持文件音频")
            )
        }
    }

    /**
     * By default every implementer hands out the same StateFlow instances from States, so these
     * flows are shared by all of them.
     */
    val sourceState: StateFlow<VideoSessionSnapshot>
        get() = States.sourceState

    val audioState: StateFlow<VideoAudioSnapshot>
        get() = States.audioState

    val videoDiagnostics: VideoRuntimeDiagnostics?
        get() = null

    object States {
        val sourceState = MutableStateFlow(VideoSessionSnapshot())
        val audioState = MutableStateFlow(VideoAudioSnapshot())
    }


    class Empty
}
