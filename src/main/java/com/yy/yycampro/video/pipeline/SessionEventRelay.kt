/*
 * Turns a source's disconnect reports and errors into session tasks tagged with this relay's
 * CacheKey, which those tasks compare against the current input.
 */
package com.yy.yycampro.video.pipeline

import unnamed.CacheKey
import unnamed.Reporter
import unnamed.VideoInputToken

/** 把 source 上报转交给会话处理。 */
class SessionEventRelay(
    private val session: DefaultVideoSession,
    private val source: CacheKey,
) : Reporter {
    override fun report(token: VideoInputToken, message: String) {
        session.post(SourceDisconnectTask(session, source, token, message))
    }

    fun onError(token: VideoInputToken, error: Throwable) {
        session.post(SourceFailureTask(session, source, token, error))
    }
}
