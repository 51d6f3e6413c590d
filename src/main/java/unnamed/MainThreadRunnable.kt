/*
 * A float-window step of the screen capture stop, run on the main thread: kind 0 takes the chat
 * widget down, kind 1 releases the float window; either way the future tells when it is done.
 */
package unnamed

import com.yy.yycampro.home.main.screenrecord.FloatWindowManager
import java.util.concurrent.CompletableFuture

class MainThreadRunnable(
    private val kind: Int,
    private val manager: FloatWindowManager,
    private val future: CompletableFuture<Any?>,
) : Runnable {
    override fun run() {
        CompletionRunnable(null, future, manager, kind).run()
    }
}
