/*
 * Wraps a camera source so that opening is refused once isReleased reports true. open and status
 * are evaluated under the shared lock, while state reads the camera's flow directly.
 */
package unnamed

import com.yy.yycampro.camera.api.CameraFailureReason

import kotlinx.coroutines.flow.StateFlow

internal class ReleasableCamera(
    val source: WrappedSource,
    val lock: Any,
    val isReleased: () -> Boolean,
) : SessionStore {

    /**
     * After release this returns a NOT_INITIALIZED failure instead of calling source.open.
     */
    override fun open(config: ThunderEncoderConfig): CameraResult = runIfActive {
        source.open(config)
    }

    override val state: StateFlow<SessionStatus>
        get() = source.camera.stateFlow

    /**
     * When released, isOpened is false and currentConfig is "RELEASED"; otherwise the session
     * counts as opened with no config.
     */
    override val status: SessionStatus
        get() = synchronized(lock) {
            SessionStatus(
                isOpened = !isReleased(),
                currentConfig = if (isReleased()) "RELEASED" else null
            )
        }

    fun runIfActive(block: () -> CameraResult): CameraResult = synchronized(lock) {
        if (isReleased()) {
            CameraResult.Failure(
                reason = CameraFailureReason.NOT_INITIALIZED,
                message = "原 App 相机根已进入释放，不能修改宿主编码端口"
            )
        } else {
            block()
        }
    }
}
