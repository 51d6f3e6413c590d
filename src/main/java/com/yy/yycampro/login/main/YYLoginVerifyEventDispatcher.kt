/*
 * Passes the udb verification steps (start, result, cancel, error) that the login service receives
 * to whoever collects events, such as an open login screen.
 */
package com.yy.yycampro.login.main

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import tv.athena.klog.api.KLog

object YYLoginVerifyEventDispatcher {

    enum class Stage { START, RESULT, CANCEL, ERROR }

    data class VerifyEvent(
        val stage: Stage,
        val verifyType: Int,
        val result: String? = null,
        val errCode: Int = 0,
    )

    private val _events = MutableSharedFlow<VerifyEvent>(extraBufferCapacity = 8)

    val events: SharedFlow<VerifyEvent> = _events

    fun dispatch(event: VerifyEvent) {
        KLog.i("YYLoginVerifyEventDispatcher", "dispatch $event")
        _events.tryEmit(event)
    }
}
