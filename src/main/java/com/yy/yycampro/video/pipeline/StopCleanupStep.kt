/*
 * A stop step after the sources were released: the session forgets the running source and every
 * source whose release went through, and the pipeline's input is detached.
 */
package com.yy.yycampro.video.pipeline

class StopCleanupStep(
    val session: DefaultVideoSession,
    val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        session.runningSource = null
        synchronized(session.releaseTasks) {
            session.openedSources.removeAll { source ->
                session.releaseTasks[source]?.let { it.isDone && !it.isCompletedExceptionally } == true
            }
        }
        return session.pipeline.detachInput()
    }
}
