/*
 * Exposes a Thunder-backed VideoOutput whose status is published as a StateFlow. runAction runs an
 * action that returns an int code. On 0 it runs commit and reports success. Otherwise, or when
 * either call throws, it stores a ThunderOutputError in the state and dispatches it through the
 * callback executor.
 */
package com.yy.yycampro.video.adapter.thunder

import com.pelmezo.livesdk.ThunderEngine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import unnamed.CallbackExecutor
import unnamed.DispatchTask
import unnamed.ThunderOutputError
import unnamed.VideoOutput
import unnamed.VideoOutputState

class ThunderVideoOutput(
    engine: ThunderEngine,
    private val executor: CallbackExecutor,
    internal val stateCallback: (ThunderOutputError) -> Unit,
) : VideoOutput {
    private val lock: Any = Any()
    /**
     * The output starts as false with no values and no error.
     */
    private val mutableState: MutableStateFlow<VideoOutputState> = MutableStateFlow(VideoOutputState(false, null, null))
    val state: StateFlow<VideoOutputState> = mutableState.asStateFlow()

    fun runAction(
        errorType: String,
        action: () -> Int,
        commit: () -> Unit,
    ): VideoResult {
        // commit runs inside the try, so an exception thrown from commit also ends as a Failure,
        // and Success is not returned.
        val error = try {
            val errorCode = action()
            if (errorCode == 0) {
                commit()
                return VideoResult.Success
            }
            ThunderOutputError(errorType = errorType, errorCode = errorCode)
        } catch (throwable: Throwable) {
            ThunderOutputError(errorType = errorType, message = throwable.message, cause = throwable)
        }
        // copy keeps the other fields and replaces only error, so each failure overwrites the
        // previous one.
        mutableState.value = mutableState.value.copy(error = error)
        // runCatching keeps a failed dispatch from hiding the Failure result.
        runCatching { executor.execute(DispatchTask(20, this, error)) }
        return VideoResult.Failure(error)
    }

}
