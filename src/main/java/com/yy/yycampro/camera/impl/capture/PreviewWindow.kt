/*
 * Guards a preview Surface with a lock, a valid flag and a lease count. Leases are handed out
 * under the lock, and revocation waits on a future.
 */
package com.yy.yycampro.camera.impl.capture

import android.view.Surface
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicBoolean
import unnamed.CompletionConsumer
import unnamed.PreviewLease
import unnamed.PreviewRevokeAction
import unnamed.SurfaceAction

class PreviewWindow(val surface: Surface) {
    val releaseAction = SurfaceAction(0)
    @JvmField val valid = AtomicBoolean(true)
    val lock = Any()
    var attached = false
    var leaseCount = 0
    var released = false


    fun acquireLease(): PreviewLease {
        synchronized(lock) {
            // Throws IllegalStateException once the window is revoked or released. Each lease gets
            // its own fresh flag.
            check(valid.get() && !released) { "预览窗口已撤销" }
            leaseCount += 1
            val id = AtomicBoolean()
            return PreviewLease(1, id, this)
        }
    }

    fun releaseWhenDone(future: CompletableFuture<*>) {
        // The window is marked invalid at once so new leases fail, while the revoke action waits
        // until the future completes.
        valid.set(false)
        val onDone = PreviewRevokeAction(this, 7)
        future.whenComplete(CompletionConsumer(12, onDone))
    }

    companion object {
    }
}
