/*
 * Contract exposing observable session state and the current session, and opening a session from
 * encoder config.
 */
package unnamed

import kotlinx.coroutines.flow.StateFlow

interface SessionStore {
    val state: StateFlow<ThunderSessionState>
    fun currentSession(): ThunderPublishSession?
    fun open(config: ThunderEncoderConfig): CameraResult<Unit>
}
