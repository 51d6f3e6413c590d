/*
 * The stop action a screen capture service registers on its recording session: a stop requested
 * on the session stops that service's capture.
 */
package unnamed

import com.yy.yycampro.home.main.screenrecord.ScreenCaptureService

class SessionStopAction(
    private val service: ScreenCaptureService,
    private val sessionId: Long,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        service.stopCapture(sessionId, "session-stop-requested")
    }
}
