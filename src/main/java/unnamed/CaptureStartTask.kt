/*
 * Runs once the previous screen capture start has settled, whatever its outcome: on the main
 * thread, where all capture state changes, SourceSetupTask checks the session and the config
 * generation and replaces the capture source for the new size.
 */
package unnamed

import android.media.projection.MediaProjection
import android.util.DisplayMetrics
import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.main.screenrecord.ScreenCaptureService
import java.util.concurrent.CompletableFuture

class CaptureStartTask(
    val service: ScreenCaptureService,
    val owner: Long,
    val start: CompletableFuture<Unit>,
    val token: Long,
    val projection: MediaProjection,
    val captureSize: Pair<Int, Int>,
    val metrics: DisplayMetrics,
    val config: ScreenRecordConfig,
    val api: IThunderApi,
) : (Any?, Throwable?) -> Unit {
    override fun invoke(result: Any?, error: Throwable?) {
        service.mainHandler.post(
            SourceSetupTask(service, owner, start, error, token, projection, captureSize, metrics, config, api)
        )
    }
}
