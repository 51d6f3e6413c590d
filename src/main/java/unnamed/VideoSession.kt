/*
 * A video session as its users see it: the state of its input switching and its diagnostics.
 */
package unnamed

import kotlinx.coroutines.flow.StateFlow

interface VideoSession {
    val state: StateFlow<VideoSessionSnapshot>

    fun diagnostics(): VideoRuntimeDiagnostics
}
