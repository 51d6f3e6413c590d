/*
 * The float window's gate for its mic toggle: one request at a time for its owner, only while the
 * user's mic is on (a temporary mute of a mic that is off would open it on the way back) and the
 * window is not released. Read and written under lock; the request's future ends with its toggle.
 */
package com.yy.yycampro.home.main.screenrecord

import com.yy.yycampro.home.impl.thunder.IThunderApi
import java.util.concurrent.CompletableFuture
import unnamed.AxisCenter

class ToggleGate(val owner: FloatWindowManager) {
    val lock = Any()
    val enabled: Boolean
        get() = AxisCenter.ServiceLookup.getService(IThunderApi::class.java)?.getMicState()?.value == true
    var closed = true
    var pending: Request? = null

    class Request(val owner: FloatWindowManager) {
        val future = CompletableFuture<Unit>()
    }
}
