/*
 * After the stop that follows a failed switch with a processor change, the previous processor is
 * put back on the session and the pipeline, and the switch's error stays on the snapshot.
 */
package com.yy.yycampro.video.pipeline

import com.yy.yycampro.video.api.VideoSessionException
import java.util.function.BiConsumer

class ProcessorRestoreHandler(
    val session: DefaultVideoSession,
    val change: DefaultVideoSession.ProcessorChange,
    val error: Throwable,
    val kind: Int,
) : BiConsumer<Any?, Throwable?> {
    override fun accept(value: Any?, failure: Throwable?) {
        session.post {
            session.processor = change.previous
            session.pipeline.setProcessor(change.previous)
            val cause = DefaultVideoSession.unwrap(error)
            session._state.value = session._state.value.copy(
                lastError = cause.message,
                lastFailureReason = (cause as? VideoSessionException)?.reason,
            )
        }
    }
}
