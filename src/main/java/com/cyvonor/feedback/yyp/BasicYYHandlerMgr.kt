/*
 * Keeps the YYHandlers that take the protocol service's events; sdkHandlerManager is the watcher
 * given to the service.
 */
package com.cyvonor.feedback.yyp

import com.yyproto.api.base.IWatcher
import com.yyproto.api.mobile.YYHandler
import java.util.concurrent.CopyOnWriteArraySet

class BasicYYHandlerMgr private constructor() {

    class HandlerManager : IWatcher {
        private val handlers = CopyOnWriteArraySet<YYHandler>()

        fun add(handler: YYHandler) {
            handlers.add(handler)
        }
    }

    val sdkHandlerManager = HandlerManager()

    companion object {
        private val INSTANCE = BasicYYHandlerMgr()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
