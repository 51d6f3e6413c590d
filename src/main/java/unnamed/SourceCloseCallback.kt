/*
 * Ends the close of a screen capture video source: the service forgets the source if it still
 * holds it for the same session, and the result future is settled as the release was.
 */
package unnamed

import com.yy.yycampro.home.main.screenrecord.ScreenCaptureService
import com.yy.yycampro.home.main.screenrecord.ThunderScreenRecordCompositeVideoSource
import java.util.concurrent.CompletableFuture

class SourceCloseCallback(
    private val service: ScreenCaptureService,
    private val result: CompletableFuture<Unit>,
    private val source: ThunderScreenRecordCompositeVideoSource,
    private val sessionId: Long,
) : (Any?, Throwable?) -> Unit {
    override fun invoke(value: Any?, error: Throwable?) {
        service.mainHandler.post {
            if (service.sessionId == sessionId && service.videoSource === source) service.videoSource = null
            if (error != null) result.completeExceptionally(error) else result.complete(Unit)
        }
    }
}
